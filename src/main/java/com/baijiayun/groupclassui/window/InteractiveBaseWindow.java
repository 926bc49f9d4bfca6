/*
 * Base for the group-class room's draggable windows. The constructor takes the router from the
 * host, builds the view through the subclass, wraps it in $, makes it draggable and registers with
 * the host's lifecycle. Dragging moves the view by translation, not by layout. When the host is
 * destroyed, onDestroy ends the subscriptions, marks the window uninitialised, stops observing and
 * takes the view out of its parent.
 */
package com.baijiayun.groupclassui.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.baijiayun.groupclassui.base.QueryPlus;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterListener;

/**
 * A window of the group-class room that the user can drag about. Its host is the context (as
 * RouterListener, which gives the router, and as LifecycleOwner, whose events reach the window's
 * lifecycle methods). The router is set before onCreateView runs.
 */
public abstract class InteractiveBaseWindow implements LifecycleObserver {
    protected Context context;
    protected IRouter iRouter;
    protected View view;
    protected QueryPlus $;
    protected boolean isWindowInit;
    /**
     * Raw screen point of the previous touch event, from which each move's delta is taken.
     */
    private float lastX, lastY;

    @SuppressLint("ClickableViewAccessibility")
    public InteractiveBaseWindow(Context context) {
        this.context = context;
        if (context instanceof RouterListener) {
            iRouter = ((RouterListener) context).getRouter();
        }
        // onCreateView runs inside this constructor, so a subclass's own fields and initializers
        // are not yet set when it is called; context and iRouter already are.
        view = onCreateView(context);
        $ = QueryPlus.with(view);
        view.setOnTouchListener(this::drag);
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(this);
        }
        isWindowInit = true;
    }

    protected abstract View onCreateView(Context context);

    /**
     * Returning true on DOWN claims the gesture so that MOVE events follow. Each move adds the raw
     * delta since the last event to the translation: DOWN at x 100, then MOVE to 130, adds 30 to
     * translationX and stores 130 as the new lastX.
     */
    private boolean drag(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            default:
                return false;
        }
    }

    public View getView() {
        return view;
    }

    /**
     * Ends what the window subscribed to; onDestroy calls it.
     */
    protected void unSubscribe() {
    }

    /**
     * Removing the observer stops the host's later lifecycle events from reaching a window it has
     * already destroyed, and detaching the view frees its parent.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        unSubscribe();
        isWindowInit = false;
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().removeObserver(this);
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
