package com.nj.baijiayun.task;

import com.nj.baijiayun.module_public.helper.PerfTracker;

/**
 * Launch task for the app's icons, which live outside this program: it only marks its run.
 */
public class IconTask implements Runnable {
    @Override
    public void run() {
        PerfTracker.mark("IconTask");
    }
}
