package com.melvovio.app.utils;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.melvovio.app.utils.database.DB;

/**
 * Layout colours of the current appearance: the current event's eventappearance row, else the
 * app's appearance row. Colours are stored as "#RRGGBB" or "#AARRGGBB" ("#" optional).
 */
public class LO {

    private static final int TEXT_DARK = 0xFF212121;
    private static final int TEXT_LIGHT = 0xFFFFFFFF;
    private static final int PRIMARY = 0xFF1565C0;
    private static final int BACKGROUND = 0xFFFFFFFF;

    @ColorInt
    public static int getLo(@NonNull String key) {
        TCObject row = new TCObject();
        String eventId = Event.getInstance().getId();
        if (eventId != null) {
            row = DB.getFirstObject("eventappearance", "eventid", eventId);
        }
        if (!row.has(key)) {
            row = DB.getFirstObject("appearance", "appid", App.id);
            if (row.vars.isEmpty()) {
                row = DB.getFirstObject("appearance");
            }
        }
        String value = row.has(key) ? row.get(key, false) : null;
        if (!StringUtil.isNullOREmpty(value)) {
            try {
                return Color.parseColor(value.startsWith("#") ? value : "#" + value);
            } catch (IllegalArgumentException e) {
                // not a colour: use the default below
            }
        }
        return getDefault(key);
    }

    /**
     * Dark text on white, except the top tabs: white text on the primary colour.
     */
    @ColorInt
    private static int getDefault(@NonNull String key) {
        String k = key.toLowerCase();
        boolean topTab = k.startsWith("toptab");
        if (k.contains("text")) {
            return topTab ? TEXT_LIGHT : TEXT_DARK;
        }
        return topTab ? PRIMARY : BACKGROUND;
    }
}
