/*
 * Holds one list row and caches the children found in it; its constructor stores it as the row's
 * tag, which is how BaseAdapter gets it back for a recycled row.
 */
package com.baijiayun.liveuibase.base;

import android.util.SparseArray;
import android.view.View;

/**
 * Holds a list row's view and caches the children looked up in it.
 */
public class ViewHolder {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
