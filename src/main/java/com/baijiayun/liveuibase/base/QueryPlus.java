/*
 * Wraps one content view for chained edits: id looks a child up once and caches it, and every
 * later call acts on that selected child until the next id call. A fresh QueryPlus has the content
 * view itself selected. Setters check the selection's type, so text on a view that is not a
 * TextView, or a switch listener on a view that is not a MultiSwitchCompat, passes by without
 * effect.
 */
package com.baijiayun.liveuibase.base;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.baijiayun.liveuibase.utils.RxUtils;
import com.baijiayun.liveuibase.widgets.switchCompat.MultiSwitchCompat;

import io.reactivex.Observable;

/**
 * Chained access to the views of one content view: id(...) selects a child, the other calls act
 * on it. Setters skip silently when nothing is selected.
 */
public class QueryPlus {

    private final View contentView;
    /**
     * Keyed by view id; holds the findViewById result for each id asked for.
     */
    private final SparseArray<View> viewRefCache = new SparseArray<>();
    /**
     * The current selection, shared by every call in a chain; it starts as the content view.
     */
    private View view;

    private QueryPlus(View contentView) {
        this.contentView = contentView;
        this.view = contentView;
    }

    public static QueryPlus with(View contentView) {
        return new QueryPlus(contentView);
    }

    public QueryPlus id(int id) {
        // SparseArray returns null both for an absent key and for a stored null, so an id that was
        // not found is searched again on every call.
        View cached = viewRefCache.get(id);
        if (cached == null) {
            cached = contentView.findViewById(id);
            viewRefCache.put(id, cached);
        }
        // An id not in the tree leaves the selection null, and the setters after it then skip.
        view = cached;
        return this;
    }

    /**
     * Forgets the looked-up views, for a content view whose children changed.
     */
    public void clearRefCache() {
        viewRefCache.clear();
    }

    public View contentView() {
        return contentView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view() {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) view;
    }

    public QueryPlus text(CharSequence text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public QueryPlus text(@StringRes int textId) {
        if (view instanceof TextView) {
            ((TextView) view).setText(textId);
        }
        return this;
    }

    public QueryPlus setTextColor(@ColorInt int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
        return this;
    }

    public QueryPlus textColor(@ColorRes int colorRes) {
        // Resolves the color resource against the content view's context; setTextColor above takes
        // a color value instead.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(ContextCompat.getColor(contentView.getContext(), colorRes));
        }
        return this;
    }

    public QueryPlus background(Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
        return this;
    }

    public QueryPlus visibility(int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
        return this;
    }

    public QueryPlus visible() {
        // Shortcuts for the three visibility values, with the same null skip.
        return visibility(View.VISIBLE);
    }

    public QueryPlus invisible() {
        return visibility(View.INVISIBLE);
    }

    public QueryPlus gone() {
        return visibility(View.GONE);
    }

    public QueryPlus enable(boolean enable) {
        if (view != null) {
            view.setEnabled(enable);
        }
        return this;
    }

    public QueryPlus setSelected(boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
        return this;
    }

    public QueryPlus clicked(View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    public QueryPlus setOnCheckedChangeListener(MultiSwitchCompat.OnCheckedChangeListener listener) {
        if (view instanceof MultiSwitchCompat) {
            ((MultiSwitchCompat) view).setOnCheckedChangeListener(listener);
        }
        return this;
    }

    /**
     * Throws when nothing is selected.
     */
    public Observable<View> clicks() {
        if (view == null) {
            throw new NullPointerException("view == null");
        }
        return RxUtils.clicks(view);
    }
}
