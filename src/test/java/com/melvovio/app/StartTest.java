/*
 * Checks the launch path. The splash picker, started without extras, forwards to the access code
 * screen and finishes. Submitting that screen with an empty code shows the localized empty-code
 * message and starts nothing.
 */
package com.melvovio.app;

import android.content.Intent;
import android.widget.Button;

import com.melvovio.app.loopdcontainer.TelratixAccessCodeActivity;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.initialsetupalcatellucent5265.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void launcherWithoutExtrasOpensAccessCodeAndEmptyCodeOpensNothing() {
        SplashPicker splash = Robolectric.buildActivity(SplashPicker.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TelratixAccessCodeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The access code screen is built from the exact intent the splash picker started.
        TelratixAccessCodeActivity code = Robolectric.buildActivity(TelratixAccessCodeActivity.class, next).setup().get();
        ((Button) code.findViewById(R.id.accesscode_submit)).performClick();
        // Idling the main looper runs any posted work before the toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Localization.getStringByName(code, "accesscode_alert_message_empty", R.string.accesscode_empty),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(code).getNextStartedActivity());
    }
}
