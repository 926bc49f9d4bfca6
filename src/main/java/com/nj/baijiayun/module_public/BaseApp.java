package com.nj.baijiayun.module_public;

import dagger.android.DaggerApplication;

/**
 * The app's base: a Dagger application that injects itself, then sets up the SDKs in initSdk.
 */
public abstract class BaseApp extends DaggerApplication {
    private static BaseApp instance;

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        initSdk();
    }

    public abstract void initSdk();
}
