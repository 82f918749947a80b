/*
 * AsyncTask that searches the current event's registrants on the server and stores the results
 * locally, reporting progress to a LoadingCallback. onPreExecute signals the start and empties
 * tmp_registrant on the UI thread. doInBackground posts eventid, the search term and any extra
 * params to a configurable endpoint. It then writes registrants, and when present their
 * categories, meta values and seating rows, through Parser. It returns null on success or an error
 * text, which onPostExecute turns into loadingCompleted or loadingError.
 */
package com.melvovio.app.utils.registrants;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.melvovio.app.interfaces.LoadingInterfaces;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.Parser;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.database.DB;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetRegistrantsTask extends AsyncTask<String, Void, String> {

    LoadingInterfaces.LoadingCallback callback;
    Activity activity;
    private String api;
    private List<BasicNameValuePair> params;

    /**
     * Leaves api and params null, so the default endpoint is used with no extra parameters.
     */
    public GetRegistrantsTask(LoadingInterfaces.LoadingCallback callback, Activity activity){
        this.callback = callback;
        this.activity = activity;
    }

    public GetRegistrantsTask(LoadingInterfaces.LoadingCallback callback, Activity activity, String api, List<BasicNameValuePair> params) {
        this.callback = callback;
        this.activity = activity;
        this.api = api;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.loadingStarted();
        // The table is emptied before the request, and stays empty even if the request later
        // fails.
        DB.remove("tmp_registrant", null, null);
    }

    @Nullable
    @Override
    protected String doInBackground(String... search) {
        List<NameValuePair> postparams = new ArrayList<>();
        postparams.add(new BasicNameValuePair("eventid", Event.getInstance().getId()));
        postparams.add(new BasicNameValuePair("search", search[0]));
        // Extra parameters come after eventid and search, so their order in the post body is
        // preserved.
        if (params != null) {
            for (BasicNameValuePair nameValuePair : params) {
                postparams.add(nameValuePair);
            }
        }

        try {
            // Without an activity no request is sent, and the generic error text is returned.
            if (activity != null) {
                if (StringUtil.isNullOREmpty(api)) {
                    api = "registrant/search";
                }
                String result = Internet.request(api, postparams, activity);
                JSONObject res = new JSONObject(result);
                // Status is compared as a string: "200" stores the data, "400" returns the
                // server's error text, and any other value falls through to the generic error.
                if (res.getString("status").equals("200")) {
                    // "data" is either an object holding several arrays or a bare array of
                    // registrants. Any other type stores nothing but still counts as success.
                    Object obj = res.get("data");
                    if (obj instanceof JSONObject) {
                        JSONObject jsonObject = res.getJSONObject("data");
                        if (jsonObject.has("registrants") && jsonObject.get("registrants") instanceof JSONArray) {
                            JSONArray registrantsJson = jsonObject.getJSONArray("registrants");

                            for (int i = 0; i < registrantsJson.length(); i++) {
                                JSONObject registrantJSON = registrantsJson.getJSONObject(i);
                                Parser.registrantJSONToDb(registrantJSON);
                            }
                        }

                        if (jsonObject.has("registrantcategories")) {
                            String whereClause = "registrantid =? AND categoryid =?";
                            // These args name the same columns as the placeholders, in the same
                            // order.
                            String[] whereClauseArgs = {"registrantid", "categoryid"};
                            Parser.parseAndStore("registrantcategory", jsonObject.getJSONArray("registrantcategories"), whereClause, whereClauseArgs);
                        }

                        if (jsonObject.has("registrantmetavalues")) {
                            // Meta values use the overload with no where clause, unlike the
                            // category and seating rows.
                            Parser.parseAndStore("registrantmetavalue", jsonObject.getJSONArray("registrantmetavalues"));
                        }

                        if (jsonObject.has("registranteseatingdata")) {
                            String whereClause = "registrantid =? AND tableid =? AND seatnumber=?";
                            String[] whereClauseArgs = {"registrantid", "tableid", "seatnumber"};
                            Parser.parseAndStore("registranteseatingdata", jsonObject.getJSONArray("registranteseatingdata"), whereClause, whereClauseArgs);
                        }
                    } else if (obj instanceof JSONArray){
                        JSONArray jsonArray = res.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject registrantJSON = jsonArray.getJSONObject(i);
                            Parser.registrantJSONToDb(registrantJSON);
                        }
                    }

                    // Null is the success signal for onPostExecute.
                    return null;
                } else if (res.getString("status").equals("400")) {
                    return res.getString("error");
                }
            }
            return "Something went wrong";
        } catch (Exception e) {
            e.printStackTrace();
            // An exception without a message still reports an error, not completion.
            return e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "Something went wrong";
        }
    }

    @Override
    protected void onPostExecute(@Nullable String error) {
        super.onPostExecute(error);
        // Exactly one callback fires per run, chosen by whether an error text came back.
        if (error == null) {
            callback.loadingCompleted();
        } else {
            callback.loadingError(error);
        }
    }
}
