package com.melvovio.app.utils;

import android.database.DatabaseUtils;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvovio.app.utils.database.DB;

import java.util.HashMap;

public class ModuleUtil {

    @NonNull
    public static String TABLE_NEWS = "news";
    @NonNull
    public static String TABLE_EXHIBITORS = "exhibitors";
    @NonNull
    public static String TABLE_SESSIONS = "sessions";
    @NonNull
    public static String TABLE_ATTENDEES = "attendees";
    @NonNull
    public static String TABLE_CATALOG = "catalog";
    @NonNull
    public static String TABLE_SPONSORS = "sponsors";
    @NonNull
    public static String TABLE_NOTES = "notes";
    @NonNull
    public static String TABLE_SPEAKERS = "speakers";
    @NonNull
    public static String TABLE_PLACES = "places";
    @NonNull
    public static String LAUNCHER_FAVORITES = "favorites";
    @NonNull
    public static String LAUNCHER_FAVORITESV2 = "favoritesv2";
    @NonNull
    public static String LAUNCHER_MY_PROFILE = "myprofile";
    @NonNull
    public static String LAUNCHER_ACTIVITY_FEED = "activityfeed";
    @NonNull
    public static String LAUNCHER_MEETING_REQUEST = "meetingrequest";
    @NonNull
    public static String LAUNCHER_CHECKIN = "checkin";

    /**
     * Maps table and launcher names to the module type id stored in launchers.moduletypeid. An
     * unknown name yields null.
     */
    @NonNull
    public static HashMap<String, String> typeid = new HashMap<String, String>() {
        {
            put(TABLE_NEWS, "1");
            put(TABLE_EXHIBITORS, "2");
            put(TABLE_SESSIONS, "10");
            put(TABLE_ATTENDEES, "14");
            put(TABLE_CATALOG, "15");
            put(TABLE_SPONSORS, "19");
            put(TABLE_NOTES, "35");
            put(TABLE_SPEAKERS, "40");
            put(TABLE_PLACES, "54");
            put(LAUNCHER_FAVORITES, "42");
            put(LAUNCHER_FAVORITESV2, "74");
            put(LAUNCHER_MY_PROFILE, "90");
            put(LAUNCHER_CHECKIN, "93");
            put(LAUNCHER_ACTIVITY_FEED, "94");
            put(LAUNCHER_MEETING_REQUEST, "95");
        }
    };

    /**
     * Singular item names mapped to the same ids as typeid. "event" (21) appears only here.
     */
    @NonNull
    private static HashMap<String, String> metavalueTypeid = new HashMap<String, String>() {
        {
            put("newsitem", "1");
            put("exhibitor", "2");
            put("session", "10");
            put("attendees", "14");
            put("catalog", "15");
            put("sponsor", "19");
            put("event", "21");
            put("speaker", "40");
            put("place", "54");
        }
    };

    @Nullable
    public static String getTitleByModuleType(String name, String eventid) {
        return getTitleByModuleId(typeid.get(name), eventid);
    }

    @Nullable
    public static String getIdByModuleType(String name, String eventid) {
        // The eventid condition is prefixed to the moduletypeid column name. eventid is written
        // into the SQL text, so it goes through quote(), while the type id is passed as the value.
        return DB.getFirstObject("launchers", "eventid == " + quote(eventid) + " AND moduletypeid", typeid.get(name)).get("id", "");
    }

    /**
     * A null value becomes the quoted text 'null'.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Nullable
    public static String getIdByMetaType(String name, String eventid) {
        return DB.getFirstObject("launchers", "eventid == " + quote(eventid) + " AND moduletypeid", metavalueTypeid.get(name) ).get("id", "");
    }

    @Nullable
    public static String getTitleByModuleId(String moduletypeid, String eventid) {
        return DB.getFirstObject("launchers", "eventid == " + quote(eventid) + " AND moduletypeid", moduletypeid).get("title", "");
    }

    @Nullable
    public static String getLauncherIdByModuleTypeId(String moduleId, String eventid) {
        return DB.getFirstObject("launchers", "eventid == " + quote(eventid) + " AND moduletypeid", moduleId).get("id", "");
    }

    /**
     * @param module like: ModuleUtil.TABLE_CATALOG
     */
    @Deprecated
    public static boolean hasModule(String module) {
        // No event filter: a launcher of this type in any event counts.
        return DB.getSize("launchers", "moduletypeid", typeid.get(module)) > 0;
    }

    @Deprecated
    public static boolean hasModule(String module, String eventid) {
        return DB.getSize("launchers", "eventid == " + quote(eventid) + " AND moduletypeid", typeid.get(module)) > 0;
    }

    public static boolean hasModuleTypeId(String modyleTypeId) {
        // Checks against the current event.
        return hasModuleTypeId(modyleTypeId, Event.getInstance().getId());
    }

    private static boolean hasModuleTypeId(String modyleTypeId, String eventId) {
        return DB.getSize("launchers", "eventid == " + quote(eventId) + " AND moduletypeid", modyleTypeId) > 0;
    }

    public static boolean hasSocialShareForModule(String modyleTypeId, String eventid) {
        String where = "eventid =? AND launcherid =?";
        TCObject launcher = DB.getFirstObject("launchers",
                "eventid = ? AND moduletypeid = ?", new String[]{eventid, modyleTypeId});
        if (launcher != null && launcher.has("id")) {
            String launcherid = launcher.get("id");
            String[] whereArgs = new String[]{eventid, launcherid};
            if (DB.getSize("socialshare", where, whereArgs) > 0)
                return true;
        }
        return false;
    }

    public static boolean searchOnlineOnly(String eventid) {
        final TCObject settings = DB.getFirstObject("attendeessettings", "eventid", eventid);
        // A missing setting means searching offline is allowed. Only a present value other than
        // "1" forces online-only search.
        if (settings.has("offlineattendees") && !settings.get("offlineattendees", "1").equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean shouldShowNotesButton(String moduletype) {
        boolean result = false;
        // The notes module check spans all events. The notes count then uses the launcher for
        // moduletype in the current event, whose id is "" when none exists.
        if (ModuleUtil.hasModule(ModuleUtil.TABLE_NOTES)) {
            String launcherid = ModuleUtil.getIdByModuleType(moduletype, Event.getInstance().getId());
            if (DB.getSize("notes", "launcherid", launcherid) != 0) {
                result = true;
            }
        }
        return result;
    }
}
