package com.melvovio.app.utils;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.melvovio.app.utils.database.DB;

/**
 * Maps a launcher to the screen of its module.
 */
public class LauncherUtil {

    private static final String MODULE_CHECKIN = "93";

    /**
     * @return the launcher's screen with extras launcherid and eventid and the launcher's title,
     * or null when the launcher is unknown or its module has no screen in this build
     */
    @Nullable
    public static Navigation.NavigationObject getNavigationObject(@Nullable Context context, @Nullable String launcherId) {
        if (context == null || launcherId == null) {
            return null;
        }
        DB.openDataBase(context);
        TCObject launcher = DB.getFirstObject("launchers", "id", launcherId);
        if (!MODULE_CHECKIN.equals(launcher.get("moduletypeid", ""))) {
            return null;
        }
        Intent intent = new Intent();
        intent.putExtra("launcherid", launcherId);
        intent.putExtra("eventid", launcher.get("eventid"));
        return new Navigation.NavigationObject(intent, Navigation.CHECKIN_SEARCH_REGISTRANT, launcher.get("title"));
    }
}
