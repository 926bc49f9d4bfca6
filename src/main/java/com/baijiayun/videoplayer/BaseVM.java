/*
 * Holds the SDK context passed in by subclasses and a CompositeDisposable; dispose clears that
 * container, disposing any subscriptions added to it while leaving it reusable.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.playback.context.LPSDKContext;

import io.reactivex.disposables.CompositeDisposable;

public class BaseVM {
    public LPSDKContext sdkContext;
    public CompositeDisposable disposables;

    public BaseVM(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
        disposables = new CompositeDisposable();
    }

    public final LPSDKContext getSdkContext() {
        return sdkContext;
    }

    public void dispose() {
        disposables.clear();
    }
}
