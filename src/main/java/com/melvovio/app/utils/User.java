package com.melvovio.app.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvovio.tcanalytics.DB;

import java.util.Locale;

public class User {

    private static final String LANGUAGE_PREFERENCES = "language";

    /**
     * The device's id: a UUID made on first use and kept in preferences.
     */
    @NonNull
    public static String getDeviceId(@NonNull Context context) {
        return DB.getDeviceId(context);
    }

    /**
     * The language chosen for the event (for example "en_US"), or the device's language when none
     * has been chosen.
     */
    @NonNull
    public static String getLanguage(@NonNull Context context, @Nullable String eventid) {
        String lang = context.getSharedPreferences(LANGUAGE_PREFERENCES, Context.MODE_PRIVATE)
                .getString("language_" + eventid, null);
        return StringUtil.isNullOREmpty(lang) ? Locale.getDefault().toString() : lang;
    }

    /**
     * The language part of getLanguage: "en_US" and "en-US" both give "en".
     */
    @NonNull
    public static String getLanguageCode(@NonNull Context context, @Nullable String eventid) {
        return getLanguage(context, eventid).split("[_-]")[0];
    }
}
