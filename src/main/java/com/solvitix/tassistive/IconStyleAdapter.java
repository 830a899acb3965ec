/*
 * Supplies list rows for icon styles, each a text label with a resource icon drawn in a fixed
 * tint. Labels and icon resource ids are parallel arrays indexed by row position. A row is
 * inflated once and its two views are cached in an IconStyleViewHolder tag, so a recycled row only
 * has its text and bitmap rebound.
 */
package com.solvitix.tassistive;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class IconStyleAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private final String[] labels;
    /**
     * Resource ids parallel to labels; since the row count comes from labels, this needs at least
     * as many entries.
     */
    private final Integer[] iconIds;

    public IconStyleAdapter(Activity activity, String[] labels, Integer[] iconIds) {
        super(activity, R.layout.lytrow_lstvwiconstyle, labels);
        this.activity = activity;
        this.labels = labels;
        this.iconIds = iconIds;
    }

    @Override
    public View getView(int position, View customView, ViewGroup parent) {
        try {
            View rowView;
            IconStyleViewHolder holder;

            // No recycled view: inflate a row and keep its children in the tag for later binds.
            if (customView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                rowView = inflater.inflate(R.layout.lytrow_lstvwiconstyle, null, true);

                holder = new IconStyleViewHolder();
                holder.label = (TextView) rowView.findViewById(R.id.txt_lytrowlstvwiconstyle);
                holder.icon = (ImageView) rowView.findViewById(R.id.img_lytrowlstvwiconstyle);

                rowView.setTag(holder);
            }
            else {
                rowView = customView;
                holder = (IconStyleViewHolder) rowView.getTag();
            }

            holder.label.setText(labels[position]);

            BitmapFactory.Options optionsBmp = new BitmapFactory.Options();
            optionsBmp.inSampleSize = 1;

            // inSampleSize 1 keeps full resolution, and the bitmap is decoded again on every bind.
            Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), iconIds[position], optionsBmp);
            holder.icon.setImageBitmap(icon);

            // SRC_ATOP tints only the icon's opaque pixels, keeping its shape.
            holder.icon.setColorFilter(Color.parseColor("#13747D"), PorterDuff.Mode.SRC_ATOP);

            customView = rowView;
        }
        catch (Exception ex) {}

        // On any exception the caller receives the view it passed in, null for a row never built.
        return customView;
    }
}
