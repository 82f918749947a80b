package com.melvovio.app.utils;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvovio.app.loopdcontainer.TelratixAccessCodeActivity;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.initialsetupalcatellucent5265.R;
import com.melvovio.tcanalytics.TCAnalytics;

public class PathHelper {

    /**
     * @param path the path after loopdevents://
     * @return a NavigationObject or null if no object could be created from the given path
     */
    @Nullable
    public static Navigation.NavigationObject getNavigationObject(@Nullable Context context, @Nullable String path) {

        if(context == null || path == null)
            return null;

        Navigation.NavigationObject obj = null;
        // Opened before parsing because the launcher branches below query the database.
        DB.openDataBase(context);

        // A lone "/" is kept. Otherwise the leading slash is dropped, so split does not give an
        // empty first segment.
        if (path.startsWith("/") && path.length() > 1) {
            path = path.substring(1);
        }

        path = path.startsWith("loopdevents://") ? path.replace("loopdevents://", "") : path;
        // Lowercasing comes before matching, so the ids and tab values also come out lowercased.
        path = path.toLowerCase();

        String[] links = getSegments(path);

        String accessCode = null;
        String launcherId = null;
        String groupId = null;
        String detailId = null;
        String tab = null;

        // A later segment of the same kind overwrites an earlier one, and unknown keys such as
        // "foo:bar" are ignored. For "launcherid:12/detailid:34", launcherId is "12" and detailId
        // is "34".
        for (String item : links) {
            if (item.startsWith("accesscode:")) {
                accessCode = item.replace("accesscode:", "");
            } else if (item.startsWith("launcherid:")) {
                launcherId = item.replace("launcherid:", "");
            } else if (item.startsWith("groupid:")) {
                groupId = item.replace("groupid:", "");
            } else if (item.startsWith("detailid:")) {
                detailId = item.replace("detailid:", "");
            } else if (!item.contains(":")) {
                tab = item;
            }
        }

        // An access code wins over every other segment.
        if (accessCode != null) {
            Intent intent = new Intent(context, TelratixAccessCodeActivity.class);
            intent.putExtra("accessCode", accessCode);
            obj = new Navigation.NavigationObject(
                    intent,
                    TelratixAccessCodeActivity.class.getCanonicalName(),
                    null
            );
        } else if (launcherId != null && accessCode == null && groupId == null && detailId == null && tab == null) {
            obj = LauncherUtil.getNavigationObject(context, launcherId);
        } else if (launcherId != null && detailId != null){
            obj = getDetail(context, launcherId, detailId);
        } else if (launcherId != null && groupId != null) {
            obj = getGroup(context, launcherId, groupId);
        } else if (launcherId != null && tab != null) {
            obj = LauncherUtil.getNavigationObject(context, launcherId);
            if (obj != null) {
                obj.intent.putExtra("tab", tab);
            }
        }

        return obj;
    }

    public static boolean isLauncher(String path) {

        if (path.startsWith("/") && path.length() > 1) {
            path = path.substring(1);
        }
        String[] links = getSegments(path);
        // This path is not lowercased, so the prefix must be "launcherId:" exactly.
        // "/launcherId:5" is true, while "launcherId:5/news" is false because it has two segments.
        if (path.contains(":") && links.length < 2 && links.length > 0) {
            return links[0].startsWith("launcherId:");
        }
        return false;
    }

    public static String getLauncherId(String path) {

        if (path.startsWith("/") && path.length() > 1) {
            path = path.substring(1);
        }
        String[] links = getSegments(path);
        if (path.contains(":") && links.length < 2 && links.length > 0) {
            if(links[0].startsWith("launcherId:")) {
                // Same test as isLauncher. "launcherId:5" gives "5", and any other path gives
                // null.
                return links[0].replace("launcherId:", "");
            }
        }

        return null;
    }

    /**
     * split drops trailing empty strings but keeps a leading one, so "a/b/" gives [a, b] while
     * "/a" gives ["", a].
     */
    @NonNull
    private static String[] getSegments(String path){
        return path.split("/");
    }

    private static Navigation.NavigationObject getDetail(@NonNull Context context, String launcherid, @NonNull String detailid) {
        Navigation.NavigationObject obj = null;
        if (!launcherid.equals("") && !detailid.equals("")) {
            String clazz = "", title = Localization.getStringByName(context, "exhibitor_title_detail", R.string.detail);

            TCObject launcherObject = DB.getFirstObject("launchers", "id", launcherid);
            // An empty module type matches no branch below, so the result is null.
            String moduletypeid = launcherObject.get("moduletypeid", "");

            Intent intent = new Intent();
            intent.putExtra("id", detailid);

            if (moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_NEWS_FEED)) {
                clazz = Navigation.NEWS_DETAIL;
            } else if (moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_EXHIBITORS)) {
                clazz = Navigation.EXHIBITOR_DETAIL;
            } else if (moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_SESSIONS)) {
                clazz = Navigation.SESSION_DETAIL;
            } else if (moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_ATTENDEES)) {
                clazz = Navigation.ATTENDEE_DETAIL;
            } else if (moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_CATALOG)) {
                clazz = Navigation.CATALOG_DETAIL;
            } else if (moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_SPONSORS)) {
                clazz = Navigation.SPONSOR_DETAIL;
            } else if (moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_INFO)) {
                // Info launchers that have an eventid open event info; the others open venue info.
                if (launcherObject.has("eventid")) {
                    clazz = Navigation.INFO_EVENT;
                } else {
                    clazz = Navigation.INFO_VENUE;
                }
            } else if (moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_SERVICES)) {
                clazz = Navigation.CATALOG_DETAIL;
            } else if (moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_PROJECTS)) {
                clazz = Navigation.CATALOG_DETAIL;
            } else if (moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_EVENTS)) {
                clazz = Navigation.INFO_EVENT;
            } else if (moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_CAREERS)) {
                clazz = Navigation.CATALOG_DETAIL;
            } else if (moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_EVENTTAGS)) {
                clazz = Navigation.INFO_EVENT;
            } else if (moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_VENUES)) {
                clazz = Navigation.INFO_VENUE;
            } else if (moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_SPEAKERS)) {
                clazz = Navigation.SPEAKER_DETAIL;
            } else if (moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_MENU) && DB.getSize("launchers", "moduletypeid", Constants.Module.MODULE_TYPE_ID_BASKET) == 0 || moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_GALLERY) || moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_TEAM)) {
                clazz = Navigation.CATALOG_DETAIL;
            } else if (moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_PLACES)) {
                clazz = Navigation.PLACES_DETAIL;
            } else if (moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_ACTIVITY_FEED_DEPRECATED)) {
                intent.putExtra("eventid", launcherObject.get("eventid"));
                intent.putExtra("parentpostid", detailid);
                clazz = Navigation.ACTIVITY_DETAIL;
            } else if (Constants.Module.MODULE_TYPE_ID_ASK_A_QUESTION.equals(moduletypeid) && !StringUtil.isNullOREmpty(detailid)) {
                intent.putExtra("questionid", detailid);
                intent.putExtra("eventid", Event.getInstance().getId());

                // The role is the first comma-separated entry of reg_roles, or attendee when there
                // is no registrant, no id, no roles or an empty first entry. "speaker,moderator"
                // gives speaker, and ",speaker" gives attendee.
                String registrantRole = Constants.AskAQuestionLabel.REGISTRANT_ROLE_ATTENDEE; //default role is attendee
                TCObject registrant = UserModule.getRegistrant(context);
                if(registrant !=null && registrant.has("id")){
                    String reg_roles = registrant.get("reg_roles");
                    if(!StringUtil.isNullOREmpty(reg_roles)){
                        String [] reg_roles_list = reg_roles.split(",");
                        if (reg_roles_list != null)
                            registrantRole = reg_roles_list[0];

                        if (StringUtil.isNullOREmpty(registrantRole))
                            registrantRole = Constants.AskAQuestionLabel.REGISTRANT_ROLE_ATTENDEE;
                    }
                }
                intent.putExtra("registrant_role", registrantRole);
                clazz = Navigation.ANSWER_QUESTION;
            }

            // A module type with no matching branch leaves clazz empty, and null is returned.
            if (!clazz.equals("")) {
                obj = new Navigation.NavigationObject(intent, clazz, title);
            }
        }
        return obj;
    }

    private static Navigation.NavigationObject getGroup(@NonNull Context context, String launcherid, String groupid) {
        Navigation.NavigationObject obj = null;
        // The title starts as the localised categories label and becomes the group's name for
        // exhibitor and catalog launchers.
        String clazz = "", title = Localization.getStringByName(context, "exhibitor_action_categories", R.string.categorieen);

        TCObject launcherObject = DB.getFirstObject("launchers", "id", launcherid);
        String moduletypeid = launcherObject.get("moduletypeid", "");

        Intent intent = new Intent();
        if (moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_PLACES)) {
            intent.putExtra("eventid", launcherObject.get("eventid"));
            intent.putExtra("groupid", groupid);
            clazz = Navigation.PLACES_LIST;
        }

        // The group is passed to the group list as its parent. When the group has a logging path,
        // the view is logged to analytics first.
        if (moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_EXHIBITORS) || moduletypeid.equals(Constants.Module.MODULE_TYPE_ID_CATALOG)) {
            TCObject group = DB.getFirstObject("groups", "id", groupid);
            title = group.get("name", title);
            intent.putExtra("type", "parentid");
            intent.putExtra("typeid", groupid);
            intent.putExtra("eventid", launcherObject.get("eventid"));

            if (group.has("loggingpath")) {
                TCAnalytics.log(context, group.get("loggingpath"), "", group.get("eventid"));
            }

            clazz = Navigation.GROUP_LIST;
        }
        // Other module types leave clazz empty and give null.
        if (!clazz.equals("")) {
            obj = new Navigation.NavigationObject(intent, clazz, title);
        }
        return obj;
    }
}
