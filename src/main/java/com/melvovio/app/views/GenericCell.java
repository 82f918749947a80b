/*
 * Row view that inflates whatever layout id the caller gives into itself, then offers chainable
 * setters that fill TextViews by id and set the row's click listener.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.UI;

import java.util.HashMap;

public class GenericCell extends LinearLayout {

    private HashMap<Integer, String> textViewBindings;
    private int layoutId;

    public GenericCell(Context context, int inflateLayout) {
        super(context);
        layoutId = inflateLayout;
        construct();
    }

    private void construct() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(layoutId, this);
        UI.setFont(this);
    }

    @NonNull
    public GenericCell setTextView(int textViewId, String value) {
        TextView textView = (TextView) findViewById(textViewId);
        textView.setText(value);
        return this;
    }

    @NonNull
    public GenericCell onClickListener(View.OnClickListener onClickListener) {
        setOnClickListener(onClickListener);
        return this;
    }
}
