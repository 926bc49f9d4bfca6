package com.nj.baijiayun.task;

import com.nj.baijiayun.module_public.helper.PerfTracker;

/**
 * Launch task: records when the launch tasks began to run.
 */
public class LaunchTimeTask implements Runnable {
    @Override
    public void run() {
        PerfTracker.mark("LaunchTimeTask");
    }
}
