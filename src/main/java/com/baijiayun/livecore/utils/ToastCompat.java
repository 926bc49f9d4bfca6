/*
 * Creates and shows a Toast on the main thread, directly when the caller is already on it and
 * otherwise by posting through one static Handler on the main looper. Both public methods pass
 * through one private helper, which differs only in centring the toast.
 */
package com.baijiayun.livecore.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows toasts from any thread: calls off the main thread are posted to it.
 */
public class ToastCompat {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ToastCompat() {
    }

    public static void showToast(Context context, String message, int duration) {
        show(context, message, duration, false);
    }

    /**
     * Like showToast, centred on the screen.
     */
    public static void showToastCenter(Context context, String message, int duration) {
        show(context, message, duration, true);
    }

    private static void show(Context context, String message, int duration, boolean center) {
        if (context == null || message == null) {
            return;
        }
        Runnable runnable = () -> {
            // The application context is used so a posted toast does not hold on to an Activity
            // that may have finished in the meantime.
            Toast toast = Toast.makeText(context.getApplicationContext(), message, duration);
            if (center) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}
