package com.baijiayun.videoplayer.log;

import android.util.Log;

/**
 * Player log, written to logcat under the tag "BJLog" unless a tag is given.
 */
public class BJLog {
    public static final String TAG = "BJLog";

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
