package com.nj.baijiayun.task;

import com.nj.baijiayun.module_public.helper.PerfTracker;

/**
 * Launch task for the page router, which lives outside this program: it only marks its run.
 */
public class RouterTask implements Runnable {
    @Override
    public void run() {
        PerfTracker.mark("RouterTask");
    }
}
