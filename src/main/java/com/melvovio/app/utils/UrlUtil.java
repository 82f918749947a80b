package com.melvovio.app.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melvovio.initialsetupalcatellucent5265.R;

public class UrlUtil {

    /**
     * The web app's address for the current event: the webapp_url resource followed by the event
     * id (the bare resource when no event is open).
     */
    @NonNull
    public static String webappUrl(@NonNull Context context) {
        String eventId = Event.getInstance().getId();
        return context.getString(R.string.webapp_url) + (eventId == null ? "" : eventId);
    }
}
