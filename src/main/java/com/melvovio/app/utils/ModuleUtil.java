/*
 * Maps short module keys and item meta-type names to module type ids, then answers questions about
 * the launchers table for an event. It can return a launcher's id or title, or report whether a
 * module, a social-share entry or notes exist. Most lookups build a where prefix ending in
 * "moduletypeid" and pass the type id as a separate value to DB, with the event id quoted by
 * quote. When the field is missing, the id and title lookups fall back to an empty string through
 * get(key, "").
 */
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
     * Keys are the TABLE_ and LAUNCHER_ names above. Looking up an unknown key returns null, and
     * that null is then passed on as the moduletypeid value to match.
     */
    @NonNull
    public static HashMap<String, String> typeid = new HashMap<String, String>() {
        {
            put(TABLE_NEWS, Constants.Module.MODULE_TYPE_ID_NEWS_FEED);
            put(TABLE_EXHIBITORS, Constants.Module.MODULE_TYPE_ID_EXHIBITORS);
            put(TABLE_SESSIONS, Constants.Module.MODULE_TYPE_ID_SESSIONS);
            put(TABLE_ATTENDEES, Constants.Module.MODULE_TYPE_ID_ATTENDEES);
            put(TABLE_CATALOG, Constants.Module.MODULE_TYPE_ID_CATALOG);
            put(TABLE_SPONSORS, Constants.Module.MODULE_TYPE_ID_SPONSORS);
            put(TABLE_NOTES, Constants.Module.MODULE_TYPE_ID_NOTES);
            put(TABLE_SPEAKERS, Constants.Module.MODULE_TYPE_ID_SPEAKERS);
            put(TABLE_PLACES, Constants.Module.MODULE_TYPE_ID_PLACES);
            put(LAUNCHER_FAVORITES, Constants.Module.MODULE_TYPE_ID_CONFBAG);
            put(LAUNCHER_FAVORITESV2, Constants.Module.MODULE_TYPE_ID_FAVORITES_V2);
            put(LAUNCHER_MY_PROFILE, Constants.Module.MODULE_TYPE_ID_MY_PROFILE);
            put(LAUNCHER_CHECKIN, Constants.Module.MODULE_TYPE_ID_CHECK_IN);
            put(LAUNCHER_ACTIVITY_FEED, Constants.Module.MODULE_TYPE_ID_ACTIVITY_FEED_DEPRECATED);
            put(LAUNCHER_MEETING_REQUEST, Constants.Module.MODULE_TYPE_ID_MEETING_REQUESTS);
        }
    };

    /**
     * Keyed by singular item-type names, with "attendees" and "catalog" as exceptions. "event"
     * maps to the info module, which has no entry in typeid.
     */
    @NonNull
    private static HashMap<String, String> metavalueTypeid = new HashMap<String, String>() {
        {
            put("newsitem", Constants.Module.MODULE_TYPE_ID_NEWS_FEED);
            put("exhibitor", Constants.Module.MODULE_TYPE_ID_EXHIBITORS);
            put("session", Constants.Module.MODULE_TYPE_ID_SESSIONS);
            put("attendees", Constants.Module.MODULE_TYPE_ID_ATTENDEES);
            put("catalog", Constants.Module.MODULE_TYPE_ID_CATALOG);
            put("sponsor", Constants.Module.MODULE_TYPE_ID_SPONSORS);
            put("event", Constants.Module.MODULE_TYPE_ID_INFO);
            put("speaker", Constants.Module.MODULE_TYPE_ID_SPEAKERS);
            put("place", Constants.Module.MODULE_TYPE_ID_PLACES);
        }
    };

    @Nullable
    public static String getTitleByModuleType(String name, String eventid) {
        // Translates the key through typeid, then reads the title of the matching launcher.
        return getTitleByModuleId(typeid.get(name), eventid);
    }

    @Nullable
    public static String getIdByModuleType(String name, String eventid) {
        // For example, name "sessions" and event "42" give the where prefix "eventid == '42' AND
        // moduletypeid" with the sessions type id as the value. The result is that launcher's id,
        // or "" when it is missing.
        return DB.getFirstObject("launchers", "eventid == " + quote(eventid) + " AND moduletypeid", typeid.get(name)).get("id", "");
    }

    private static String quote(String value) {
        // String.valueOf turns null into the text "null", so a null id becomes the quoted literal
        // 'null'. sqlEscapeString wraps the value in single quotes and doubles any quotes inside
        // it, so O'x becomes 'O''x'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Nullable
    public static String getIdByMetaType(String name, String eventid) {
        // Same query as getIdByModuleType, but the type id comes from the item meta-type map.
        return DB.getFirstObject("launchers", "eventid == " + quote(eventid) + " AND moduletypeid", metavalueTypeid.get(name) ).get("id", "");
    }

    @Nullable
    public static String getTitleByModuleId(String moduletypeid, String eventid) {
        return DB.getFirstObject("launchers", "eventid == " + quote(eventid) + " AND moduletypeid", moduletypeid).get("title", "");
    }

    @Nullable
    public static String getLauncherIdByModuleTypeId(String moduleTypeId, String eventid) {
        // Same query as getIdByModuleType, but it takes the module type id directly instead of a
        // key.
        return DB.getFirstObject("launchers", "eventid == " + quote(eventid) + " AND moduletypeid", moduleTypeId).get("id", "");
    }

    /**
     * @param module like: ModuleUtil.TABLE_CATALOG
     */
    @Deprecated
    public static boolean hasModule(String module) {
        // This overload does not filter by event, so a launcher of this type in any stored event
        // counts.
        return DB.getSize("launchers", "moduletypeid", typeid.get(module)) > 0;
    }

    @Deprecated
    public static boolean hasModule(String module, String eventid) {
        return DB.getSize("launchers", "eventid == " + quote(eventid) + " AND moduletypeid", typeid.get(module)) > 0;
    }

    public static boolean hasModuleTypeId(String moduleTypeId) {
        // Uses the event currently held by the Event singleton.
        return hasModuleTypeId(moduleTypeId, Event.getInstance().getId());
    }

    private static boolean hasModuleTypeId(String moduleTypeId, String eventId) {
        return DB.getSize("launchers", "eventid == " + quote(eventId) + " AND moduletypeid", moduleTypeId) > 0;
    }

    public static boolean hasSocialShareForModule(String moduleTypeId, String eventid) {
        // This uses "?" placeholders with a separate argument array, a different DB overload from
        // the other lookups.
        String where = "eventid =? AND launcherid =?";
        TCObject launcher = DB.getFirstObject("launchers",
                "eventid = ? AND moduletypeid = ?", new String[]{eventid, moduleTypeId});
        // A missing launcher, or one without an id, means no sharing and gives false.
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
        // Returns true only when the field is present and not "1". For example, "0" gives true,
        // while a missing field gives false.
        if (settings.has("offlineattendees") && !settings.get("offlineattendees", "1").equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean shouldShowNotesButton(String moduletype) {
        boolean result = false;
        // The notes module is checked across all events. The launcher id is then resolved for the
        // current event, and the result is true when any notes row refers to that launcher id.
        if (ModuleUtil.hasModule(ModuleUtil.TABLE_NOTES)) {
            String launcherid = ModuleUtil.getIdByModuleType(moduletype, Event.getInstance().getId());
            if (DB.getSize("notes", "launcherid", launcherid) != 0) {
                result = true;
            }
        }
        return result;
    }
}
