/*
 * Gives list adapters a row holder: createCVH is called from getView, inflates the row layout only
 * once, and stores the holder as the row's tag. getTv and getIv then look up child views inside
 * that row.
 */
package com.evredex.autologin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Keeps itself in its row view's tag, so a recycled row reuses its holder.
 */
public class CommonViewHolder {
    public View convertView;

    public static CommonViewHolder createCVH(View convertView, ViewGroup parent, int layoutId) {
        // A recycled row already carries its holder in its tag, so nothing is inflated again.
        if (convertView != null) {
            return (CommonViewHolder) convertView.getTag();
        }
        CommonViewHolder cvh = new CommonViewHolder();
        // The parent supplies the layout params, and attachToRoot false leaves adding the row to
        // the list view.
        cvh.convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        cvh.convertView.setTag(cvh);
        return cvh;
    }

    public TextView getTv(int id) {
        return convertView.findViewById(id);
    }

    public ImageView getIv(int id) {
        return convertView.findViewById(id);
    }
}
