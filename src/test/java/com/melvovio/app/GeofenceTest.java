package com.melvovio.app;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.melvovio.tcanalytics.DB;
import com.melvovio.tcanalytics.utils.geofence.receiver.FenceReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest extends AppTestBase {

    @Test
    public void enterForThisBundleReportsDevicePositionAndFence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.8503);
        fix.setLongitude(4.3517);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        app.sendBroadcast(enter("hall-x", "com.melvovio.other", fix));
        app.sendBroadcast(enter("hall-y", null, fix));
        app.sendBroadcast(enter("hall-a", app.getPackageName(), fix));
        waitFor(() -> server.recorded("isInGeofence").size() > 0);
        Thread.sleep(300);
        assertEquals(1, server.recorded("isInGeofence").size());
        Map<String, String> report = server.recorded("isInGeofence").get(0);
        assertEquals(DB.getDeviceId(app), report.get("deviceId"));
        assertEquals(app.getPackageName(), report.get("bundleId"));
        assertEquals("50.8503", report.get("lat"));
        assertEquals("4.3517", report.get("lon"));
        assertEquals("hall-a", report.get("geofenceid"));
    }

    /** The app's PendingIntent as Play services fills it on a geofence enter. */
    private static Intent enter(String fenceId, String bundle, Location fix) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FenceReceiver.class);
        if (bundle != null) intent.putExtra("PACKAGE", bundle);
        Geofence fence = new Geofence.Builder().setRequestId(fenceId).setCircularRegion(50.85, 4.35, 200)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        SafeParcelableSerializer.serializeIterableToIntentExtra(Collections.singletonList((SafeParcelable) fence),
                intent, "com.google.android.location.intent.extra.geofence_list");
        intent.putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER);
        intent.putExtra("com.google.android.location.intent.extra.triggering_location", fix);
        return intent;
    }
}
