/*
 * Records the LateSetupTask step with PerfTracker when run; it does nothing else.
 */
package com.nj.baijiayun.task;

import com.nj.baijiayun.module_public.helper.PerfTracker;

/**
 * Deferred set-up that follows LateInitTask.
 */
public class LateSetupTask implements Runnable {
    @Override
    public void run() {
        PerfTracker.mark("LateSetupTask");
    }
}
