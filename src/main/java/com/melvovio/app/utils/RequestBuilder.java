package com.melvovio.app.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.database.VersionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One server call whose answer {"status":"200","data":{"<table>":[rows]}} is stored row by row
 * with Parser.parseAndStore: into the table itself (parseResponseToLocalDB) and/or into its
 * tmp_ copy (parseResponseToTempTable). getProcessedData then tells how many rows each table got.
 * The checkins table holds only the device's own check-ins: answer rows go to tmp_checkins alone.
 */
public class RequestBuilder {

    private final Context context;
    private final String methodName;
    private final List<NameValuePair> params = new ArrayList<>();
    private final Map<String, String> localTableNames = new HashMap<>();
    private final Map<String, String> updateClauses = new HashMap<>();
    private final Map<String, String[]> updateClauseParams = new HashMap<>();
    private final Map<String, Object> processedData = new HashMap<>();
    private boolean toLocalDb;
    private boolean toTempTable;

    /**
     * True when the last call got no answer, an answer that is not JSON, or a status other than
     * "200".
     */
    public boolean requestFailed;

    public RequestBuilder(@NonNull Context context, String methodName) {
        this.context = context;
        this.methodName = methodName;
    }

    /**
     * A second value for the same name replaces the first.
     */
    @NonNull
    public RequestBuilder addParameter(String name, @Nullable String value) {
        for (int i = 0; i < params.size(); i++) {
            if (params.get(i).getName().equals(name)) {
                params.remove(i);
                break;
            }
        }
        params.add(new BasicNameValuePair(name, value));
        return this;
    }

    @NonNull
    public RequestBuilder parseResponseToLocalDB() {
        toLocalDb = true;
        return this;
    }

    /**
     * Rows of a table that has a tmp_ copy (tmp_registrant, tmp_checkins) also go there.
     */
    @NonNull
    public RequestBuilder parseResponseToTempTable() {
        toTempTable = true;
        return this;
    }

    /**
     * Stores the answer's apiName rows in the local table localName.
     */
    @NonNull
    public RequestBuilder mapLocalDbTableName(String apiName, String localName) {
        localTableNames.put(apiName, localName);
        return this;
    }

    /**
     * Rows of the local table update the stored row that the where clause matches instead of the
     * one with their id; jsonParams names the row fields that fill the clause's ?, in order.
     */
    @NonNull
    public RequestBuilder updateClauseForTable(String table, String where, String[] jsonParams) {
        updateClauses.put(table, where);
        updateClauseParams.put(table, jsonParams);
        return this;
    }

    /**
     * Runs the call on a worker thread and waits for it, so getProcessedData and requestFailed
     * hold its outcome on return.
     */
    public void execute() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                performRequest();
            }
        });
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            requestFailed = true;
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The call on the calling thread; only for callers already off the main thread.
     */
    public void executeOnCurrentThread() {
        performRequest();
    }

    /**
     * The call against every API environment the app knows. There is one, the api_url resource.
     */
    public void executeOnAllApiEnvironments() {
        execute();
    }

    /**
     * Rows stored by the last call, as an Integer per table of the answer (by its name in the
     * answer and by its local name).
     */
    @NonNull
    public Map<String, Object> getProcessedData() {
        return processedData;
    }

    /**
     * Tables that the schema does not know are left out.
     */
    private void performRequest() {
        processedData.clear();
        requestFailed = false;
        String result = Internet.request(methodName, params, context);
        try {
            JSONObject json = new JSONObject(result);
            if (!"200".equals(json.optString("status"))) {
                requestFailed = true;
                return;
            }
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return;
            }
            DB.beginTransaction();
            try {
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String apiName = keys.next();
                    JSONArray rows = data.optJSONArray(apiName);
                    if (rows == null) {
                        continue;
                    }
                    String table = localTableNames.containsKey(apiName) ? localTableNames.get(apiName) : apiName;
                    if (!VersionHelper.tables.containsKey(table)) {
                        continue;
                    }
                    if (toLocalDb && !table.equals("checkins")) {
                        store(table, table, rows);
                    }
                    if (toTempTable && DB.getSize("sqlite_master", "type = 'table' AND name = ?", new String[]{"tmp_" + table}) > 0) {
                        store("tmp_" + table, table, rows);
                    }
                    processedData.put(apiName, rows.length());
                    processedData.put(table, rows.length());
                }
                DB.setTransactionSuccessful();
            } finally {
                DB.endTransaction();
            }
        } catch (JSONException e) {
            requestFailed = true;
        }
    }

    private void store(String table, String clauseTable, JSONArray rows) {
        String where = updateClauses.get(clauseTable);
        if (where != null) {
            Parser.parseAndStore(table, rows, where, updateClauseParams.get(clauseTable));
        } else {
            Parser.parseAndStore(table, rows);
        }
    }
}
