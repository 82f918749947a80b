/*
 * Opens `ActionActivity` through the very intent `TapTarget.openMessenger` starts, and checks the
 * messenger pages against the recording `server`. The `BUNDLEID` stored in the "TAPTARGET"
 * preferences picks the settings, which decide whether the pager shows chat, call or both. Work
 * runs on background threads, so the tests either poll with `waitFor` or use `join` on those
 * threads by class name before asserting that something did not happen.
 */
package com.melvovio.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melvovio.initialsetupalcatellucent5265.R;
import com.melvovio.tcanalytics.DB;
import com.melvovio.tcanalytics.TapTarget;
import com.melvovio.tcanalytics.actions.ActionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessengerTest extends AppTestBase {

    /**
     * The bundle expected in server requests when no `BUNDLEID` is stored, as with `open(null)`.
     */
    private static final String BUNDLE = "com.melvovio.initialsetupalcatellucent5265";

    @Test
    public void tapTargetOpensChatAndCallPages() throws Exception {
        Activity a = open(null);
        ListView list = a.findViewById(android.R.id.list);
        // The pages are filled asynchronously, so the test waits until both the chat list adapter
        // and the call button exist.
        waitFor(() -> list.getAdapter() != null && a.findViewById(R.id.call) != null);
        assertEquals(2, pager(a).getAdapter().getCount());
        assertEquals(2, a.getActionBar().getTabCount());
        String device = DB.getDeviceId(a);

        EditText text = a.findViewById(R.id.message);
        a.findViewById(R.id.send).performClick();
        join("SendMessage");
        assertEquals(0, server.recorded("message").size());
        text.setText("Where is hall B?");
        a.findViewById(R.id.send).performClick();
        // A sent message appears as one list row and clears the input.
        waitFor(() -> list.getAdapter().getCount() == 1 && text.length() == 0);
        // A reply pushed by the server to this device becomes the second row.
        server.sendToDevice(BUNDLE, device, "Next to the entrance");
        waitFor(() -> list.getAdapter().getCount() == 2);
        JsonObject mine = server.table("chat").get(0).getAsJsonObject();
        assertEquals(device, mine.get("from_userid").getAsString());
        assertEquals("Where is hall B?", mine.get("message").getAsString());

        a.findViewById(R.id.call).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Tapping call starts the dialer with the number from the server instead of placing a
        // call.
        assertEquals("tel:+3225550100", dial.getDataString());
        a.findViewById(R.id.callback).performClick();
        waitFor(() -> server.recorded("callback").size() == 1);
        assertEquals(device, server.recorded("callback").get(0).get("deviceid"));
        assertEquals(BUNDLE, server.recorded("callback").get(0).get("bundle"));
    }

    @Test
    public void settingsChoosePagesAndFailedRequestLeavesPagerEmpty() throws Exception {
        // "chatonly" settings give one page, no call button and no action bar tabs. "callonly"
        // gives one page, a visible call button and a hidden callback button.
        Activity chat = open("com.melvovio.chatonly");
        waitFor(() -> pager(chat).getAdapter() != null && chat.findViewById(android.R.id.list) != null);
        assertEquals(1, pager(chat).getAdapter().getCount());
        assertNull(chat.findViewById(R.id.call));
        assertEquals(0, chat.getActionBar().getTabCount());

        Activity call = open("com.melvovio.callonly");
        waitFor(() -> pager(call).getAdapter() != null && call.findViewById(R.id.call) != null);
        assertEquals(1, pager(call).getAdapter().getCount());
        assertNull(call.findViewById(android.R.id.list));
        assertEquals(View.VISIBLE, call.findViewById(R.id.call).getVisibility());
        assertEquals(View.GONE, call.findViewById(R.id.callback).getVisibility());

        // An unknown bundle makes the settings request fail. Joining `SettingsThread` and idling
        // the main looper lets any posted UI update run before the pager is asserted to have no
        // adapter.
        Activity failed = open("com.melvovio.unknown");
        join("SettingsThread");
        ShadowLooper.idleMainLooper();
        assertNull(pager(failed).getAdapter());
    }

    @Test
    public void repeatedTapWhileCallRequestRunsDialsOnce() throws Exception {
        Activity a = open(null);
        waitFor(() -> a.findViewById(R.id.call) != null);
        a.findViewById(R.id.call).performClick();
        a.findViewById(R.id.call).performClick();
        join("GetCallThread");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        shadowOf(a).getNextStartedActivity();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(1, server.recorded("call").size());
        a.findViewById(R.id.call).performClick();
        waitFor(() -> server.recorded("call").size() == 2);
    }

    @Test
    public void rotationKeepsTheMessengerIds() throws Exception {
        // `recreate()` simulates rotation; the callback must still report the original bundle
        // afterwards.
        ActivityController<ActionActivity> c = Robolectric.buildActivity(ActionActivity.class, messengerIntent(null)).setup();
        waitFor(() -> c.get().findViewById(R.id.call) != null);
        Activity a = c.recreate().get();
        waitFor(() -> pager(a).getAdapter() != null && a.findViewById(R.id.callback) != null);
        a.findViewById(R.id.callback).performClick();
        waitFor(() -> server.recorded("callback").size() == 1);
        assertEquals(BUNDLE, server.recorded("callback").get(0).get("bundle"));
    }

    private static Activity open(String bundle) {
        return Robolectric.buildActivity(ActionActivity.class, messengerIntent(bundle)).setup().get();
    }

    private static Intent messengerIntent(String bundle) {
        // A throwaway host activity is needed so `openMessenger` can start the intent; under
        // Robolectric `getNextStartedActivity` returns that intent without launching it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (bundle != null) host.getSharedPreferences("TAPTARGET", 0).edit().putString("BUNDLEID", bundle).commit();
        TapTarget.openMessenger(host);
        return shadowOf(host).getNextStartedActivity();
    }

    private static ViewPager pager(Activity a) {
        return a.findViewById(R.id.viewpager);
    }

    /**
     * Waits up to 10 s for each live thread whose class simple name matches. If no such thread is
     * running, it returns at once.
     */
    private static void join(String threadClass) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getSimpleName().equals(threadClass)) t.join(10000);
        }
    }
}
