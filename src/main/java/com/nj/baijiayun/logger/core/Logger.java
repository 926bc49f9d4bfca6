package com.nj.baijiayun.logger.core;

import android.content.Context;
import android.util.Log;

/**
 * The app's log: one tag, a lowest level, and output only in debug once init has run.
 */
public final class Logger {
    private static boolean debug;
    private static int level = Log.VERBOSE;
    private static String tag = "Logger";
    private static boolean initialized;

    private Logger() {
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setLevel(int lowestLevel) {
        level = lowestLevel;
    }

    public static void setTag(String logTag) {
        tag = logTag;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void d(String message) {
        if (initialized && debug && Log.DEBUG >= level) {
            Log.d(tag, message);
        }
    }
}
