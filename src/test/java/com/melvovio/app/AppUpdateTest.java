/*
 * Drives UpdateAppApi against the test server with different installed version names and checks
 * what it stores and broadcasts. check sets the package's versionName through Robolectric's
 * package manager shadow, runs the request, waits on the main looper for a new broadcast, and
 * reads back the four stored answer strings joined by bars. The two tests read those same
 * preferences through AppUpdateUtil and the timeline's update banner. Each check therefore builds
 * on the one before it, and a final check with the server stopped shows that the earlier answer
 * survives.
 */
package com.melvovio.app;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.melvovio.app.loopdcontainer.TelratixEventTimelineActivity;

import com.melvovio.app.utils.AppUpdateUtil;
import com.melvovio.app.utils.UpdateAppApi;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.initialsetupalcatellucent5265.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the check as app version {@code version}; returns the stored answer once "appUpdate" is broadcast. */
    private String check(String version) throws Exception {
        // The answer depends on the installed version, so the shadow's versionName is written
        // before execute.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Earlier checks in the same test leave their broadcasts in the list, so counting first
        // lets the wait and the action check look only at the broadcast sent by this request.
        int before = sent.size();
        new UpdateAppApi(app).execute();
        waitFor(() -> sent.size() > before);
        assertEquals("appUpdate", sent.get(before).getAction());
        SharedPreferences p = UserModule.getAppUpdatePreferences(app);
        // Missing keys would read as the word null, so "|||1.1" means the three flags were stored
        // as empty strings while the version was still written.
        return p.getString("shouldupdate", null) + "|" + p.getString("notifyuser", null) + "|"
                + p.getString("storeurl", null) + "|" + p.getString("version", null);
    }

    @Test
    public void olderVersionStoresUpdateAnswerSetsFlagsAndBroadcasts() throws Exception {
        // With 1.0 installed, the answer asks for an update and a notification, and points at the
        // market URL built from the package name.
        assertEquals("1|1|market://details?id=" + app.getPackageName() + "|1.0", check("1.0"));
        assertTrue(AppUpdateUtil.appShouldUpdate(app) && AppUpdateUtil.isNotifyUser(app));
        assertEquals("market://details?id=" + app.getPackageName(), AppUpdateUtil.getPlayStoreUrl(app));
        // The container banner shows at once, but the app banner waits for updateDialogShown,
        // which the test sets by hand.
        assertTrue(AppUpdateUtil.showBannerUpdateContainerApp(app));
        assertFalse(AppUpdateUtil.showBannerUpdateApp(app));
        UserModule.getAppUpdatePreferences(app).edit().putBoolean("updateDialogShown", true).commit();
        assertTrue(AppUpdateUtil.showBannerUpdateApp(app));
    }

    @Test
    public void currentOrInvalidVersionClearsFlagsAndUnreachableServerKeepsThem() throws Exception {
        // An update answer is stored first, so the following check shows a current version clears
        // it rather than merely finding it empty.
        check("1.0");
        assertEquals("|||1.1", check("1.1"));
        assertFalse(AppUpdateUtil.appShouldUpdate(app) || AppUpdateUtil.isNotifyUser(app) || AppUpdateUtil.showBannerUpdateContainerApp(app));
        // The timeline activity is built while the flags are cleared, so its banner starts hidden.
        View banner = Robolectric.buildActivity(TelratixEventTimelineActivity.class).setup().get().findViewById(R.id.container_update_banner);
        assertEquals(View.GONE, banner.getVisibility());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        // Starting SplashPicker with 1.0 installed runs a new check, and the wait shows that the
        // already created banner follows the new answer.
        Robolectric.buildActivity(SplashPicker.class).setup();
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        shadowOf(app).clearNextStartedActivities();
        banner.performClick();
        // Tapping the banner starts an activity whose data is the stored market URL.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        check("1.0");
        // A non-numeric version name such as beta clears the flags the same way a current version
        // does.
        assertEquals("|||beta", check("beta"));
        String stored = check("1.0");
        // With the server stopped, the check still broadcasts, or check would fail. It leaves the
        // answer stored for 1.0 untouched, so appShouldUpdate stays true even for 1.1.
        server.stop();
        assertEquals(stored, check("1.1"));
        assertTrue(AppUpdateUtil.appShouldUpdate(app));
    }
}
