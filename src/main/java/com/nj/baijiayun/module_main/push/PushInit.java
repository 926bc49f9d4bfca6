package com.nj.baijiayun.module_main.push;

import android.content.Context;

import com.nj.baijiayun.module_public.helper.PerfTracker;

/**
 * Push and share set-up. The push and share services are outside this program: each step is
 * only recorded with PerfTracker.
 */
public final class PushInit {
    private PushInit() {
    }

    /** Registers the app's push channel, in every start. */
    public static void initAccs(Context context) {
        PerfTracker.mark("initAccs");
    }

    public static void initShare(Context context, boolean debug) {
        PerfTracker.mark("initShare");
    }

    public static void initPush(Context context) {
        PerfTracker.mark("initPush");
    }
}
