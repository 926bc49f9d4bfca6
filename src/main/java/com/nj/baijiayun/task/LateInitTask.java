package com.nj.baijiayun.task;

import com.nj.baijiayun.module_public.helper.PerfTracker;

/**
 * Deferred set-up, run when a DeferredInitEvent arrives.
 */
public class LateInitTask implements Runnable {
    @Override
    public void run() {
        PerfTracker.mark("LateInitTask");
    }
}
