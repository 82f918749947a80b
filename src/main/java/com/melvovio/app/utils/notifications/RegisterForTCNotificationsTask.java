/*
 * Timer task that registers a push registration id with the backend for one event, retrying on
 * each timer tick until it succeeds or is not needed. Each run reads the event row's
 * registeredforpush flag. When that flag is unset, it posts key, phone, app, device and
 * environment values to activatePushAndroid, and on an "ok" reply it sets the flag, reports
 * onSuccess and cancels itself. A failed reply reports onError and leaves the task scheduled. A
 * null event id or an already set flag reports alreadyRegistered and cancels.
 */
package com.melvovio.app.utils.notifications;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.Nullable;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterForTCNotificationsTask extends TimerTask {

    /**
     * 60000, one minute when read as milliseconds the way java.util.Timer reads periods.
     */
    public static final int PERIOD = 60000;

    private Context context;
    private String regId;
    private String eventId;

    @Nullable
    private RegisterForTCNotificationsCallback callback;

    /**
     * The current event's id is captured once here, so changing the current event later does not
     * retarget this task.
     */
    public RegisterForTCNotificationsTask(Context context, String regId, @Nullable RegisterForTCNotificationsCallback callback) {
        this(context, regId, callback, Event.getInstance().getId());
    }

    public RegisterForTCNotificationsTask(Context context, String regId, @Nullable RegisterForTCNotificationsCallback callback, String eventId) {
        this.context = context;
        this.regId = regId;
        this.callback = callback;
        this.eventId = eventId;
    }

    @Override
    public void run() {

        if (eventId != null) {
            TCObject myEventObject = DB.getFirstObject("events", "id", eventId);
            // A missing flag column defaults to "0", so an event never flagged counts as
            // unregistered.
            if (myEventObject.get("registeredforpush", "0").equals("0")) {

                String environment = "melvovio_demo";

                List<NameValuePair> nvp = new ArrayList<NameValuePair>();
                // The key is the MD5 of "tcadm" concatenated with App.id, so it changes only with
                // the app id.
                nvp.add(new BasicNameValuePair("key", Converter.md5("tcadm" + App.id)));
                nvp.add(new BasicNameValuePair("phoneid", regId));
                nvp.add(new BasicNameValuePair("appid", App.id));
                nvp.add(new BasicNameValuePair("deviceid", User.getDeviceId(context)));
                nvp.add(new BasicNameValuePair("environment", environment));

                String result = Internet.request("activatePushAndroid", nvp, context);
                // Any reply other than "ok", ignoring case, is a failure; the task is not
                // cancelled then, so the next tick posts again.
                if (result.equalsIgnoreCase("ok")) {
                    ContentValues cv = new ContentValues();
                    cv.put("registeredforpush", "1");
                    // The flag is stored before the callback, so a later run or a new task for
                    // this event takes the alreadyRegistered path.
                    DB.update("events", cv, "id = '" + eventId + "'");
                    if (callback != null) callback.onSuccess();
                    // TimerTask.cancel stops future runs only; this run still finishes normally.
                    this.cancel();
                } else {
                    if (callback != null) callback.onError();
                }
            } else {
                if (callback != null) callback.alreadyRegistered();
                this.cancel();
            }
        } else {
            if (callback != null) callback.alreadyRegistered();
            this.cancel();
        }

    }

    public interface RegisterForTCNotificationsCallback {
        void onSuccess();
        void onError();
        void alreadyRegistered();
    }
}
