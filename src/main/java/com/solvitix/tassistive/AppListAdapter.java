/*
 * Supplies list rows that pair a text label with a ready-made Drawable. Labels and icons are
 * parallel arrays indexed by row position. A row is inflated once and its views are cached in an
 * AppViewHolder tag, so reuse only rebinds the text and the drawable.
 */
package com.solvitix.tassistive;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AppListAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private final String[] labels;
    /**
     * Drawables parallel to labels; the row count comes from labels, so this needs at least as
     * many entries.
     */
    private final Drawable[] icons;

    public AppListAdapter(Activity activity, String[] labels, Drawable[] icons) {
        super(activity, R.layout.lytrow_lstvwapp, labels);
        this.activity = activity;
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View customView, ViewGroup parent) {
        try {
            View rowView;
            AppViewHolder holder;

            if (customView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                // With no parent passed, the true flag has no effect and the inflated row root is
                // returned as is.
                rowView = inflater.inflate(R.layout.lytrow_lstvwapp, null, true);

                holder = new AppViewHolder();
                holder.label = (TextView) rowView.findViewById(R.id.txt_lytrowlstvwapp);
                holder.icon = (ImageView) rowView.findViewById(R.id.img_lytrowlstvwapp);

                rowView.setTag(holder);
            }
            else {
                rowView = customView;
                holder = (AppViewHolder) rowView.getTag();
            }

            holder.label.setText(labels[position]);
            // The drawable is set directly, with no decoding or tint, unlike the resource-id
            // adapters.
            holder.icon.setImageDrawable(icons[position]);

            customView = rowView;
        }
        catch (Exception ex) {}

        // On any exception this returns the view passed in, which is null for a new row.
        return customView;
    }
}
