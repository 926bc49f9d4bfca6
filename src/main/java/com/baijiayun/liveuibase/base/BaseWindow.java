package com.baijiayun.liveuibase.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.view.ViewCompat;

import com.baijiayun.liveuibase.utils.DisplayUtils;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A floating window of the room (answerer, responder, turntable ...): its view comes from
 * onCreateView, its host is the context as RouterListener.
 */
public abstract class BaseWindow {

    protected Context context;
    protected View view;
    protected QueryPlus $;
    protected RouterListener routerListener;
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Whether the window takes the touches on it, so they don't reach what lies beneath.
     */
    protected boolean allowTouch;
    private boolean needShowShadow;

    public BaseWindow(Context context) {
        this.context = context;
        if (context instanceof RouterListener) {
            routerListener = (RouterListener) context;
        }
        view = onCreateView(context);
        $ = QueryPlus.with(view);
        if (needShowShadow) {
            ViewCompat.setElevation(view, DisplayUtils.dip2px(context, 4));
        }
        view.setOnTouchListener(this::onTouchEvent);
    }

    protected abstract View onCreateView(Context context);

    protected boolean onTouchEvent(View view, MotionEvent event) {
        return allowTouch;
    }

    protected void setNeedShowShadow(boolean needShowShadow) {
        this.needShowShadow = needShowShadow;
    }

    public View getView() {
        return view;
    }

    protected String getString(@StringRes int resId) {
        return context.getString(resId);
    }

    protected void showToastMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ends the window's subscriptions and takes its view off the screen.
     */
    public void onDestroy() {
        compositeDisposable.dispose();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
