/*
 * Sends locally stored check-in, check-out and delete records for event attendees to a server, and
 * stores what the server sends back. A caller or the sync pass starts a worker thread.
 * CheckinThread reads the local checkins row by id, and processCheckIn posts it and writes the
 * reply into several local tables. The resulting Bundle goes to one of two main-looper handlers,
 * which call the scan callback and start a count refresh. The static fields settings and
 * checkInType are shared by all threads and are overwritten on every processCheckIn call.
 */
package com.melvovio.app.modules.checkin.util;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.Parser;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.TimezoneHelper;
import com.melvovio.app.utils.database.DB;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckinRequest {

    /**
     * These are values of the event's checkintype setting. Only TYPE_SCAN_WITH_DETAILS changes
     * where registrant data is stored.
     */
    public static final String TYPE_SCAN_WITH_DETAILS = "scanwithdetailpages";
    public static final String TYPE_FAST_SCAN = "fastscan";
    /**
     * These are relative endpoint paths handed to Internet.request, with the post parameters built
     * by each caller.
     */
    private static final String CHECKIN = "checkin/checkinRegistrant";
    private static final String DELETE = "checkin/delete";
    private static final String CHECKOUT = "checkin/checkoutRegistrant";
    private static final String CHECKOUT_ALL = "checkin/checkoutAllRegistrants";
    /**
     * Holds the last checkinsettings row loaded for the current event. Only processCheckIn writes
     * it, and it is read only there.
     */
    private static TCObject settings;
    /**
     * Starts as fast scan. Each processCheckIn replaces it with the event's setting, falling back
     * to fast scan when the setting is absent.
     */
    @Nullable
    private static String checkInType = TYPE_FAST_SCAN;

    /**
     * Returns at once. The post happens on a new thread, and the callback is invoked later on the
     * main looper.
     */
    public static void checkin(Context c, String id, CheckinUtil.ScanDoneCallback callback) {
        new CheckinThread(c, id, callback).start();
    }

    /**
     * Posts one local check-in row and stores the reply. It returns null when the row is already
     * synced or the reply is empty. Otherwise it returns a Bundle with id and scancode, plus
     * status "200", or "400" with an error. For any other server status there is no status at all.
     * It throws JSONException when the reply is not JSON or lacks a status field.
     */
    public static Bundle processCheckIn(Context context, String id, TCObject checkin) throws JSONException {
        String serverUrl;
        // Returning null here means CheckinThread sends no UI message for rows that were already
        // sent.
        if (checkin.get("synced", "").equals("1")) {
            return null;
        }
        Bundle bundle;
        List<NameValuePair> postparams;
        String result;
        // The stored time is epoch milliseconds. It is sent as a UTC "yyyy-MM-dd HH:mm:ss" string,
        // so a local row never carries a timezone offset to the server.
        long time = Long.valueOf(checkin.get("time"));

        //Cache the settings
        settings = DB.getFirstObject("checkinsettings", "eventid", Event.getInstance().getId());
        checkInType = settings.get("checkintype", CheckinRequest.TYPE_FAST_SCAN);

        postparams = new ArrayList<>();
        postparams.add(new BasicNameValuePair("scancode", checkin.get("scancode")));
        postparams.add(new BasicNameValuePair("parenttype", checkin.get("parenttype")));
        postparams.add(new BasicNameValuePair("parentid", checkin.get("parentid")));
        postparams.add(new BasicNameValuePair("timestamp", TimezoneHelper.getUTCString(new Date(time), "yyyy-MM-dd HH:mm:ss")));

        // Any action other than "checkin" is posted to the checkout endpoint, including a missing
        // action, which defaults to "".
        serverUrl = checkin.get("action", "").equals("checkin") ? CHECKIN : CHECKOUT;
        result = Internet.request(serverUrl, postparams, context);


        if (StringUtil.isNullOREmpty(result)) {
            return null;
        }

        bundle = new Bundle();

        final JSONObject json = new JSONObject(result);
        bundle.putString("id", id);

        if (json.getString("status").equals("200")) {//Success
            JSONObject data = json.getJSONObject("data");
            if (data.has("registrant")) {
                JSONObject reg = data.getJSONObject("registrant");
                if (reg.has("id")) {
                    reg.getString("id");
                }
                // The match ignores case, so a setting of "ScanWithDetailPages" also sends the
                // registrant to tmp_registrant instead of the registrant import.
                if (!checkInType.equalsIgnoreCase(TYPE_SCAN_WITH_DETAILS)) {
                    Parser.registrantJSONToDb(reg);
                } else {
                    Parser.parseAndStore("tmp_registrant", reg);
                }
            }

            if (data.has("registranteseatingdata")) {
                String whereClause = "registrantid =? AND tableid =? AND seatnumber=?";
                String[] whereParams = new String[]{"registrantid", "tableid", "seatnumber"};

                Parser.parseAndStore("registranteseatingdata",
                        data.getJSONArray("registranteseatingdata"), whereClause, whereParams);
            }

            if (data.has("metavalues")) {
                Parser.parseAndStore("registrantmetavalue", data.getJSONArray("metavalues"));
            }

            if (data.has("categories")) {
                String whereClause = "registrantid =? AND categoryid =?";
                String[] whereParams = new String[]{"registrantid", "categoryid"};

                Parser.parseAndStore("registrantcategory",
                        data.getJSONArray("categories"), whereClause, whereParams);
            }

            // The server's record is stored under the local id and flagged synced = 1.
            // performSyncOperation therefore stops picking this row up.
            if (data.has("checkin")) {
                JSONObject jo = data.getJSONObject("checkin");
                //the server's id is kept as server_id, the local id stays as id
                String server_id = jo.getString("id");
                jo.put("server_id", server_id);
                jo.put("id", id);
                jo.put("action", "checkin");
                jo.put("ischeckin", "1");

                jo.put("synced", "1");
                // alreadycheckedin is true only when the server sends 1. A missing field or any
                // other number gives false.
                bundle.putBoolean("alreadycheckedin", (jo.optInt("alreadycheckedin", 0) == 1));
                Parser.parseAndStore("checkins",
                        jo);
            }

            // This mirrors the checkin branch with ischeckin "0", but it sets no alreadycheckedin
            // flag, so scanDone later receives false.
            if (data.has("checkout")) {
                JSONObject jo = data.getJSONObject("checkout");
                String server_id = jo.getString("id");
                jo.put("server_id", server_id);
                jo.put("id", id);
                jo.put("action", "checkout");
                jo.put("ischeckin", "0");
                jo.put("synced", "1");

                Parser.parseAndStore("checkins",
                        jo);
            }
            bundle.putString("status", "200");
        }
        else if (json.getString("status").equals("400")) {
            bundle.putString("status", "400");
            bundle.putString("error", json.getString("error"));
            //the server rejected the scan, so the local record is dropped
            DB.remove("checkins", "id", id);
        }

        // Every non-null result carries the scancode, so both handlers can report which scan it
        // was.
        bundle.putString("scancode", checkin.get("scancode"));

        return bundle;
    }

    /**
     * No thread is started here, so the request runs on the caller's thread. A reply that cannot
     * be parsed, or any database failure, is only logged.
     */
    public static void checkoutAllAttendees(Context c, String parenttype, String parentid) {

        long time = new Date().getTime();
        List<NameValuePair> postparams;
        String result;
        JSONObject json;
        postparams = new ArrayList<>();
        postparams.add(new BasicNameValuePair("parenttype", parenttype));
        postparams.add(new BasicNameValuePair("parentid", parentid));
        postparams.add(new BasicNameValuePair("timestamp", TimezoneHelper.getUTCString(new Date(time), "yyyy-MM-dd HH:mm:ss")));

        result = Internet.request(CHECKOUT_ALL, postparams, c);
        try {
            json = new JSONObject(result);
            if (json.getString("status").equals("200")) {//Success

                //Fetch from checkins grouped on registrant ID where action = checkout
                //and set their synced flag to 1
                List<TCObject> checkins = DB.getQueryFromDb("SELECT id FROM checkins WHERE " +
                        "parenttype == '" + escapeSql(parenttype) + "' AND parentid == '" +
                        escapeSql(parentid) + "' AND deleted == '0' AND synced == '0' AND action == 'checkout' GROUP BY registrantid");


                for (TCObject o : checkins) {
                    ContentValues cv = new ContentValues();
                    cv.put("synced", "1");
                    DB.update("checkins", cv, "id == '" + escapeSql(o.get("id")) + "'");
                }
            }
        } catch (Exception e) {
            App.Dev.log("CheckIn", "Error while performing checkout all operation : " + e.getMessage());
        }
    }

    //Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // String.valueOf turns null into the text "null" instead of throwing. For example, O'Neil
        // becomes O''Neil.
        return String.valueOf(value).replace("'", "''");
    }

    public static void delete(Context c, String id) {
        new DeleteThread(c, id).start();
    }

    /**
     * Passing true blocks the caller until every pending row has been posted.
     */
    public static void sync(Context context, boolean runOnCurrentThread) {
        if (runOnCurrentThread) {
            performSyncOperation(context);
        } else {
            new SyncThread(context).start();
        }
    }

    private static void performSyncOperation(Context context) {
        // Each thread's run() is called directly, so all rows are sent one after another on this
        // thread rather than in parallel.
        List<TCObject> checkins = DB.getListFromDb("checkins", "synced", "0");
        for (TCObject checkin : checkins) {
            // Any deleted value other than "0" sends the row through the delete path instead.
            if (checkin.get("deleted").equals("0")) {
                // With a null callback, the handlers skip the callback and only start the count
                // refresh.
                new CheckinThread(context, checkin.get("id"), null).run();
            } else {
                new DeleteThread(context, checkin.get("id")).run();
            }
        }
    }

    private static class SyncThread extends Thread {
        private Context context;

        public SyncThread(Context c) {
            this.context = c;
        }

        @Override
        public void run() {
            super.run();
            performSyncOperation(context);
        }
    }

    /**
     * Asks the server to delete the record by its server_id. The local row is removed only on
     * status 200; on any other outcome it stays for a later sync.
     */
    private static class DeleteThread extends Thread {
        private Context context;
        private String id;

        public DeleteThread(Context c, String id) {
            this.context = c;
            this.id = id;
        }

        @Override
        public void run() {
            super.run();
            TCObject checkin = DB.getFirstObject("checkins", "id", id);
            if (!checkin.get("synced", "").equals("1")) {//only unsynced records are sent
                List<NameValuePair> postparams = new ArrayList<>();
                postparams.add(new BasicNameValuePair("attendeeid", checkin.get("attendeeid")));
                postparams.add(new BasicNameValuePair("id", checkin.get("server_id")));

                String result = Internet.request(DELETE, postparams, context);
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    if (json.getString("status").equals("200")) {
                        DB.remove("checkins", "id", id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs one check-in round trip and turns its outcome into exactly one main-looper message, or
     * none when the result is null or has no status.
     */
    private static class CheckinThread extends Thread {
        private Context context;
        private String id;
        private CheckinUtil.ScanDoneCallback callback;
        private MySuccessHandler successHandler;
        private MyErrorHandler errorHandler;

        public CheckinThread(Context context, String id, CheckinUtil.ScanDoneCallback callback) {
            this.context = context;
            this.id = id;
            this.callback = callback;
            // Both handlers bind to the main looper, so callbacks and the count refresh run there,
            // whichever thread creates this one (sync creates it on a background thread).
            successHandler = new MySuccessHandler(context, this.callback);
            errorHandler = new MyErrorHandler(context, this.callback);
        }

        @Override
        public void run() {
            super.run();
            TCObject checkin = DB.getFirstObject("checkins", "id", id);
            try {
                Bundle resultBundle = processCheckIn(context, id, checkin);
                if (resultBundle != null) {
                    String status = resultBundle.getString("status", "");
                    // An empty status comes from an unrecognised server status, and nothing is
                    // reported for it.
                    if (StringUtil.isNullOREmpty(status)) {
                        return;
                    }
                    Message uiMessage = new Message();
                    // The success handler reads scancode and alreadycheckedin from this bundle;
                    // the error handler reads id, scancode and error.
                    if ("200".equals(status)) {
                        uiMessage.setData(resultBundle);
                        successHandler.sendMessage(uiMessage);
                    } else if ("400".equals(status)) {
                        uiMessage.setData(resultBundle);
                        errorHandler.sendMessage(uiMessage);
                    }
                }
            } catch (Exception e) {

                //without a connection the scan is kept as an offline success
                if (Check.isConnectedToInternet(context)) {
                    // This branch catches any exception from processCheckIn, such as network or
                    // JSON failures. While connected, the failure is reported through scanError
                    // with the exception message, even though the bundle also sets offline.
                    Message uiError = new Message();
                    Bundle errorBundle = new Bundle();
                    errorBundle.putString("id", id);
                    errorBundle.putBoolean("offline", true);
                    errorBundle.putString("scancode", checkin.get("scancode"));
                    errorBundle.putString("error", e.getLocalizedMessage());
                    uiError.setData(errorBundle);
                    errorHandler.sendMessage(uiError);
                } else {
                    // No synced flag is written on this path, so a later sync can resend the row.
                    // scanDone receives alreadycheckedin false because the bundle lacks that key.
                    Message uiMessage = new Message();
                    Bundle offlineBundle = new Bundle();
                    offlineBundle.putString("id", id);
                    offlineBundle.putBoolean("offline", true);
                    offlineBundle.putString("scancode", checkin.get("scancode"));
                    uiMessage.setData(offlineBundle);
                    successHandler.sendMessage(uiMessage);
                }
            }
        }
    }

    /**
     * Turns a success message into scanDone on the main thread. It then starts GetCheckinCountTask
     * whenever a context exists, even without a callback.
     */
    private static class MySuccessHandler extends Handler {
        Context context;
        CheckinUtil.ScanDoneCallback callback;

        public MySuccessHandler(Context c, CheckinUtil.ScanDoneCallback callback) {
            super(Looper.getMainLooper());
            this.context = c;
            this.callback = callback;
        }

        @Override
        public void handleMessage(@Nullable Message msg) {
            super.handleMessage(msg);
            // A message with no bundle skips the callback but still triggers the count refresh
            // below.
            if (msg != null && callback != null) {
                Bundle data = msg.getData();
                if (data != null) {
                    callback.scanDone(data.getString("scancode"), data.getBoolean("alreadycheckedin", false));
                }
            }
            if (context != null) {
                new GetCheckinCountTask(context).execute();
            }
        }
    }

    /**
     * Turns a failure message into scanError on the main thread, then refreshes the count just
     * like the success path.
     */
    private static class MyErrorHandler extends Handler {
        Context context;
        CheckinUtil.ScanDoneCallback callback;

        public MyErrorHandler(Context c, CheckinUtil.ScanDoneCallback callback) {
            super(Looper.getMainLooper());
            context = c;
            this.callback = callback;
        }

        @Override
        public void handleMessage(@Nullable Message msg) {
            super.handleMessage(msg);
            if (msg != null && callback != null) {
                Bundle bundle = msg.getData();
                // The error string is the server's message for status 400, or the exception's
                // localized message for a failure while connected.
                if (bundle != null)
                    callback.scanError(bundle.getString("id"), bundle.getString("scancode"), bundle.getString("error"));
            }
            if (context != null) {
                new GetCheckinCountTask(context).execute();
            }
        }
    }
}
