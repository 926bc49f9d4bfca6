package com.nj.baijiayun.task;

import com.nj.baijiayun.module_public.helper.PerfTracker;

/**
 * Launch task for the xs module, which lives outside this program: it only marks its run.
 */
public class XsModuleTask implements Runnable {
    @Override
    public void run() {
        PerfTracker.mark("XsModuleTask");
    }
}
