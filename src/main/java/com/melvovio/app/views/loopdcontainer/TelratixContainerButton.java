/*
 * Adds nothing to Button except the three standard constructors, so it can be built in code or
 * inflated from a layout, with or without a default style attribute.
 */
package com.melvovio.app.views.loopdcontainer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The button of the container screens; Localization.setText gives it its label.
 */
public class TelratixContainerButton extends Button {

    public TelratixContainerButton(Context context) {
        super(context);
    }

    public TelratixContainerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TelratixContainerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
