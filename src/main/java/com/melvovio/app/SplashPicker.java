package com.melvovio.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.melvovio.app.loopdcontainer.TelratixAccessCodeActivity;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.PathHelper;
import com.melvovio.app.utils.UpdateAppApi;
import com.melvovio.app.utils.notifications.NotificationFragment;

/**
 * The launcher. A notification tap (extra eventid, optional forwardIntent) goes to
 * NotificationFragment, a loopdevents:// link to the screen PathHelper gives, anything else to the
 * access code screen.
 */
public class SplashPicker extends Activity {

    private static final String SCHEME = "loopdevents";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new UpdateAppApi(getApplicationContext()).execute();
        Intent received = getIntent();
        Uri data = received.getData();

        if (received.hasExtra("eventid")) {
            Intent intent = new Intent();
            intent.putExtra("eventid", received.getStringExtra("eventid"));
            Parcelable forwardIntent = received.getParcelableExtra("forwardIntent");
            intent.putExtra("forwardIntent", forwardIntent);
            Navigation.open(this, intent, NotificationFragment.class.getName(), "");
        } else {
            Navigation.NavigationObject obj = null;
            if (data != null && SCHEME.equalsIgnoreCase(data.getScheme())) {
                obj = PathHelper.getNavigationObject(this, data.toString());
            }
            // A link that leads nowhere, or to a screen this build lacks, ends on the access code screen.
            if (obj == null || !Navigation.open(this, obj.intent, obj.clazz, obj.title)) {
                startActivity(new Intent(this, TelratixAccessCodeActivity.class));
            }
        }
        finish();
    }
}
