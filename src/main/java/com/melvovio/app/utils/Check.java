/*
 * Reports whether the device has internet, by delegating to GeneralUtil's haveInternet.
 */
package com.melvovio.app.utils;

import android.content.Context;

import com.telratix.loopdmodules.util.GeneralUtil;

public class Check {

    public static boolean isConnectedToInternet(Context context) {
        return GeneralUtil.INSTANCE.haveInternet(context);
    }
}
