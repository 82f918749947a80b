/*
 * Draws map cluster icons. The cluster drawable is loaded once, and each request copies it and
 * paints the marker count in centered white bold text. It returns marker options anchored at the
 * image center.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.util.TypedValue;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvovio.initialsetupalcatellucent5265.R;

import pl.mg6.android.maps.extensions.ClusteringSettings;

public class IconProvider implements ClusteringSettings.IconDataProvider {
    @NonNull
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Context context;
    Bitmap base;

    int fivePx;

    public IconProvider(Context context) {
        this.context = context;
        // The drawable must be a BitmapDrawable for this cast to succeed.
        BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.cluster);
        base = drawable.getBitmap();
        // Text size is 18 dp converted to pixels for the screen density, so 36 px at a density of
        // 2.
        int textSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());
        fivePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());


        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSizePx);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);
        paint.setARGB(255, 255, 255, 255);
    }

    @Override
    @NonNull
    public MarkerOptions getIconData(int markersCount) {

        // Copying into a mutable ARGB_8888 bitmap leaves base untouched, so numbers from earlier
        // calls never build up on it.
        Bitmap bitmap = base.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(bitmap);
        float xPos = (canvas.getWidth() / 2);

        // Vertically center the text on the bitmap
        float yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
        canvas.drawText(String.valueOf(markersCount), xPos, yPos, paint);

        // A 0.5, 0.5 anchor puts the image's center on the cluster position.
        MarkerOptions markerOptions = new MarkerOptions()
                .anchor(0.5f, 0.5f);

        BitmapDescriptor bitmapDescriptor
                = BitmapDescriptorFactory.fromBitmap(bitmap);

        return markerOptions.icon(bitmapDescriptor);
    }
}
