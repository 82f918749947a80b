package com.melvovio.app.modules.checkin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest extends AppTestBase {

    private FragmentActivityHost host;
    private CheckInSearchRegistrant screen;

    /** Event load, then the event's check-in launcher, hosted as Navigation.open starts it. */
    private void open(String eventid) throws Exception {
        TelratixSplashActivity splash = Robolectric.buildActivity(TelratixSplashActivity.class,
                new Intent().putExtra("eventid", eventid)).setup().get();
        ListView launchers = splash.findViewById(R.id.container_list);
        waitFor(() -> launchers.getAdapter() != null && launchers.getCount() > 0);
        shadowOf(launchers).performItemClick(0);
        host = start(splash);
        screen = (CheckInSearchRegistrant) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static FragmentActivityHost start(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(FragmentActivityHost.class, next).setup().get();
    }

    private void menu(String title) {
        Menu m = shadowOf(host).getOptionsMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem item = m.getItem(i);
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
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private String manual(String code, int button) throws Exception {
        menu("Enter code");
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.email)).setText(code);
        input.findViewById(R.id.ok).performClick();
        return answer(button);
    }

    private String tap(String search, int button) throws Exception {
        screen.searchView.setQuery(search, true);
        waitFor(() -> list(screen).getCount() == 1);
        shadowOf(list(screen)).performItemClick(0);
        return answer(button);
    }

    private String count() throws Exception {
        ShadowLooper.idleMainLooper();
        return ((TextView) screen.view.findViewById(R.id.checkin_count)).getText().toString();
    }

    @Test
    public void searchTapManualCountAndRefreshSync() throws Exception {
        open("101");
        assertEquals(0, list(screen).getCount());
        assertEquals("Checked in", tap("Ann", DialogInterface.BUTTON_POSITIVE));
        assertEquals("SC1001", server.table("checkins").get(0).getAsJsonObject().get("scancode").getAsString());
        waitFor(() -> count().equals("Checked in: 1"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Checked in", manual("SC1002", DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> count().equals("Checked in: 2"));
        assertEquals(1, server.table("checkins").size());

        shadowOf(cm).setActiveNetworkInfo(on);
        DB.remove("registrant", "id", "r3");
        ShadowToast.reset();
        menu("Sync for offline use");
        waitFor(() -> "Synced".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, server.table("checkins").size());
        assertEquals("0", String.valueOf(DB.getSize("checkins", "synced", "0")));
        assertEquals(3, DB.getSize("registrant", "eventid", "101"));
        assertFalse(SharedPreferenceHelper.OfflineRegistrants.getLastSyncTime(host).isEmpty());
    }
}
