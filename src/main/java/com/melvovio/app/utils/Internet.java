/*
 * Builds a form-encoded POST from the given parameters plus, when asked, default app, event,
 * device and user ids. It sends the request with Apache HttpClient and returns the body as a
 * string. Any exception is logged and turned into "", so an empty result stands both for a failure
 * and for an empty body. Each request creates its own client and shuts it down.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.initialsetupalcatellucent5265.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Blocking form POSTs to the server; call off the main thread.
 */
public class Internet {

    /**
     * Applies separately to connecting and to each wait for data on the socket.
     */
    private static final int TIMEOUT_MS = 30000;

    @NonNull
    public static String request(String api, @Nullable List<NameValuePair> params, @NonNull Context context) {
        // Default parameters are on for this overload.
        return request(api, params, context, true);
    }

    /**
     * POSTs params to the api_url resource + api and returns the response body, or "" when the
     * request fails. With addDefaults, appid, eventid, deviceid and (when logged in) userid are
     * added unless params already hold them.
     */
    @NonNull
    public static String request(String api, @Nullable List<NameValuePair> params, @NonNull Context context, boolean addDefaults) {
        // Works on a copy, so adding the defaults leaves the caller's list unchanged.
        List<NameValuePair> all = new ArrayList<>();
        if (params != null) {
            all.addAll(params);
        }
        if (addDefaults) {
            // Values the caller supplied win over these defaults, and a default that is null is
            // skipped. For example, with no current event no eventid is sent.
            addIfMissing(all, "appid", App.id);
            addIfMissing(all, "eventid", Event.getInstance().getId());
            addIfMissing(all, "deviceid", User.getDeviceId(context));
            if (UserModule.isLoggedIn(context)) {
                addIfMissing(all, "userid", UserModule.getUserId(context));
            }
        }
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
        try {
            HttpPost post = new HttpPost(context.getString(R.string.api_url) + api);
            post.setEntity(new UrlEncodedFormEntity(all, "UTF-8"));
            HttpResponse response = client.execute(post);
            // A response without an entity gives "" instead of throwing.
            return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            App.Dev.log("Internet", "Request " + api + " failed: " + e.getMessage());
            return "";
        } finally {
            // Runs after both success and failure, releasing the client's connections.
            client.getConnectionManager().shutdown();
        }
    }

    private static void addIfMissing(List<NameValuePair> params, String name, @Nullable String value) {
        if (value == null) {
            return;
        }
        // Names are compared exactly and case-sensitively, so "AppId" would not block adding
        // "appid".
        for (NameValuePair p : params) {
            if (p.getName().equals(name)) {
                return;
            }
        }
        params.add(new BasicNameValuePair(name, value));
    }
}
