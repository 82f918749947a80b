/*
 * Robolectric tests that drive `Event.setId` and `RegisterForTCNotificationsTask` against rows
 * inserted straight into the app database, using the recording `server` and the `waitFor` polling
 * inherited from `AppTestBase`. The first test checks the push registration request, the
 * `registeredforpush` flag, and the Mixpanel super properties and identity. The second checks the
 * three cases that must not register and must not change an anonymous Mixpanel identity.
 */
package com.melvovio.app;

import android.app.Application;
import android.content.ContentValues;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.notifications.RegisterForTCNotificationsTask;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.initialsetupalcatellucent5265.R;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventPushTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Obtained with the same token resource the app uses, so the assertions read the super
     * properties and distinct ids that the app code set.
     */
    private final MixpanelAPI mixpanel = MixpanelAPI.getInstance(app, app.getString(R.string.mixpanel_token));

    /**
     * `kv` alternates column names and values, so ("events", "id", "101", "registeredforpush",
     * "1") writes two columns into one row. An odd-length `kv` throws at `kv[i + 1]`.
     */
    private static void insert(String table, String... kv) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) cv.put(kv[i], kv[i + 1]);
        DB.insert(table, cv);
    }

    @Test
    public void setIdRegistersStoredTokenForEventAndSetsMixpanelPropertiesAndIdentity() throws Exception {
        // The stored token is expected back as the request's `phoneid`.
        insert("pushtoken", "token", "tok-1");
        insert("events", "id", "101");
        UserModule.getAppUserModulePreferences(app).edit().putString("userid", "u1").commit();
        Event.getInstance().setId(app, "101");
        // Registration finishes off the test thread, so the test polls until the event row is
        // flagged "1" before it reads the recorded request.
        waitFor(() -> "1".equals(DB.getFirstObject("events", "id", "101").get("registeredforpush", false)));
        Map<String, String> push = server.recorded("push").get(0);
        // The four fields are joined into one string so a single assertion shows every mismatch.
        // The app id is expected to be "1".
        assertEquals("tok-1 1 101 " + User.getDeviceId(app), push.get("phoneid") + " " + push.get("appid") + " "
                + push.get("eventid") + " " + push.get("deviceid"));
        assertEquals("{\"appId\":\"1\",\"eventId\":\"101\"}", mixpanel.getSuperProperties().toString());
        assertEquals("u1 u1", mixpanel.getDistinctId() + " " + mixpanel.getPeople().getDistinctId());
    }

    @Test
    public void flaggedEventNoEventAndRejectedKeyAreNotRegisteredAndAnonymousUserKeepsIdentity() {
        // No `userid` is stored in this test, so `setId` must set `eventId` yet leave the
        // anonymous identity as it was.
        String identity = mixpanel.getDistinctId();
        Event.getInstance().setId(app, "102");
        assertEquals("102", mixpanel.getSuperProperties().optString("eventId"));
        assertEquals(identity, mixpanel.getDistinctId());

        StringBuilder calls = new StringBuilder();
        RegisterForTCNotificationsTask.RegisterForTCNotificationsCallback callback = new RegisterForTCNotificationsTask.RegisterForTCNotificationsCallback() {
            public void onSuccess() { calls.append("ok "); }
            public void onError() { calls.append("error "); }
            public void alreadyRegistered() { calls.append("already "); }
        };
        // Event 101 is already flagged, while 102 has no `registeredforpush` value.
        insert("events", "id", "101", "registeredforpush", "1");
        insert("events", "id", "102");
        // `run()` is called directly, so each callback fires before the next line. A flagged event
        // and a null event id both give `alreadyRegistered`, and event 102 with `App.id` set to
        // "9" gives `onError`.
        new RegisterForTCNotificationsTask(app, "tok-1", callback, "101").run();
        new RegisterForTCNotificationsTask(app, "tok-1", callback, null).run();
        App.id = "9";
        new RegisterForTCNotificationsTask(app, "tok-1", callback, "102").run();
        assertEquals("already already error ", calls.toString());
        // None of the three runs may send a push request or flag event 102.
        assertTrue(server.recorded("push").isEmpty());
        assertNull(DB.getFirstObject("events", "id", "102").get("registeredforpush", false));
    }
}
