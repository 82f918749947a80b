/*
 * Robolectric UI tests of the check-in module, run against the test server. open() loads an
 * event's splash screen, clicks its first launcher and hosts the intent that click starts in a
 * FragmentActivityHost. It then keeps that host and its CheckInSearchRegistrant in fields for the
 * other helpers. menu, tap, manual and count act on those fields, so they need open() first. Each
 * test drives search, the code-entry and confirm dialogs, menu actions, lists, the attendee detail
 * and syncing, online and offline. Outcomes are checked through toasts, the count text, local
 * checkins rows and the server's checkins table.
 */
package com.melvovio.app.modules.checkin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.AppTestBase;
import com.melvovio.app.FragmentActivityHost;
import com.melvovio.app.loopdcontainer.TelratixSplashActivity;
import com.melvovio.app.modules.checkin.util.CheckinRequest;
import com.melvovio.app.modules.checkin.util.CheckinUtil;
import com.melvovio.app.modules.checkin.util.GetCheckinCountTask;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.SharedPreferenceHelper;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.initialsetupalcatellucent5265.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest extends AppTestBase {

    /**
     * Both set by open() and replaced when a test navigates to another check-in screen.
     */
    private FragmentActivityHost host;
    private CheckInSearchRegistrant screen;

    /**
     * Launchers load asynchronously, so this waits until the list has an adapter with at least one
     * row before handing back the splash.
     */
    private TelratixSplashActivity load(String eventid) throws Exception {
        TelratixSplashActivity splash = Robolectric.buildActivity(TelratixSplashActivity.class,
                new Intent().putExtra("eventid", eventid)).setup().get();
        ListView launchers = splash.findViewById(R.id.container_list);
        waitFor(() -> launchers.getAdapter() != null && launchers.getCount() > 0);
        return splash;
    }

    /** Event load, then the event's check-in launcher, hosted as Navigation.open starts it. */
    private void open(String eventid) throws Exception {
        TelratixSplashActivity splash = load(eventid);
        // Clicking the first launcher makes the splash start the check-in screen's intent, which
        // the shadow records for start().
        shadowOf((ListView) splash.findViewById(R.id.container_list)).performItemClick(0);
        Event.getInstance().clear(); // as after a fresh start: the screen takes its event from its intent
        host = start(splash);
        screen = (CheckInSearchRegistrant) fragment(host);
    }

    /**
     * Builds a host from the intent that from last started, so it must follow an action that
     * starts an activity.
     */
    private static FragmentActivityHost start(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(FragmentActivityHost.class, next).setup().get();
    }

    private static android.support.v4.app.Fragment fragment(FragmentActivityHost h) {
        return h.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Opens one of the three lists from the check-in screen's menu. */
    private CheckedInRegistrantsListFragment openList(String title) throws Exception {
        // The chosen entry starts a new host with the list fragment. The wait on "get_list" lets
        // its rows load before the caller counts them.
        menu(title);
        FragmentActivityHost h = start(host);
        CheckedInRegistrantsListFragment f = (CheckedInRegistrantsListFragment) fragment(h);
        waitFor(() -> !BackgroundTaskUtil.isOperationGoingOn("get_list"));
        return f;
    }

    private void menu(String title) {
        Menu m = shadowOf(host).getOptionsMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem item = m.getItem(i);
            // The item goes to the check-in fragment's own handler, because the menu entries are
            // handled there. A title not in the menu fails the test.
            if (title.contentEquals(item.getTitle())) {
                screen.onOptionsItemSelected(item);
                return;
            }
        }
        fail("no menu entry " + title);
    }

    private ListView list(CheckInSearchRegistrant f) {
        return (ListView) f.view.findViewById(android.R.id.list);
    }

    /** Answers the check-in/out question and waits for the outcome's message. */
    private String answer(int button) throws Exception {
        // Clearing the old toast makes the wait below see only the message caused by this answer.
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /**
     * Types the code into the entry dialog (its field has the id email) and confirms it, which
     * brings up the check-in/out question that answer() handles.
     */
    private String manual(String code, int button) throws Exception {
        menu("Enter code");
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.email)).setText(code);
        input.findViewById(R.id.ok).performClick();
        return answer(button);
    }

    private String tap(String search, int button) throws Exception {
        screen.searchView.setQuery(search, true);
        // The tap is made only once the search has narrowed the list to exactly one row, so it
        // hits the searched registrant.
        waitFor(() -> list(screen).getCount() == 1);
        shadowOf(list(screen)).performItemClick(0);
        return answer(button);
    }

    private String count() throws Exception {
        // Idling the looper applies pending count updates before the text is read.
        ShadowLooper.idleMainLooper();
        return ((TextView) screen.view.findViewById(R.id.checkin_count)).getText().toString();
    }

    @Test
    public void searchTapManualCountAndRefreshSync() throws Exception {
        open("101");
        // Before any search, the list shows no registrants.
        assertEquals(0, list(screen).getCount());
        assertEquals("Checked in", tap("Ann", DialogInterface.BUTTON_POSITIVE));
        assertEquals("SC1001", server.table("checkins").get(0).getAsJsonObject().get("scancode").getAsString());
        // The count updates asynchronously after the check-in, so it is polled.
        waitFor(() -> count().equals("Checked in: 1"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = cm.getActiveNetworkInfo();
        // With no active network, the manual check-in still reports success and raises the count
        // to 2. The server stays at one row, so the check-in is kept locally.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Checked in", manual("SC1002", DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> count().equals("Checked in: 2"));
        assertEquals(1, server.table("checkins").size());

        shadowOf(cm).setActiveNetworkInfo(on);
        // Removing r3 locally lets the sync below show that it also reloads registrants: the event
        // is back to 3.
        DB.remove("registrant", "id", "r3");
        ShadowToast.reset();
        menu("Sync for offline use");
        waitFor(() -> "Synced".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, server.table("checkins").size());
        // The upload has cleared every local row marked unsynced and sent the offline check-in,
        // making two server rows.
        assertEquals("0", String.valueOf(DB.getSize("checkins", "synced", "0")));
        assertEquals(3, DB.getSize("registrant", "eventid", "101"));
        assertFalse(SharedPreferenceHelper.OfflineRegistrants.getLastSyncTime(host).isEmpty());
    }

    @Test
    public void listsOnlineWithSearchAndRowOpensAttendee() throws Exception {
        open("101");
        tap("Ann", DialogInterface.BUTTON_POSITIVE);
        manual("SC1002", DialogInterface.BUTTON_POSITIVE);
        // Trace: Ann in, SC1002 in, then SC1002 out leaves three local rows, and listing them
        // online must not add more.
        assertEquals("Checked out", manual("SC1002", DialogInterface.BUTTON_NEGATIVE));

        CheckedInRegistrantsListFragment in = openList("Checked in");
        assertEquals(2, list(in).getCount());
        assertEquals(3, DB.getSize("checkins"));
        ((EditText) in.view.findViewById(R.id.search_bar)).setText("Bart");
        // The search bar filters as it is typed: "Bart" leaves only Bart Janssens, the registrant
        // behind SC1002.
        assertEquals("Bart Janssens", ((TCListObject) list(in).getItemAtPosition(0)).getText());
        assertEquals(1, list(in).getCount());
        assertEquals("Bart Janssens", ((TCListObject) list(openList("Checked out")).getItemAtPosition(0)).getText());
        // "Currently in" shows only Ann, since Bart checked in and then out.
        CheckedInRegistrantsListFragment current = openList("Currently in");
        assertEquals(1, list(current).getCount());

        shadowOf(list(current)).performItemClick(0);
        Intent detail = shadowOf(current.getActivity()).getNextStartedActivity();
        assertEquals(Navigation.CHECKIN_ATTENDEE_DETAIL, detail.getStringExtra("clazz"));
        // A row click opens the attendee detail through Navigation, passing the attendee id and
        // full name.
        assertEquals("1", detail.getStringExtra("attendeeid"));
        assertEquals("Ann Peeters", detail.getStringExtra("title"));
    }

    @Test
    public void attendeeHistoryAndSwipeDeletesOnServer() throws Exception {
        open("101");
        tap("Ann", DialogInterface.BUTTON_POSITIVE);
        tap("Ann", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, server.table("checkins").size());
        Navigation.open(host, new Intent().putExtra("attendeeid", "1"), Navigation.CHECKIN_ATTENDEE_DETAIL, "Ann");
        FragmentActivityHost h = start(host);
        CheckinAttendeeDetail detail = (CheckinAttendeeDetail) fragment(h);
        assertEquals("Ann Peeters", ((TextView) h.findViewById(R.id.name)).getText().toString());
        // The sub line joins the attendee's function and company.
        assertEquals("CTO, Acme", ((TextView) h.findViewById(R.id.sub)).getText().toString());
        ListView history = detail.getListView();
        assertEquals(2, history.getCount());
        // History is listed newest first, so the later checkout comes before the check-in.
        assertTrue(((TCListObject) history.getItemAtPosition(0)).getSub1().startsWith("Checked out"));

        float y = history.getChildAt(0).getHeight() / 2f;
        // The swipe starts at x=10, moves through 300 to the full width and ends there. Idling one
        // second lets the removal run before the row count drops to 1.
        history.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        history.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 300, y, 0));
        history.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, history.getWidth(), y, 0));
        history.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, history.getWidth(), y, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, history.getCount());
        // The deletion reaches the server and the local table, leaving only the check-in row on
        // both.
        waitFor(() -> server.table("checkins").size() == 1 && DB.getSize("checkins", "action", "checkout") == 0);
        assertEquals("checkin", server.table("checkins").get(0).getAsJsonObject().get("action").getAsString());

        // Covering the detail with another fragment and popping back makes it rebuild its list.
        // The count stays at 1 because the deletion was stored.
        h.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new android.support.v4.app.Fragment()).addToBackStack(null).commit();
        h.getSupportFragmentManager().executePendingTransactions();
        h.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(1, detail.getListView().getCount());
    }

    @Test
    public void requestCheckinCallbacksCheckoutAllAndSync() throws Exception {
        // Only the splash is loaded, so the event's data is present without any check-in screen.
        Context c = load("101").getApplicationContext();
        CheckinUtil util = new CheckinUtil(c, "event", "101");
        List<String> done = new ArrayList<>();
        CheckinUtil.ScanDoneCallback callback = new CheckinUtil.ScanDoneCallback() {
            public void scanDone(String scancode, boolean already) {
                done.add(scancode + " " + already);
            }

            public void scanError(String id, String scancode, String error) {
                done.add(scancode + " " + error);
            }
        };
        // Each request waits for one more callback before the next one, so the outcomes are
        // recorded in order.
        for (String code : new String[]{"SC1001", "SC1001", "NOPE"}) {
            int before = done.size();
            CheckinRequest.checkin(c, util.insertCheckInToDB(code), callback);
            waitFor(() -> done.size() > before);
        }
        // The second SC1001 is reported as already checked in. NOPE gets the server's error text,
        // and its local row is removed.
        assertEquals("[SC1001 false, SC1001 true, NOPE Unknown scan code NOPE]", done.toString());
        assertEquals(0, DB.getSize("checkins", "scancode", "NOPE"));

        String out = util.createCheckout("SC1001");
        CheckinRequest.checkoutAllAttendees(c, "event", "101");
        // The checkout reaches the server as its second row, and the local row is marked synced.
        // Both are asserted right after the call returns, without polling.
        assertEquals("1", DB.getFirstObject("checkins", "id", out).get("synced"));
        assertEquals("checkout", server.table("checkins").get(1).getAsJsonObject().get("action").getAsString());

        String two = util.insertCheckInToDB("SC1002"), gone = util.insertCheckInToDB("SC1003");
        ContentValues deleted = new ContentValues();
        deleted.put("deleted", "1");
        // SC1003 is flagged deleted before the sync, while SC1002 is left unsynced.
        DB.update("checkins", deleted, "id = ?", new String[]{gone});
        List<Integer> counts = new ArrayList<>();
        LocalBroadcastManager.getInstance(c).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                counts.add(intent.getIntExtra(GetCheckinCountTask.EXTRA_COUNT, 0));
            }
        }, new IntentFilter(GetCheckinCountTask.ACTION_CHECKIN_COUNT));
        CheckinRequest.sync(c, false);
        // The sync broadcasts a count, and it is polled until a count of 2 arrives. It also
        // removes the flagged row locally; an absent row gives an object without an id.
        waitFor(() -> counts.contains(2) && !DB.getFirstObject("checkins", "id", gone).has("id"));
        assertEquals("1", DB.getFirstObject("checkins", "id", two).get("synced"));
        // The server goes from two rows to three: SC1002 is uploaded and the deleted SC1003 is
        // not.
        assertEquals(3, server.table("checkins").size());
    }

    /**
     * Drives the screen's check-in or checkout directly and returns the result code it writes into
     * the TCObject.
     */
    private String checkIn(boolean in, String parent, String code) {
        TCObject ts = new TCObject();
        ts.vars.put("scancode", code);
        if (in) screen.performCheckInOperation("session", parent, ts);
        else screen.performCheckOutOperation("session", parent, ts);
        return ts.vars.get("result");
    }

    @Test
    public void sessionRestrictionOfflineAccessAndLastCheckinPercentage() throws Exception {
        open("101");
        // The session id in the extra makes the new screen check people into session 1002 instead
        // of the event.
        Navigation.open(host, new Intent().putExtra(CheckedInRegistrantsListFragment.INTENT_EXTRA_SESSION_ID, "1002"), Navigation.CHECKIN_SEARCH_REGISTRANT, "Workshop");
        host = start(host);
        screen = (CheckInSearchRegistrant) fragment(host);
        assertEquals("RESULT_INVALID_REGISTRANT", checkIn(true, "1002", "NOPE"));
        SharedPreferenceHelper.OfflineCheckIn.setOfflineMode(host, "101", true);
        // Offline, SC1002 is refused for session 1002 while SC1001 gets in, and nothing reaches
        // the server.
        assertEquals("RESULT_ACCESS_DENIED", checkIn(true, "1002", "SC1002"));
        assertEquals("RESULT_CHECK_IN_SUCCESS", checkIn(true, "1002", "SC1001"));
        assertEquals(0, server.table("checkins").size());
        SharedPreferenceHelper.OfflineCheckIn.setOfflineMode(host, "101", false);
        // Back online, the same SC1002 is checked in by the server, which receives the session id
        // as parentid.
        assertEquals("Checked in", manual("SC1002", DialogInterface.BUTTON_POSITIVE));
        assertEquals("1002", server.table("checkins").get(0).getAsJsonObject().get("parentid").getAsString());

        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        ContentValues session = new ContentValues();
        // The session runs from 10 minutes ago for 60 minutes, so about 17% of it has passed. A
        // 50% limit still allows check-in, but a 10% limit refuses it.
        session.put("startdate", f.format(new java.util.Date(now - 600000)));
        session.put("enddate", f.format(new java.util.Date(now + 3000000)));
        DB.update("sessions", session, "id = ?", new String[]{"1001"});
        ContentValues settings = new ContentValues();
        settings.put("sessionlastallowedcheckinpercentage", "50");
        DB.update("checkinsettings", settings, "eventid = ?", new String[]{"101"});
        assertEquals("RESULT_CHECK_IN_SUCCESS", checkIn(true, "1001", "SC1003"));
        settings.put("sessionlastallowedcheckinpercentage", "10");
        DB.update("checkinsettings", settings, "eventid = ?", new String[]{"101"});
        assertEquals("RESULT_LAST_CHECKIN_PERCENTAGE_PASSED", checkIn(true, "1001", "SC1003"));
        // The percentage limit applies only to check-ins; checking out still succeeds.
        assertEquals("RESULT_CHECK_OUT_SUCCESS", checkIn(false, "1001", "SC1003"));
    }

    @Test
    public void onlineSearchEmptySearchAndEventRestriction() throws Exception {
        open("102");
        // An empty submitted query lists nothing.
        screen.searchView.setQuery("", true);
        assertEquals(0, list(screen).getCount());
        screen.searchView.setQuery("zzz", true);
        // The online search shows a progress dialog, so the test waits for it to close before
        // reading the empty result.
        waitFor(() -> !screen.loading.isShowing());
        assertEquals(0, list(screen).getCount());
        // For event 102, an unknown code gives "Unknown registrant", not the server error text
        // shown for event 101.
        assertEquals("Unknown registrant", manual("NOPE", DialogInterface.BUTTON_POSITIVE));
        assertEquals("Checked in", tap("Acme", DialogInterface.BUTTON_POSITIVE));
        assertEquals("SC2001", server.table("checkins").get(0).getAsJsonObject().get("scancode").getAsString());
        // Clearing the query empties the list even without submitting.
        screen.searchView.setQuery("", false);
        assertEquals(0, list(screen).getCount());
        // An empty server reply to the search must end in the generic error toast.
        server.routes.put("registrant/search", r -> BackendServer.Reply.text(""));
        ShadowToast.reset();
        screen.searchView.setQuery("Acme", true);
        waitFor(() -> "Something went wrong".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void alreadyCheckedInFailuresAndOfflineMode() throws Exception {
        open("101");
        assertEquals("Checked in", manual("SC1001", DialogInterface.BUTTON_POSITIVE));
        assertEquals("Already checked in", manual("SC1001", DialogInterface.BUTTON_POSITIVE));
        assertEquals("Check-in failed: Unknown scan code NOPE", manual("NOPE", DialogInterface.BUTTON_POSITIVE));
        // A checkout for someone not checked in fails with the server's message. No local row is
        // kept for either failed code.
        assertEquals("Check-in failed: Registrant is not checked in", manual("SC1002", DialogInterface.BUTTON_NEGATIVE));
        assertEquals(0, DB.getSize("checkins", "scancode", "NOPE") + DB.getSize("checkins", "scancode", "SC1002"));

        menu("Offline mode");
        // Switching to offline mode syncs first and shows "Synced".
        waitFor(() -> "Synced".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("Checked in", manual("SC1003", DialogInterface.BUTTON_POSITIVE));
        // In offline mode, SC1003 is checked in without reaching the server, yet the count and
        // "Currently in" both include it.
        assertEquals(1, server.table("checkins").size());
        waitFor(() -> count().equals("Checked in: 2"));
        assertEquals(2, list(openList("Currently in")).getCount());
    }
}
