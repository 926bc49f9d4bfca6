package com.nj.baijiayun.task;

import com.nj.baijiayun.module_public.helper.PerfTracker;

/**
 * Launch task: sets up the live SDK.
 */
public class LiveSdkTask implements Runnable {
    @Override
    public void run() {
        PerfTracker.mark("LiveSdkTask");
    }
}
