/*
 * Simulates Play services geofence-enter broadcasts to `FenceReceiver` and checks what it reports
 * to the server's `isInGeofence` endpoint. Three broadcasts are sent, tagged with a foreign
 * package, with no package, and with the app's own package. Only the last one is expected to yield
 * reports: one per fence id, each carrying the device id, bundle and the fix's coordinates.
 */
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

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest extends AppTestBase {

    @Test
    public void enterForThisBundleReportsDevicePositionAndFence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission plus a simulated GPS fix let the receiver read a location. The fix's 50.8503
        // / 4.3517 are expected back as `lat` and `lon`.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.8503);
        fix.setLongitude(4.3517);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        app.sendBroadcast(enter("hall-x", "com.melvovio.other", fix));
        app.sendBroadcast(enter("hall-y", null, fix));
        app.sendBroadcast(enter("hall-a,hall-b", app.getPackageName(), fix));
        // Waits for the two expected reports, then sleeps 300 ms so any extra report would arrive
        // before the exact count is asserted.
        waitFor(() -> server.recorded("isInGeofence").size() > 1);
        Thread.sleep(300);
        assertEquals(2, server.recorded("isInGeofence").size());
        Map<String, String> report = server.recorded("isInGeofence").get(0);
        assertEquals(DB.getDeviceId(app), report.get("deviceId"));
        assertEquals(app.getPackageName(), report.get("bundleId"));
        assertEquals("50.8503", report.get("lat"));
        assertEquals("4.3517", report.get("lon"));
        // Compared as a set because the order of the two reports is not fixed.
        assertEquals(Set.of("hall-a", "hall-b"), server.recorded("isInGeofence").stream().map(r -> r.get("geofenceid")).collect(Collectors.toSet()));
    }

    /** The app's PendingIntent as Play services fills it on a geofence enter of the fences (comma-separated ids). */
    private static Intent enter(String fenceIds, String bundle, Location fix) {
        // An explicit component targets `FenceReceiver` directly, with no intent filter involved.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FenceReceiver.class);
        if (bundle != null) intent.putExtra("PACKAGE", bundle);
        // Splitting on commas yields one fence per id, so "hall-a,hall-b" gives two. Each is a 200
        // m enter-only circle around 50.85, 4.35 that never expires.
        List<SafeParcelable> fences = Arrays.stream(fenceIds.split(",")).map(id -> (SafeParcelable) new Geofence.Builder().setRequestId(id).setCircularRegion(50.85, 4.35, 200)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build()).collect(Collectors.toList());
        SafeParcelableSerializer.serializeIterableToIntentExtra(fences,
                intent, "com.google.android.location.intent.extra.geofence_list");
        // The triggering location is the same fix the location manager simulates.
        intent.putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER);
        intent.putExtra("com.google.android.location.intent.extra.triggering_location", fix);
        return intent;
    }
}
