package com.nj.baijiayun.task;

import com.nj.baijiayun.basic.bus.RxBus;
import com.nj.baijiayun.module_public.helper.PerfTracker;

/**
 * Launch task: sets up the app's utilities, the event bus first.
 */
public class UtilsTask implements Runnable {
    @Override
    public void run() {
        RxBus.getDefault();
        PerfTracker.mark("UtilsTask");
    }
}
