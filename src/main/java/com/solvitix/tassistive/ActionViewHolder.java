/*
 * Keeps an action row's label and icon views, stored as that row's tag.
 */
package com.solvitix.tassistive;

import android.widget.ImageView;
import android.widget.TextView;

public class ActionViewHolder {
    public TextView label;
    public ImageView icon;
}
