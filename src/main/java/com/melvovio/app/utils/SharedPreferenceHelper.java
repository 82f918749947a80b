/*
 * Wraps SharedPreferences access in nested groups, each owning its own private files and keys. Two
 * helpers return the preferences or an editor for a name, or null when no context is given; some
 * groups use them and others call getSharedPreferences directly. Fingerprint keeps the feature and
 * prompt flags and asks FingerprintLogin whether a login is stored. FingerprintLogin keeps login
 * and passhash in a file named by app id and, when the loopdapp resource flag is true, event id.
 * OfflineCheckIn keeps a file per event, OfflineRegistrants one shared file, and Camera the
 * last-used camera; every editor write uses synchronous commit.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvovio.initialsetupalcatellucent5265.R;

import java.util.Date;

public class SharedPreferenceHelper {
    /**
     * A null context returns null instead of throwing, so callers must check the result; each name
     * maps to its own private file.
     */
    @Nullable
    public static SharedPreferences getSharedPreference(Context context, String sharedPreferenceName) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
    }

    /**
     * Like getSharedPreference but returns a new editor; nothing is saved until the caller commits
     * or applies it.
     */
    @Nullable
    public static SharedPreferences.Editor getSharedPreferenceEditor(Context context, String sharedPreferenceName) {
        SharedPreferences.Editor editor = null;
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                editor = sharedPreferences.edit();
            }
        }
        return editor;
    }

    /**
     * These flags live in the "fingerprint" file, which Camera also uses for its own key.
     */
    public static class Fingerprint {
        private static final String SHARED_PREFERENCE_NAME = "fingerprint";
        private static final String FINGERPRINT_ENABLED = "fingerprint_enabled";
        private static final String FINGERPRINT_PROMPT_SHOWN = "fingerprint_prompt_shown";

        public static boolean isFingerprintEnabled(@NonNull Context context) {
            SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            return pref.getBoolean(FINGERPRINT_ENABLED, false);
        }

        /**
         * Returns true when the device has no usable fingerprint setup (below Android M, no
         * manager, no hardware or nothing enrolled), so callers treat the prompt as already shown;
         * otherwise the stored flag decides, defaulting to false.
         */
        public static boolean hasFingerprintPromptBeenShown(@NonNull Context context) {
            boolean fingerprintsHWenabled = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                if (fingerprintManager != null
                        && fingerprintManager.isHardwareDetected()
                        && fingerprintManager.hasEnrolledFingerprints()) {
                    fingerprintsHWenabled = true;
                }
            }
            if (!fingerprintsHWenabled) {
                return true;
            }

            SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            return pref.getBoolean(FINGERPRINT_PROMPT_SHOWN, false);
        }

        public static void setIsFingerprintEnabled(@NonNull Context context, boolean enabled) {
            SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean(FINGERPRINT_ENABLED, enabled);
            // commit writes synchronously, so a read right after sees the new value.
            edit.commit();
        }

        public static void setFingerprintPromtHasBeenShown(@NonNull Context context, boolean hasShown) {
            SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean(FINGERPRINT_PROMPT_SHOWN, hasShown);
            edit.commit();
        }

        /**
         * True only when the feature flag is on and a login is stored for appid and eventid.
         */
        public static boolean isFingerprintEnabledForAppOrEvent(@NonNull Context context, @NonNull String appid, @Nullable String eventid) {
            boolean isFeatureEnabled = isFingerprintEnabled(context);

            // getLogin returns null when no non-empty login is stored for this app and event.
            if (isFeatureEnabled && FingerprintLogin.getLogin(context, appid, eventid) != null) {
                return true;
            }

            return false;
        }
    }

    /**
     * Each event gets its own file, named checkin_offline_ plus the event id; a null eventId gives
     * a name ending in "_null".
     */
    public static class OfflineCheckIn {
        private static final String SHARED_PREFERENCE_NAME = "checkin_offline";
        private static final String OFFLINE_USAGE = "offline_usage";
        private static final String SYNC_TIMESTAMP = "sync_timestamp";

        private static SharedPreferences getSharedPreference(@NonNull Context context, String eventId) {
            return SharedPreferenceHelper.getSharedPreference(context, SHARED_PREFERENCE_NAME + "_" + eventId);
        }

        public static boolean hasOfflineModeEnabled(@NonNull Context context, String eventId) {
            SharedPreferences shared = getSharedPreference(context, eventId);
            if (shared == null) {
                return false;
            }
            // The mode is stored as the string "1" or "0"; a missing value or a null context reads
            // as disabled.
            return shared.getString(OFFLINE_USAGE, "0").equals("1");
        }

        public static void setOfflineMode(@NonNull Context context, String eventId, boolean enabled) {
            SharedPreferences shared = getSharedPreference(context, eventId);
            if (shared != null) {
                SharedPreferences.Editor edit = shared.edit();
                if (edit != null) {
                    edit.putString(OFFLINE_USAGE, enabled ? "1" : "0");
                    // Turning offline mode off also drops the last sync time, so getLastSyncTime
                    // returns "" until the next sync.
                    if (!enabled){
                        edit.remove(SYNC_TIMESTAMP);
                    }
                    edit.commit();
                }
            }
        }

        public static void updateLastSyncTime(@NonNull Context context, String eventId) {
            long checkinsSyncTimestamp = System.currentTimeMillis();
            // The value stored is the text already formatted by Dateparser, not the epoch millis,
            // so it is for display rather than comparison.
            String syncTimeFormatted = Dateparser.toDateTimeCheckinSync(context, new Date(checkinsSyncTimestamp));
            SharedPreferences shared = getSharedPreference(context, eventId);
            if (shared != null) {
                SharedPreferences.Editor edit = shared.edit();
                if (edit != null) {
                    edit.putString(SYNC_TIMESTAMP, syncTimeFormatted);
                    edit.commit();
                }
            }
        }

        public static String getLastSyncTime(@NonNull Context context, String eventId) {
            SharedPreferences shared = getSharedPreference(context, eventId);
            return shared == null ? "" : shared.getString(SYNC_TIMESTAMP, "");
        }
    }

    /**
     * One file for all events, unlike OfflineCheckIn, and formatted with Dateparser.toDateTime
     * instead of the check-in formatter.
     */
    public static class OfflineRegistrants {
        private static final String SHARED_PREFERENCE_NAME = "registrants_offline";
        private static final String SYNC_TIMESTAMP = "sync_timestamp";

        public static void updateLastSyncTime(@NonNull Context context) {
            long checkinsSyncTimestamp = System.currentTimeMillis();
            String syncTimeFormatted = Dateparser.toDateTime(context, new Date(checkinsSyncTimestamp));
            SharedPreferences.Editor edit = SharedPreferenceHelper.getSharedPreferenceEditor(context, SHARED_PREFERENCE_NAME);
            if (edit != null) {
                edit.putString(SYNC_TIMESTAMP, syncTimeFormatted);
                edit.commit();
            }
        }

        public static String getLastSyncTime(@NonNull Context context) {
            SharedPreferences shared = SharedPreferenceHelper.getSharedPreference(context, SHARED_PREFERENCE_NAME);
            return shared == null ? "" : shared.getString(SYNC_TIMESTAMP, "");
        }
    }

    public static class FingerprintLogin {
        /**
         * The skip-logout flag has its own file and defaults to false when never set.
         */
        public static boolean shouldSkipNextLogout(@NonNull Context context) {
            SharedPreferences pref = context.getSharedPreferences("fingerprint_skip_logout", Context.MODE_PRIVATE);
            return pref.getBoolean("skipNextLogout", false);
        }

        public static void setSkipNextLogout(@NonNull Context context, Boolean value) {
            SharedPreferences pref = context.getSharedPreferences("fingerprint_skip_logout", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("skipNextLogout", value);
            edit.commit();
        }

        @NonNull
        private static String getSharedPreferenceName(@NonNull Context context, @NonNull String appid, @Nullable String eventid) {
            String name = "fingerprint_login_" + appid;

            if (context.getResources().getBoolean(R.bool.loopdapp) && !StringUtil.isNullOREmpty(eventid)) {
                name += "_" + eventid;
            }

            return name;
        }

        /**
         * From Android N the whole file is deleted; earlier versions can only empty it, which
         * leaves an empty file behind.
         */
        public static void clearCredentials(@NonNull Context context, @NonNull String appid, @Nullable String eventid) {
            String name = getSharedPreferenceName(context, appid, eventid);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.deleteSharedPreferences(name);
            } else {
                SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.clear();
                edit.commit();
            }
        }

        /**
         * A null login or passhash passed to putString removes that key, so the matching getter
         * then returns null.
         */
        public static void setCredentials(@NonNull Context context, @NonNull String appid, @Nullable String eventid, @Nullable String login, @Nullable String passhash) {
            String name = getSharedPreferenceName(context, appid, eventid == null ? "" : eventid);
            SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("login", login);
            edit.putString("passhash", passhash);
            edit.commit();
        }


        /**
         * An absent or empty login yields null, which isFingerprintEnabledForAppOrEvent reads as
         * no stored login.
         */
        @Nullable
        public static String getLogin(@NonNull Context context, @NonNull String appid, @Nullable String eventid) {
            String name = getSharedPreferenceName(context, appid, eventid == null ? "" : eventid);
            SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);

            if (pref == null) {
                return "";
            }

            String login = pref.getString("login", "");
            if (StringUtil.isNullOREmpty(login)) {
                return null;
            }

            return login;
        }

        /**
         * As with getLogin, an absent or empty passhash yields null.
         */
        @Nullable
        public static String getPasshash(@NonNull Context context, @NonNull String appid, @Nullable String eventid) {
            String name = getSharedPreferenceName(context, appid, eventid == null ? "" : eventid);

            SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            String passhash = pref.getString("passhash", "");
            if (StringUtil.isNullOREmpty(passhash)) {
                return null;
            }

            return passhash;
        }
    }

    /**
     * Stores the last camera in the same "fingerprint" file as Fingerprint, under its own key.
     */
    public static class Camera {
        private static final String SHARED_PREFERENCE_NAME = "fingerprint";
        private static final String LAST_USED_CAMERA = "last_used_camera";

        public static final String FRONT_CAMERA = "front";
        public static final String BACK_CAMERA = "back";

        @NonNull
        public static String getLastUsedCamera(@NonNull Context context) {
            SharedPreferences shared = SharedPreferenceHelper.getSharedPreference(context, SHARED_PREFERENCE_NAME);
            // Falls back to BACK_CAMERA when context is null or nothing is stored yet.
            return shared == null ? BACK_CAMERA : shared.getString(LAST_USED_CAMERA, BACK_CAMERA);
        }

        /**
         * Any stored value other than FRONT_CAMERA, including an unexpected string, switches to
         * front.
         */
        public static void toggleLastUsedCamera(@NonNull Context context) {
            if (getLastUsedCamera(context).equals(FRONT_CAMERA)) {
                setLastUsedCamera(context, BACK_CAMERA);
            } else {
                setLastUsedCamera(context, FRONT_CAMERA);
            }
        }

        /**
         * A null context gives no editor, so the stored value stays unchanged.
         */
        public static void setLastUsedCamera(@NonNull Context context, @NonNull String cameraString) {
            SharedPreferences.Editor edit = SharedPreferenceHelper.getSharedPreferenceEditor(context, SHARED_PREFERENCE_NAME);
            if (edit != null) {
                edit.putString(LAST_USED_CAMERA, cameraString);
                edit.commit();
            }
        }
    }
}
