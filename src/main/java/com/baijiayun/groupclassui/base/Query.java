package com.baijiayun.groupclassui.base;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

/**
 * Chained access to the views of one content view: id(...) selects a child, the other calls act
 * on the selected view and skip silently when nothing is selected.
 */
public class Query {
    private final View contentView;
    protected View view;

    public Query(View contentView) {
        this.contentView = contentView;
        this.view = contentView;
    }

    public View contentView() {
        return contentView;
    }

    public Query id(int id) {
        view = contentView.findViewById(id);
        return this;
    }

    public View view() {
        return view;
    }

    public Query text(CharSequence text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public Query text(@StringRes int textId) {
        if (view instanceof TextView) {
            ((TextView) view).setText(textId);
        }
        return this;
    }

    public Query visible() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public Query gone() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        return this;
    }

    public Query clicked(View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }
}
