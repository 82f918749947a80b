package com.melvovio.tcanalytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.UUID;

/**
 * The analytics identity, kept in the "TAPTARGET" preferences.
 */
public class DB {

    private static final String PREFERENCES = "TAPTARGET";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * A random UUID made on first use and kept from then on.
     */
    @NonNull
    public static synchronized String getDeviceId(@NonNull Context context) {
        SharedPreferences pref = getPreferences(context);
        String id = pref.getString("DEVICEID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            pref.edit().putString("DEVICEID", id).commit();
        }
        return id;
    }

    /**
     * The bundle id the analytics service knows this app by; the package name unless one is stored.
     */
    @NonNull
    public static String getTapTargetBundleid(@NonNull Context context) {
        return getPreferences(context).getString("BUNDLEID", context.getPackageName());
    }
}
