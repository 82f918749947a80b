package com.melvovio.app.modules.checkin.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.database.DB;

/**
 * Counts the scan codes checked in for the current event (local rows not marked deleted) and
 * sends the number as a local broadcast ACTION_CHECKIN_COUNT with the extra EXTRA_COUNT.
 */
public class GetCheckinCountTask extends AsyncTask<Void, Void, Integer> {

    public static final String ACTION_CHECKIN_COUNT = "checkin_count";

    public static final String EXTRA_COUNT = "count";

    private final Context context;

    public GetCheckinCountTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return DB.getSize("checkins", "eventid = ? AND action = ? AND deleted = ?",
                new String[]{Event.getInstance().getId(), "checkin", "0"}, "scancode");
    }

    @Override
    protected void onPostExecute(Integer count) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_CHECKIN_COUNT).putExtra(EXTRA_COUNT, count));
    }
}
