package com.melvovio.app.utils.usermodule;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.SharedPreferenceHelper;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;

/**
 * The logged-in user, as AppParser.checkLogin stores it: app-wide preferences per app and
 * preferences per event. Values of the current event's file win over the app-wide ones.
 */
public class UserModule {

    @Nullable
    public static SharedPreferences getAppUserModulePreferences(Context context) {
        return SharedPreferenceHelper.getSharedPreference(context, "usermodule_" + App.id);
    }

    @Nullable
    public static SharedPreferences getEventUserModulePreferences(Context context, String eventid) {
        return SharedPreferenceHelper.getSharedPreference(context, "usermodule_" + App.id + "_" + eventid);
    }

    @Nullable
    public static SharedPreferences getAppUpdatePreferences(Context context) {
        return SharedPreferenceHelper.getSharedPreference(context, "appupdate");
    }

    @Nullable
    private static String get(Context context, String key) {
        String eventId = Event.getInstance().getId();
        if (!StringUtil.isNullOREmpty(eventId)) {
            String value = get(getEventUserModulePreferences(context, eventId), key);
            if (value != null) {
                return value;
            }
        }
        return get(getAppUserModulePreferences(context), key);
    }

    @Nullable
    private static String get(@Nullable SharedPreferences pref, String key) {
        String value = pref == null ? null : pref.getString(key, null);
        return StringUtil.isNullOREmpty(value) ? null : value;
    }

    @Nullable
    public static String getUserId(Context context) {
        return get(context, "userid");
    }

    @Nullable
    public static String getUserRegistrantId(Context context) {
        return get(context, "userregistrantid");
    }

    /**
     * The number after the last "_" of externaluserid ("etouches_123" gives 123; a bare number is
     * taken whole); null when there is none.
     */
    @Nullable
    public static Long getExternalUserIdInLong(Context context) {
        String external = get(context, "externaluserid");
        if (external == null) {
            return null;
        }
        try {
            return Long.parseLong(external.substring(external.lastIndexOf('_') + 1).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean isLoggedIn(Context context) {
        return getUserId(context) != null;
    }

    public static boolean isLoggedInForEvent(Context context, @Nullable String eventid) {
        return !StringUtil.isNullOREmpty(eventid) && get(getEventUserModulePreferences(context, eventid), "userid") != null;
    }

    /**
     * The user's row of the registrant table; empty when there is none.
     */
    @NonNull
    public static TCObject getRegistrant(Context context) {
        String registrantId = getUserRegistrantId(context);
        return registrantId == null ? new TCObject() : DB.getFirstObject("registrant", "id", registrantId);
    }

    /**
     * The login stored for this app and the current event; null when none is stored.
     */
    @Nullable
    public static String getUserName(@NonNull Context context) {
        return SharedPreferenceHelper.FingerprintLogin.getLogin(context, App.id, Event.getInstance().getId());
    }

    /**
     * md5 of the stored password hash followed by the timestamp; null when none is stored.
     */
    @Nullable
    public static String getHash(@NonNull Context context, long timestamp) {
        String passhash = SharedPreferenceHelper.FingerprintLogin.getPasshash(context, App.id, Event.getInstance().getId());
        return passhash == null ? null : Converter.md5(passhash + timestamp);
    }
}
