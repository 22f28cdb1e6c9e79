package com.dalrotix.photo.frame.effects;

import android.graphics.drawable.Drawable;

/** One row of the options list: an icon and its label. */
public class BitmapHolder {

    final Drawable icon;
    final String label;

    public BitmapHolder(Drawable icon, String label) {
        this.icon = icon;
        this.label = label;
    }
}
