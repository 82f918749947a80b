/*
 * Helpers for moving between related events: one lists them from the local events table, the other
 * makes an event current and opens its first screen. openEventId stores the app id in App.id and
 * in the "app" shared preferences, then sets the Event singleton's id. It next requests appearance
 * data and starts either the event timeline or the splash activity.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.annotation.NonNull;

import com.melvovio.app.loopdcontainer.GetAppearanceUtil;
import com.melvovio.app.loopdcontainer.TelratixEventTimelineActivity;
import com.melvovio.app.loopdcontainer.TelratixSplashActivity;
import com.melvovio.app.utils.database.DB;

import java.util.List;

public class TelratixContainerApp {

    @NonNull
    public static List<TCObject> getEventsForCurrentBrand(String currentEventId, boolean includeCurrent) {
        // %1$s is the escaped event id and %2$s is the table name. The joins first find events
        // with the current event's accessCode, then every event in those events' apps, sorted by
        // start date and then by name.
        String queryFormat = "SELECT resultEvents.* FROM %2$s as currentEvent \n" +
                "JOIN %2$s as eventsWithSameAccessCode ON currentEvent.accessCode = eventsWithSameAccessCode.accessCode\n" +
                "JOIN %2$s as resultEvents ON eventsWithSameAccessCode.appid = resultEvents.appid\n" +
                "WHERE currentEvent.id = %1$s " +
                (includeCurrent ? "" : " AND resultEvents.id != %1$s ") +
                "ORDER BY datefrom ASC, name ASC;";

        String sql = String.format(queryFormat, DatabaseUtils.sqlEscapeString(String.valueOf(currentEventId)), "events");
        return DB.getQueryFromDb(sql);
    }

    public static void openEventId(@NonNull Context context, final String eventid) {

        TCObject event = DB.getFirstObject("events", "id", eventid);
        TCObject app = DB.getFirstObject("app", "id", event.get("appid"));

        // The event list is shown unless initialbrandscreen is exactly "eventdetail", and a
        // missing value also leads to the list.
        boolean showEventList = !(app.get("initialbrandscreen", "").equals("eventdetail"));
        App.id = app.get("id");
        // commit writes synchronously, so the stored app id is saved before the next activity
        // starts.
        SharedPreferenceHelper.getSharedPreferenceEditor(context, "app").putString("id", App.id).commit();
        Event.getInstance().setId(context, eventid);

        if (context != null && app.get("id") != null) {
            GetAppearanceUtil.getAppearance(context, app.get("id"), new GetAppearanceUtil.GetAppearanceCallback());
        }
        if (showEventList) {
            Intent intent = new Intent(context, TelratixEventTimelineActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, TelratixSplashActivity.class);
            // Only the splash screen receives the event id as an extra; the timeline gets no
            // extras.
            intent.putExtra("eventid", eventid);
            context.startActivity(intent);
        }
    }
}
