/*
 * log gathers the form fields on the calling thread, then posts them from a new thread without
 * waiting for or reading the answer. getDeviceId and the device and bundle fields come from DB's
 * preferences.
 */
package com.melvovio.tcanalytics;

import android.content.Context;
import android.support.annotation.NonNull;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class TCAnalytics {

    @NonNull
    public static String getDeviceId(@NonNull Context context) {
        return DB.getDeviceId(context);
    }

    /**
     * Reports a visit of the logging path on a background thread; a failure is only logged.
     */
    public static void log(@NonNull Context context, String path, String detail, String eventid) {
        // The path is appended directly, so the api_url resource has to end with a slash.
        final String url = context.getString(R.string.api_url) + "1.0/analyticsservice/log";
        final List<NameValuePair> params = new ArrayList<>();
        // Read before the thread starts; the very first call writes a new device id to preferences
        // on the calling thread.
        params.add(new BasicNameValuePair("deviceId", DB.getDeviceId(context)));
        params.add(new BasicNameValuePair("bundleId", DB.getTapTargetBundleid(context)));
        params.add(new BasicNameValuePair("os", "android"));
        params.add(new BasicNameValuePair("path", path));
        params.add(new BasicNameValuePair("detail", detail));
        params.add(new BasicNameValuePair("eventId", eventid));
        // A new thread is started per call, so many quick calls start as many threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    HttpPost post = new HttpPost(url);
                    post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    client.execute(post);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success or failure and releases the client's connections.
                    client.getConnectionManager().shutdown();
                }
            }
        }).start();
    }
}
