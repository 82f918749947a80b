package com.melvovio.app.modules.checkin.util;

import android.content.ContentValues;
import android.content.Context;

import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Stores check-in and check-out scans as local rows of the checkins table for one parent (an
 * event or a session). A row stays unsynced ("0") until CheckinRequest sends it.
 */
public class CheckinUtil {

    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final String parenttype;
    private final String parentid;

    public CheckinUtil(Context context, String parenttype, String parentid) {
        this.parenttype = parenttype;
        this.parentid = parentid;
    }

    /**
     * @return the local id of the new check-in row
     */
    public String insertCheckInToDB(String scancode) {
        return insert(scancode, "checkin", "1");
    }

    /**
     * @return the local id of the new check-out row
     */
    public String createCheckout(String scancode) {
        return insert(scancode, "checkout", "0");
    }

    private String insert(String scancode, String action, String ischeckin) {
        String eventid = Event.getInstance().getId();
        TCObject registrant = DB.getFirstObject("registrant", "scancode = ? AND eventid = ?", new String[]{scancode, eventid});
        Date now = new Date();
        String id = UUID.randomUUID().toString();

        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("eventid", eventid);
        cv.put("parenttype", parenttype);
        cv.put("parentid", parentid);
        cv.put("scancode", scancode);
        cv.put("registrantid", registrant.get("id", false));
        cv.put("attendeeid", registrant.get("attendeeid", false));
        cv.put("time", String.valueOf(now.getTime()));
        cv.put("timestamp", format(now));
        cv.put("action", action);
        cv.put("ischeckin", ischeckin);
        cv.put("synced", "0");
        cv.put("deleted", "0");
        DB.insert("checkins", cv);
        return id;
    }

    /**
     * Marks the row deleted and unsynced (the deletion is still to be sent) and hands it to
     * CheckinRequest.delete, which removes it once the server confirms; else the next sync resends.
     */
    public static void delete(Context context, String id) {
        ContentValues cv = new ContentValues();
        cv.put("deleted", "1");
        cv.put("synced", "0");
        DB.update("checkins", cv, "id = ?", new String[]{id});
        CheckinRequest.delete(context, id);
    }

    public static String getStartOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return format(c.getTime());
    }

    public static String getEndOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        return format(c.getTime());
    }

    private static String format(Date date) {
        return new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US).format(date);
    }

    public interface ScanDoneCallback {
        void scanDone(String scancode, boolean alreadyCheckedIn);

        void scanError(String id, String scancode, String error);
    }
}
