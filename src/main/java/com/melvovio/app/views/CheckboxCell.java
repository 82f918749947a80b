/*
 * Row view that inflates a checkbox layout into itself and flips the checkbox when any part of the
 * row is tapped. Both constructors run construct first, because the setters dereference the tv and
 * checkbox fields that construct fills.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.UI;
import com.melvovio.initialsetupalcatellucent5265.R;

public class CheckboxCell extends LinearLayout implements View.OnClickListener {

    private TextView tv;
    private CheckBox checkbox;

    public CheckboxCell(Context context) {
        super(context);
        construct();
    }

    public CheckboxCell(Context context, String text, CompoundButton.OnCheckedChangeListener onCheckChangeListener, boolean checked) {
        super(context);
        construct();
        setText(text);
        // The checked state is set before the listener is attached, so the initial value does not
        // trigger the caller's callback.
        setChecked(checked);
        setOnCheckChangeListener(onCheckChangeListener);
    }

    private void construct() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.cell_checkbox, this);
        UI.setFont(this);
        // Registers the row as its own click listener so that onClick below receives taps on the
        // row.
        setOnClickListener(this);

        checkbox = (CheckBox)findViewById(com.daimajia.easing.R.id.checkbox);
        tv = (TextView)findViewById(android.support.v4.R.id.text);
        tv.setTextSize(15);
        tv.setTextColor(LO.getLo("textcolor"));
        findViewById(R.id.innerwrapper).setBackgroundDrawable(UI.getBackground());
    }

    public void setText(String text) {
        tv.setText(text);
    }

    public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener onCheckChangeListener) {
        checkbox.setOnCheckedChangeListener(onCheckChangeListener);
    }

    public void setChecked(boolean checked) {
        checkbox.setChecked(checked);
    }

    @Override
    public void onClick(View v) {
        // toggle inverts the state through setChecked, so the listener passed to
        // setOnCheckChangeListener fires just as it would if the box itself were tapped.
        checkbox.toggle();
    }
}
