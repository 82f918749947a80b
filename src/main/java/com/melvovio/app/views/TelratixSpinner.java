/*
 * Pairs a Spinner with its icon so one setVisibility call shows or hides both. Neither reference
 * may be null, because setVisibility dereferences each.
 */
package com.melvovio.app.views;

import android.widget.ImageView;
import android.widget.Spinner;

public class TelratixSpinner {
    Spinner spinner;
    ImageView spinnerIcon;

    public TelratixSpinner(Spinner spinner, ImageView spinnerIcon) {
        this.spinner = spinner;
        this.spinnerIcon = spinnerIcon;
    }

    public Spinner getSpinner () {
        return spinner;
    }

    public void setVisibility(int visibility) {
        spinner.setVisibility(visibility);
        spinnerIcon.setVisibility(visibility);
    }
}
