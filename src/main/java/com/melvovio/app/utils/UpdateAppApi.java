/*
 * Asks the server in the background whether the app should update, stores the answer in the update
 * preferences, and then broadcasts "appUpdate" on the main thread once the check ends. The request
 * sends the package name, the platform, the app version and the OS release. A 200 status stores
 * the returned flags and store link, while 304 and 400 clear them. Each stored answer is saved
 * together with the app version that made the request. The task result is always true.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.melvovio.app.utils.usermodule.UserModule;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateAppApi extends AsyncTask<Void, Void, Boolean> {
    /**
     * Used on the background thread for the request and on the main thread for the broadcast.
     */
    private Context context;

    public UpdateAppApi(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        /**
         * The below code communicates with the AppUpdate REST API
         */
        String bundleId = context.getPackageName();
        // Package names containing ".demoapp" skip the request and the preference writes, but the
        // broadcast is still sent.
        if (bundleId != null && !bundleId.contains(".demoapp")) {
            List<NameValuePair> postParamUpdates = new ArrayList<>();
            postParamUpdates.add(new BasicNameValuePair("bundleid", bundleId));
            postParamUpdates.add(new BasicNameValuePair("os", "android"));
            String internalAppVersion = AppUpdateUtil.getAppVersion(context);

            SharedPreferences pref = UserModule.getAppUpdatePreferences(context);

            postParamUpdates.add(new BasicNameValuePair("appversion", internalAppVersion));
            postParamUpdates.add(new BasicNameValuePair("osversion", android.os.Build.VERSION.RELEASE));

            String jsonUpdateResponse = Internet.request("app/checkupdate", postParamUpdates, context, false);

            try {
                // A response that is not valid JSON, or is null, throws into the empty catch and
                // leaves the preferences as they were.
                JSONObject jsonResponseUpdate = new JSONObject(jsonUpdateResponse);
                String status = jsonResponseUpdate.optString("status");
                jsonResponseUpdate.optString("error");

                // The status is compared as text with the Constants values. Any other status
                // leaves the stored answer unchanged.
                if (status.equals(Constants.Communication.HTTP_STATUS_200)) {
                    JSONObject jsonObjectData = jsonResponseUpdate.optJSONObject("data");
                    if (jsonObjectData != null) {
                        String shouldUpdate = jsonObjectData.optString("shouldupdate");
                        String notifyUser = jsonObjectData.optString("notifyuser");
                        String playStoreUrl = jsonObjectData.optString("storeurl");

                        // Without a preferences object, the answer is read but not stored.
                        if (pref != null) {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("notifyuser", notifyUser);
                            editor.putString("shouldupdate", shouldUpdate);
                            editor.putString("storeurl", playStoreUrl);
                            editor.putString("version", internalAppVersion);
                            // commit writes synchronously, which is acceptable on this background
                            // thread and ensures the values are saved before onPostExecute sends
                            // the broadcast.
                            editor.commit();
                        }
                    }
                } else if (status.equals(Constants.Communication.HTTP_STATUS_304)) {
                    jsonResponseUpdate.optString("message");
                    if (pref != null) {
                        SharedPreferences.Editor editor = pref.edit();
                        // Earlier flags and the store link are overwritten with empty strings, and
                        // the 400 branch below does the same.
                        editor.putString("notifyuser", "");
                        editor.putString("shouldupdate", "");
                        editor.putString("storeurl", "");
                        editor.putString("version", internalAppVersion);
                        editor.commit();
                    }

                } else if (status.equals(Constants.Communication.HTTP_STATUS_400)) {
                    if (pref != null) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("notifyuser", "");
                        editor.putString("shouldupdate", "");
                        editor.putString("storeurl", "");
                        editor.putString("version", internalAppVersion);
                        editor.commit();
                    }

                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The broadcast carries no extras, so receivers find the outcome only in the update
        // preferences.
        Intent i = new Intent("appUpdate");
        context.sendBroadcast(i);
    }
}
