package com.melvovio.app.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.melvovio.initialsetupalcatellucent5265.R;

import java.util.List;

/**
 * One list row: a text, up to three sub texts and an optional image URL. A null text hides its
 * view.
 */
public class TCListObject {
    private final String id;
    private final String text;
    private final String sub1;
    private final String sub2;
    private final String img;

    public TCListObject(String id, String text, String sub1, String sub2, String img) {
        this.id = id;
        this.text = text;
        this.sub1 = sub1;
        this.sub2 = sub2;
        this.img = img;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getSub1() {
        return sub1;
    }

    public String getSub2() {
        return sub2;
    }

    /**
     * No constructor sets a third sub text, so this is always null and its view hidden.
     */
    @Nullable
    public String getSub3() {
        return null;
    }

    public String getImg() {
        return img;
    }

    /**
     * An ArrayAdapter over the given list, so remove() changes that list; the rows are drawn by a
     * ThumbsAdapter over the same list.
     */
    public static class TCListObjectAdapter extends ArrayAdapter<Object> {
        private final ThumbsAdapter thumbs;

        public TCListObjectAdapter(Context context, List<Object> items) {
            super(context, R.layout.cell_tclistobject, items);
            thumbs = new ThumbsAdapter(context, items, R.layout.cell_tclistobject);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return thumbs.getView(position, convertView, parent);
        }
    }
}
