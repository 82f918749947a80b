/*
 * Keeps one event's alarms in step with its personal programme. Each reschedule first cancels the
 * alarms whose session ids are recorded for that event in shared preferences. It then sets new
 * ones from the database and records the new ids, so the next call can cancel those. Each alarm
 * and its receiver are matched by an action string built from the event and session ids.
 */
package com.melvovio.app.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.melvovio.app.SplashPicker;
import com.melvovio.app.utils.database.DB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Reminders for the sessions of the user's personal programme (table persprog: eventid,
 * sessionid): an alarm REMINDER_LEAD_MS before each future session start posts a notification
 * through ReminderReceiver.
 */
public class PersonalProgramUtil {

    /**
     * Ten minutes: 10 * 60 * 1000 = 600000 ms.
     */
    private static final long REMINDER_LEAD_MS = 10 * 60 * 1000;
    /**
     * This preferences file maps each event id to the set of session ids that currently have an
     * alarm.
     */
    private static final String PREFERENCES = "persprog_reminders";

    /**
     * Cancels the event's reminders that were set before and, unless cancelOnly, sets one for
     * every programme session that has not started yet.
     */
    public void reschedulePersonalProgrammeNotifications(@NonNull Context context, @NonNull String eventid, boolean cancelOnly) {
        Context app = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences pref = app.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (alarmManager == null) {
            return;
        }
        // Cancelling only needs a PendingIntent equal to the one that was set, meaning the same
        // component, action and request code. Extras are not compared, so an empty data intent is
        // enough.
        for (String sessionId : pref.getStringSet(eventid, new HashSet<String>())) {
            alarmManager.cancel(reminderIntent(app, eventid, sessionId, new Intent()));
        }

        // This set stays empty when cancelOnly is set, so the stored set for the event is cleared
        // below.
        Set<String> scheduled = new HashSet<>();
        if (!cancelOnly) {
            // The start converted by Dateparser is read back as UTC in this pattern, giving epoch
            // milliseconds.
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            for (TCObject entry : DB.getListFromDb("persprog", "eventid", eventid)) {
                TCObject session = DB.getFirstObject("sessions", "id", entry.get("sessionid", ""));
                // A session missing from the sessions table, or one without a start time, gets no
                // reminder.
                if (!session.has("id") || !session.has("startdate")) {
                    continue;
                }
                String start = session.get("startdate", false);
                long at;
                try {
                    // Example: a start of 14:00 in the event's zone is converted to UTC and 600000
                    // ms is taken off, so the alarm fires at 13:50 event time. A start that fails
                    // to convert or parse is skipped.
                    at = utc.parse(Dateparser.dateTimeInEventTimezoneToUTC(eventid, start)).getTime() - REMINDER_LEAD_MS;
                } catch (Exception e) {
                    continue;
                }
                // No reminder is set once its time has passed, and that includes sessions starting
                // within the next ten minutes.
                if (at <= System.currentTimeMillis()) {
                    continue;
                }
                Intent data = new Intent()
                        .putExtra("title", session.get("name", ""))
                        .putExtra("body", Dateparser.toTime(app, start) + " " + session.get("location", ""));
                // RTC_WAKEUP wakes the device at this wall-clock time.
                alarmManager.set(AlarmManager.RTC_WAKEUP, at, reminderIntent(app, eventid, session.get("id"), data));
                scheduled.add(session.get("id"));
            }
        }
        // The event's stored set is overwritten with only the sessions scheduled in this run.
        pref.edit().putStringSet(eventid, scheduled).apply();
    }

    private static PendingIntent reminderIntent(Context context, String eventid, String sessionId, Intent data) {
        // All alarms use request code 0 and extras are not compared, so the action is what keeps
        // each event/session pair distinct. Setting the same pair again replaces its alarm.
        Intent intent = new Intent(context, ReminderReceiver.class)
                .setAction("persprog:" + eventid + ":" + sessionId)
                .putExtras(data)
                .putExtra("eventid", eventid)
                .putExtra("sessionid", sessionId);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Posts the reminder; a tap opens the event through SplashPicker.
     */
    public static class ReminderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventid = intent.getStringExtra("eventid");
            Intent open = new Intent(context, SplashPicker.class).putExtra("eventid", eventid);
            // The action's hash is the notification id, so a later reminder for the same session
            // replaces the earlier notification.
            Notifications.showNotification(context, intent.getAction().hashCode(), intent.getStringExtra("title"),
                    intent.getStringExtra("body"), open, context.getApplicationInfo().icon);
        }
    }
}
