/*
 * Extends Query with chainable setters that act on the currently selected view, plus a
 * per-instance cache of id lookups. id() takes a view from the cache when it can; otherwise it
 * asks Query and stores whatever super.view() returns. The setters do nothing when no view is
 * selected, or when the view is the wrong widget type or the context is null, and each returns
 * this for chaining. clicks() instead passes the selected view to Preconditions.checkNotNull
 * before wrapping it in an Observable.
 */
package com.baijiayun.groupclassui.base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.baijiayun.groupclassui.util.Preconditions;
import com.baijiayun.groupclassui.util.ViewClickObservable;

import io.reactivex.Observable;

/**
 * 扩展自Query类，适配项目所需
 */
public class QueryPlus extends Query {
    /**
     * Keyed by view id and local to this QueryPlus; entries are never removed.
     */
    private SparseArray<View> viewRefCache = new SparseArray<>();

    /**
     * Private, so instances come only from with().
     */
    private QueryPlus(View contentView) {
        super(contentView);
    }

    public static QueryPlus with(View contentView) {
        return new QueryPlus(contentView);
    }

    public QueryPlus background(@ColorInt int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
        return this;
    }

    public QueryPlus backgroundDrawable(Drawable drawable) {
        if (view != null) {
            ViewCompat.setBackground(view, drawable);
        }
        return this;
    }

    /**
     * 点击事件
     */
    public Observable<Object> clicks() {
        Preconditions.checkNotNull(view, "view == null");
        // Each call creates a new Observable around the selected view.
        return new ViewClickObservable(view);
    }

    public QueryPlus setBitmap(Bitmap bitmap) {
        if (view != null && view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        }
        return this;
    }

    public QueryPlus textColor(@ColorRes int colorRes) {
        if (view != null && view instanceof TextView) {
            // ContextCompat.getColor turns the colour resource into a colour int using the content
            // view's context.
            if (contentView().getContext() == null) return this;
            ((TextView) view).setTextColor(ContextCompat.getColor(contentView().getContext(), colorRes));
        }
        return this;
    }

    @Override
    public QueryPlus id(int id) {
        // On a hit, the cached view becomes the selection without calling Query. If the first
        // lookup stored null, get returns null again, so the lookup is repeated until a view is
        // found.
        View view = viewRefCache.get(id);
        if (view != null) {
            this.view = view;
        } else {
            super.id(id);
            viewRefCache.put(id, super.view());
        }
        return this;
    }

    @Override
    public QueryPlus text(CharSequence text) {
        // Overridden so that chaining keeps the QueryPlus return type.
        super.text(text);
        return this;
    }

    @Override
    public QueryPlus text(@StringRes int textId) {
        // The string resource is resolved through the content view's context. With no TextView
        // selected or a null context, nothing changes.
        if (view != null && view instanceof TextView) {
            if (contentView().getContext() == null) return this;
            ((TextView) view).setText(contentView().getContext().getString(textId));
        }
        return this;
    }
}
