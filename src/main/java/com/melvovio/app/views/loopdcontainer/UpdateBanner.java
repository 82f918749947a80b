/*
 * Registers its receiver when attached and removes it when detached, so broadcasts are only heard
 * while the banner is attached. Each refresh sets the localized label again and shows or hides the
 * view. A click opens the URL that AppUpdateUtil gives in a viewing activity.
 */
package com.melvovio.app.views.loopdcontainer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melvovio.app.utils.AppUpdateUtil;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.initialsetupalcatellucent5265.R;

/**
 * The app-update banner of the container screens: shown while
 * AppUpdateUtil.showBannerUpdateContainerApp, checked again on each "appUpdate" broadcast; a tap
 * opens the store.
 */
public class UpdateBanner extends TextView implements View.OnClickListener {

    /**
     * A single instance is held in a field, so the receiver unregistered on detach is the same one
     * registered on attach.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public UpdateBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter("appUpdate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 on, the not-exported flag keeps broadcasts from other apps from
            // reaching this receiver.
            getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, filter);
        }
        // Refreshing on attach catches changes made while no receiver was registered.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }

    private void refresh() {
        Localization.setText(this, "container_label_update_app", R.string.update_app_banner);
        setVisibility(AppUpdateUtil.showBannerUpdateContainerApp(getContext()) ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUpdateUtil.getPlayStoreUrl(getContext()))));
    }
}
