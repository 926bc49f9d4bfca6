/*
 * Inflates one layout into itself and places itself in a window of its own through the window
 * manager, sized to its content at the right edge and vertically centred. show and dismiss check
 * whether the view already has a parent, so repeated calls add or remove it only once.
 */
package com.baijiayun.liveuibase.widgets;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;

/**
 * A panel of one layout floating over other apps (an overlay window, which needs the overlay
 * permission): show puts it on the screen, dismiss takes it off.
 */
public class FloatingView extends FrameLayout {

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;

    public FloatingView(Context context, @LayoutRes int layoutId) {
        super(context);
        inflate(context, layoutId, this);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The window type depends on the platform level: TYPE_APPLICATION_OVERLAY from Android O,
        // TYPE_PHONE before it. FLAG_NOT_FOCUSABLE leaves key input to the window beneath, and
        // TRANSLUCENT lets clear parts of the layout show through.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
    }

    public void show() {
        // A view already in a window has a parent, and adding it a second time would be an error,
        // so show can be called again safely.
        if (getParent() == null) {
            windowManager.addView(this, params);
        }
    }

    public void dismiss() {
        if (getParent() != null) {
            windowManager.removeView(this);
        }
    }
}
