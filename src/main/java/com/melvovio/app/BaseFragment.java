package com.melvovio.app;

import android.support.v4.app.Fragment;

/**
 * Base of the app's support fragments.
 */
public class BaseFragment extends Fragment {
}
