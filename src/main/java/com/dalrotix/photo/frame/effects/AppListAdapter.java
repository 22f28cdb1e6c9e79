/*
 * Fills the options list's rows from BitmapHolder items, one icon and one label per row, reusing
 * the row views that the list recycles.
 */
package com.dalrotix.photo.frame.effects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/** The options list: save, wallpaper and the share targets, each an icon and a label. */
public class AppListAdapter extends ArrayAdapter<BitmapHolder> {

    public AppListAdapter(Context context, ArrayList<BitmapHolder> rows) {
        super(context, R.layout.app_list_item, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the app_list_item layout, so only its icon and label are
        // reset below; inflating with attach false leaves it to the list to add the row.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.app_list_item, parent, false);
        BitmapHolder holder = getItem(position);
        ((ImageView) row.findViewById(R.id.icon)).setImageDrawable(holder.icon);
        ((TextView) row.findViewById(R.id.label)).setText(holder.label);
        return row;
    }
}
