package com.melvovio.app.utils;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovio.app.utils.database.DB;
import com.telratix.loopdmodules.util.GeneralUtil;

public class UI {

    /**
     * Gives every TextView in the tree the app typeface: the family named in the appearance row's
     * "font" column (the system default when there is none), keeping each view's bold/italic.
     */
    public static void setFont(View view) {
        String family = DB.getFirstObject("appearance", "appid", App.id).get("font", false);
        setFont(view, StringUtil.isNullOREmpty(family) ? null : family);
    }

    private static void setFont(View view, String family) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            int style = tv.getTypeface() == null ? Typeface.NORMAL : tv.getTypeface().getStyle();
            tv.setTypeface(Typeface.create(family, style));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setFont(group.getChildAt(i), family);
            }
        }
    }

    /**
     * Cell background: the launcher background colour, tinted with the top-tab colour while pressed.
     */
    @NonNull
    public static Drawable getBackground() {
        int normal = LO.getLo("launcherBackgroundColor");
        int pressed = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(LO.getLo("topTabBackgroundcolor"), 0x40), normal);
        return GeneralUtil.INSTANCE.createStateListDrawable(new ColorDrawable(normal), new ColorDrawable(pressed));
    }

    public static void show(int id, @NonNull View parent) {
        View v = parent.findViewById(id);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }
}
