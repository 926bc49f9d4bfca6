package com.nj.baijiayun.task;

import com.nj.baijiayun.module_public.helper.PerfTracker;

/**
 * Launch task of the live SDK: it only records its step. The live SDK needs no set-up at start:
 * its settings are LiveSDK's static fields, whose defaults name the product environment, and each
 * room context reads them (RoomContextImpl.initWebHosts) when a room is entered; the app decides
 * none of them.
 */
public class LiveSdkTask implements Runnable {
    @Override
    public void run() {
        PerfTracker.mark("LiveSdkTask");
    }
}
