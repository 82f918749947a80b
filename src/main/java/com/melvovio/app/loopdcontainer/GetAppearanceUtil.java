/*
 * Requests an app's appearance rows on a new thread and replaces that app's rows in the appearance
 * table inside one database transaction. It then posts the outcome to the main thread as a
 * boolean. Callers subclass GetAppearanceCallback to continue after the store has ended. The
 * default implementation only logs.
 */
package com.melvovio.app.loopdcontainer;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.Parser;
import com.melvovio.app.utils.database.DB;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches an app's appearance and keeps it in the table appearance.
 */
public class GetAppearanceUtil {

    public static final String API_GET_APPEARANCE = "getAppearance";

    /**
     * Runs off the main thread; the callback runs on the main thread. The app's stored rows are
     * replaced only when the answer holds an appearance array.
     */
    public static void getAppearance(@NonNull Context context, final String appid, @NonNull final GetAppearanceCallback callback) {
        // The worker thread holds only the application context, so a calling activity is not kept
        // alive by the request.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("appid", appid));
                String result = Internet.request(API_GET_APPEARANCE, params, appContext);
                boolean stored = false;
                try {
                    // A missing "appearance" key or an unparsable answer throws JSONException
                    // here, before anything is deleted. The stored rows stay as they were, and
                    // stored stays false.
                    JSONArray rows = new JSONObject(result).getJSONArray("appearance");
                    ContentValues appValues = new ContentValues();
                    // appid is added to every parsed row, so the remove by appid on the next load
                    // finds them.
                    appValues.put("appid", appid);
                    DB.openDataBase(appContext);
                    DB.beginTransaction();
                    // endTransaction runs even if parseAndStore throws. setTransactionSuccessful
                    // and stored = true are reached only after both the delete and the inserts
                    // have returned.
                    try {
                        DB.remove("appearance", "appid", appid);
                        Parser.parseAndStore("appearance", rows, appValues);
                        DB.setTransactionSuccessful();
                        stored = true;
                    } finally {
                        DB.endTransaction();
                    }
                } catch (JSONException e) {
                    App.Dev.log("GetAppearanceUtil", "No appearance for app " + appid);
                }
                // The value is copied into a final local because the posted Runnable can capture
                // only effectively final variables.
                final boolean success = stored;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAppearanceLoaded(success);
                    }
                });
            }
        }).start();
    }

    /**
     * Told when the appearance request is done. By default it only logs the outcome.
     */
    public static class GetAppearanceCallback {

        public GetAppearanceCallback() {
        }

        public void onAppearanceLoaded(boolean stored) {
            App.Dev.log("GetAppearanceUtil", stored ? "Appearance stored" : "Appearance not loaded");
        }
    }
}
