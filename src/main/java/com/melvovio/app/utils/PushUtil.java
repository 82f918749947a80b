package com.melvovio.app.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.notifications.RegisterForTCNotificationsTask;

import java.util.Timer;

/**
 * Registers the stored push token (table pushtoken, column token) for the current event.
 */
public class PushUtil {

    private static final Timer timer = new Timer("push-registration", true);
    private static RegisterForTCNotificationsTask current;

    /**
     * Runs RegisterForTCNotificationsTask now and then every PERIOD until it succeeds, replacing
     * the registration of a previous event. Nothing happens without a stored token. appid is the
     * app the event belongs to; the task sends App.id.
     */
    public static synchronized void registerEventForPush(@NonNull Context context, String appid, String eventid) {
        String token = DB.getFirstObject("pushtoken").get("token", false);
        if (StringUtil.isNullOREmpty(token) || StringUtil.isNullOREmpty(eventid)) {
            return;
        }
        if (current != null) {
            current.cancel();
        }
        current = new RegisterForTCNotificationsTask(context.getApplicationContext(), token, null, eventid);
        timer.schedule(current, 0, RegisterForTCNotificationsTask.PERIOD);
    }
}
