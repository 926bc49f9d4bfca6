package com.nj.baijiayun.task;

import com.nj.baijiayun.basic.bus.RxBus;
import com.nj.baijiayun.basic.network.NetworkManager;
import com.nj.baijiayun.module_public.BaseApp;
import com.nj.baijiayun.module_public.helper.PerfTracker;

/**
 * Launch task: sets up the app's utilities, the event bus and the network monitor.
 */
public class UtilsTask implements Runnable {
    @Override
    public void run() {
        RxBus.getDefault();
        NetworkManager.getInstance().register(BaseApp.getInstance());
        PerfTracker.mark("UtilsTask");
    }
}
