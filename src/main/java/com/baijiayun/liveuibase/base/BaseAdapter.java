/*
 * Adapts a list to a ListView, inflating a row from the one layout only when no recycled row is
 * offered, and handing the row's ViewHolder, the item and its position to the subclass's convert.
 */
package com.baijiayun.liveuibase.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter over a list of items, each row inflated from one layout and filled by
 * convert.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    protected Context mContext;
    protected List<T> mData;
    private final int layoutId;

    public BaseAdapter(Context context, @LayoutRes int layoutId, List<T> data) {
        this.mContext = context;
        this.layoutId = layoutId;
        // A null list becomes an empty one; any other list is kept by reference, not copied.
        this.mData = data == null ? new ArrayList<>() : data;
    }

    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            // The ViewHolder constructor stores itself as the row's tag, which the else branch
            // reads back for a recycled row.
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // convert runs for new and recycled rows alike, so it must set every view it changes.
        convert(holder, getItem(position), position);
        return convertView;
    }

    protected abstract void convert(ViewHolder helper, T item, int position);
}
