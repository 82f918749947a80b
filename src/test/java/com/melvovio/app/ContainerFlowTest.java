/*
 * Walks the container's activity chain against the test server. Access codes lead to a brand
 * timeline or an event splash, event loads fill the database and list launchers, and deep links
 * and notification-style intents route through SplashPicker. The helpers build each activity with
 * Robolectric and read the intent it started. next waits on the main looper for starts that follow
 * a server answer, while direct getNextStartedActivity calls cover starts that already happened
 * during setup or a click. Rows, preferences and alarms written by one step are read by later
 * steps of the same test, so statement order matters.
 */
package com.melvovio.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.melvovio.app.loopdcontainer.TelratixAccessCodeActivity;
import com.melvovio.app.loopdcontainer.TelratixEventTimelineActivity;
import com.melvovio.app.loopdcontainer.TelratixSplashActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.notifications.NotificationFragment;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.initialsetupalcatellucent5265.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContainerFlowTest extends AppTestBase {

    /**
     * Peeks so the intent stays queued until the wait ends, then takes it. A start that never
     * comes fails after waitFor's ten seconds.
     */
    private static Intent next(Activity a) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static String target(Intent i) {
        return i.getComponent().getClassName();
    }

    /**
     * Waiting for an adapter lets the load that fills the list finish before items are counted.
     */
    private static ListView list(Activity a) throws Exception {
        ListView list = a.findViewById(R.id.container_list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Builds a fresh access-code screen, types the code and presses submit. The outcome arrives
     * later, so callers wait through next or on a toast.
     */
    private static TelratixAccessCodeActivity submit(String code) {
        TelratixAccessCodeActivity a = Robolectric.buildActivity(TelratixAccessCodeActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.accesscode_input)).setText(code);
        a.findViewById(R.id.accesscode_submit).performClick();
        return a;
    }

    private static Intent enterCode(String code) throws Exception {
        return next(submit(code));
    }

    private static TelratixSplashActivity load(Intent i) {
        return Robolectric.buildActivity(TelratixSplashActivity.class, i).setup().get();
    }

    /**
     * Stores user id u1 only in the preferences scoped to event 101, which the tests do before
     * loading or tapping into that event.
     */
    private static void loggedInFor101() {
        UserModule.getEventUserModulePreferences(RuntimeEnvironment.getApplication(), "101").edit().putString("userid", "u1").commit();
    }

    @Test
    public void accessCodeOpensBrandTimelineOrEventSplash() throws Exception {
        // The code summit opens the timeline, which lists the events Summit Day 1 and Summit Day 2
        // in that order.
        Intent timeline = enterCode("summit");
        assertEquals(TelratixEventTimelineActivity.class.getName(), target(timeline));
        TelratixEventTimelineActivity t = Robolectric.buildActivity(TelratixEventTimelineActivity.class, timeline).setup().get();
        ListView list = list(t);
        assertEquals(2, list.getCount());
        assertEquals("Summit Day 1", list.getItemAtPosition(0).toString());
        assertEquals("Summit Day 2", list.getItemAtPosition(1).toString());
        // Tapping the second row opens the splash for its event, id 102. The start is immediate,
        // so no wait is needed.
        shadowOf(list).performItemClick(1);
        Intent tapped = shadowOf(t).getNextStartedActivity();
        assertEquals(TelratixSplashActivity.class.getName(), target(tapped));
        assertEquals("102", tapped.getStringExtra("eventid"));

        // The code expo leads straight to the splash of event 201 and skips the timeline.
        Intent splash = enterCode("expo");
        assertEquals(TelratixSplashActivity.class.getName(), target(splash));
        assertEquals("201", splash.getStringExtra("eventid"));

        // An unknown code shows a toast and starts nothing. The toast is awaited because the
        // answer comes back asynchronously.
        TelratixAccessCodeActivity unknown = submit("nope");
        waitFor(() -> "Unknown access code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void eventLoadStoresEventSyncsAndListsLaunchersOrForwards() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        loggedInFor101();
        TelratixSplashActivity s = load(new Intent().putExtra("eventid", "101"));
        // After the load, the list holds a single launcher, Check-in.
        ListView list = list(s);
        assertEquals(1, list.getCount());
        assertEquals("Check-in", list.getItemAtPosition(0));
        // The one event load fills many tables: two sessions, three registrants, poll 501 with two
        // participants, a subscribed feed topic, a personal-programme session, appearance colours
        // and localized texts.
        assertEquals(2, DB.getSize("sessions", "eventid", "101"));
        assertEquals(3, DB.getSize("registrant", "eventid", "101"));
        assertEquals("Was the keynote useful?", DB.getFirstObject("votingpolls", "id", "501").get("title"));
        assertEquals(2, DB.getSize("participants", "votingpollid", "501"));
        assertEquals("feed-101", DB.getFirstObject("Topics", "eventid", "101").get("PubNubChannelID"));
        assertEquals("1", DB.getFirstObject("Topics", "eventid", "101").get("Subscribed"));
        assertEquals("1001", DB.getFirstObject("persprog", "eventid", "101").get("sessionid"));
        // Exactly one alarm is scheduled during the load.
        assertEquals(1, shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertEquals("#1565C0", DB.getFirstObject("appearance", "appid", "1").get("topTabBackgroundcolor"));
        // Localization returns the texts stored by the load, and the activity title becomes the
        // event's name.
        assertEquals("Send rating", Localization.getStringByName(ctx, "rating_button_submit"));
        assertEquals("Open event", Localization.getStringByName(ctx, "accesscode_button_submit"));
        assertEquals("Summit Day 1", s.getTitle().toString());

        // Clicking the launcher opens FragmentActivityHost with the check-in search screen in
        // clazz and the launcher id as an extra.
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(s).getNextStartedActivity();
        assertEquals(FragmentActivityHost.class.getName(), target(opened));
        assertEquals(Navigation.CHECKIN_SEARCH_REGISTRANT, opened.getStringExtra("clazz"));
        assertEquals("11", opened.getStringExtra("launcherid"));

        // With a forwardIntent, the splash loads the event, starts the forwarded intent and
        // finishes instead of listing launchers. persprog still holds one row for 101, so loading
        // twice adds no duplicate.
        Intent forward = new Intent(ctx, TelratixAccessCodeActivity.class);
        TelratixSplashActivity f = load(new Intent().putExtra("eventid", "101").putExtra("forwardIntent", forward));
        assertEquals(TelratixAccessCodeActivity.class.getName(), target(next(f)));
        assertTrue(f.isFinishing());
        assertEquals(1, DB.getSize("persprog", "eventid", "101"));

        // Event 102 lists two launchers, Badges before Check-in.
        list = list(load(new Intent().putExtra("eventid", "102")));
        assertEquals("Badges", list.getItemAtPosition(0));
        assertEquals("Check-in", list.getItemAtPosition(1));
    }

    @Test
    public void deepLinksOpenAccessCodeOrLauncher() throws Exception {
        // An AccessCode link opens the access-code screen with the code lower-cased. That screen
        // submits the code without a click, so summit again yields the timeline.
        SplashPicker code = Robolectric.buildActivity(SplashPicker.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("loopdevents://AccessCode:SUMMIT"))).setup().get();
        Intent i = shadowOf(code).getNextStartedActivity();
        assertEquals(TelratixAccessCodeActivity.class.getName(), target(i));
        assertEquals("summit", i.getStringExtra("accessCode"));
        assertEquals(TelratixEventTimelineActivity.class.getName(), target(next(
                Robolectric.buildActivity(TelratixAccessCodeActivity.class, i).setup().get())));
        // Loading event 101 first puts launcher 11 in the database before the launcherId link
        // below is resolved.
        list(load(new Intent().putExtra("eventid", "101")));

        SplashPicker launcher = Robolectric.buildActivity(SplashPicker.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("loopdevents://launcherId:11/checkedin"))).setup().get();
        i = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Navigation.CHECKIN_SEARCH_REGISTRANT, i.getStringExtra("clazz"));
        assertEquals("11", i.getStringExtra("launcherid"));
        assertEquals("Check-in", i.getStringExtra("title"));

        // Links to launcher 12, which event 101's load did not list, fall back to the access-code
        // screen, both plain and with a detail id.
        for (String link : new String[]{"loopdevents://launcherId:12/news", "loopdevents://launcherId:12/detailId:5"}) {
            SplashPicker unknown = Robolectric.buildActivity(SplashPicker.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
            assertEquals(TelratixAccessCodeActivity.class.getName(), target(shadowOf(unknown).getNextStartedActivity()));
        }
    }

    @Test
    public void notificationTapLoadsEventWhenLoggedInAndClosesWithoutEventId() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        loggedInFor101();
        Intent forward = new Intent(ctx, TelratixAccessCodeActivity.class);
        // An eventid extra with no link data makes SplashPicker open NotificationFragment inside
        // FragmentActivityHost.
        SplashPicker tap = Robolectric.buildActivity(SplashPicker.class,
                new Intent().putExtra("eventid", "101").putExtra("forwardIntent", forward)).setup().get();
        Intent host = shadowOf(tap).getNextStartedActivity();
        assertEquals(NotificationFragment.class.getName(), host.getStringExtra("clazz"));
        // Because the user is logged in for 101, the host starts the splash for 101, passes
        // forwardIntent on, and finishes.
        FragmentActivityHost h = Robolectric.buildActivity(FragmentActivityHost.class, host).setup().get();
        Intent load = shadowOf(h).getNextStartedActivity();
        assertEquals(TelratixSplashActivity.class.getName(), target(load));
        assertEquals("101", load.getStringExtra("eventid"));
        assertEquals(TelratixAccessCodeActivity.class.getName(), target(load.getParcelableExtra("forwardIntent")));
        assertTrue(h.isFinishing());

        // With an empty eventid, the host finishes without starting anything.
        tap = Robolectric.buildActivity(SplashPicker.class, new Intent().putExtra("eventid", "")).setup().get();
        FragmentActivityHost empty = Robolectric.buildActivity(FragmentActivityHost.class,
                shadowOf(tap).getNextStartedActivity()).setup().get();
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertTrue(empty.isFinishing());

        // A restart keeps the app of the event last opened (expo, app 2) and so its login.
        enterCode("expo");
        // The login is stored for event 201 after expo was opened, and App.onCreate is then called
        // again.
        UserModule.getEventUserModulePreferences(ctx, "201").edit().putString("userid", "u9").commit();
        ((App) ctx).onCreate();
        tap = Robolectric.buildActivity(SplashPicker.class, new Intent().putExtra("eventid", "201")).setup().get();
        h = Robolectric.buildActivity(FragmentActivityHost.class, shadowOf(tap).getNextStartedActivity()).setup().get();
        // The host still starts the load for 201, so the login was found after the restart.
        assertEquals("201", shadowOf(h).getNextStartedActivity().getStringExtra("eventid"));
    }
}
