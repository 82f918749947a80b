package com.melvovio.app.utils;

import android.app.Application;
import android.util.Log;

import com.melvovio.app.utils.database.DB;
import com.melvovio.initialsetupalcatellucent5265.R;

public class App extends Application {

    /** The app id (numeric): the app of the event last opened, else the app_id resource. */
    public static String id;

    /** True on screens at least 600dp wide in their smallest dimension. */
    public static boolean tablet;

    @Override
    public void onCreate() {
        super.onCreate();
        id = getString(R.string.app_id);
        tablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        DB.openDataBase(this);
        // Restored after the database opens: its file name takes the app_id resource.
        id = SharedPreferenceHelper.getSharedPreference(this, "app").getString("id", id);
    }

    public static class Dev {
        public static void log(String tag, String msg) {
            Log.d(tag, msg);
        }
    }
}
