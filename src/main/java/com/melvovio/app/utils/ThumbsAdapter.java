/*
 * Binds each list entry to a row inflated from the given layout. A TCListObject fills a main text,
 * three subtexts and an optional icon, and any other entry becomes an empty View. A single
 * FastImageLoader is created with the adapter and is used by every row to load icons.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.utils.images.FastImageLoader;

import java.util.List;

/**
 * Adapter showing TCListObject items with texts and an optional image.
 */
public class ThumbsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied, so getCount follows the caller's list as it changes.
     */
    private List<Object> content;
    private int layout;
    private FastImageLoader fil;

    public ThumbsAdapter(Context context, List<Object> content,
                         int layout) {
        this.context = context;
        this.content = content;
        this.layout = layout;
        fil = new FastImageLoader(context);
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Nullable
    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        View ret = convertView;
        // Recycled rows are reused, so every field below is overwritten for the new position. The
        // empty View of a non-TCListObject entry holds no row views and is not reused.
        if (ret == null || ret.getClass() == View.class)
            ret = LayoutInflater.from(context).inflate(layout, null);

        // Views are looked up by id on every bind. Ids that are missing from the layout give null,
        // which setText and the icon check both accept.
        TextView tv1 = (TextView) ret.findViewById(android.support.v4.R.id.text);
        TextView sub1 = (TextView) ret.findViewById(com.melvovio.initialsetupalcatellucent5265.R.id.sub1);
        TextView sub2 = (TextView) ret.findViewById(com.melvovio.initialsetupalcatellucent5265.R.id.sub2);
        TextView sub3 = (TextView) ret.findViewById(com.melvovio.initialsetupalcatellucent5265.R.id.sub3);
        ImageView icon = (ImageView) ret.findViewById(android.support.v4.R.id.icon);

        Object o = content.get(position);
        if (o instanceof TCListObject) {
            TCListObject tlo = (TCListObject) o;
            setText(tv1, tlo.getText());
            setText(sub1, tlo.getSub1());
            setText(sub2, tlo.getSub2());
            setText(sub3, tlo.getSub3());

            if (icon != null) {
                // Clearing the drawable first keeps a recycled row from showing the previous
                // position's image while the new one loads, or when the entry has none.
                icon.setImageDrawable(null);

                icon.setVisibility(tlo.getImg() == null ? View.GONE : View.VISIBLE);
                if (tlo.getImg() != null)
                    fil.DisplayImage(tlo.getImg(), icon);
            }
        } else {
            ret = new View(context);
        }
        return ret;
    }

    /**
     * Null text hides the view, other text shows it. A missing view is ignored.
     */
    private void setText(@Nullable TextView tv, @Nullable String text) {
        if (tv != null) {
            tv.setVisibility(text == null ? View.GONE : View.VISIBLE);
            if (text != null)
                tv.setText(text);
        }
    }
}
