package com.melvovio.app;

import android.support.v4.app.ListFragment;
import android.view.View;

/**
 * Base of the app's list screens. Subclasses keep their inflated view in v and reuse it when
 * onCreateView runs again; retained records that reuse.
 */
public class BaseListFragment extends ListFragment {
    protected View v;
    protected boolean retained;
}
