package com.nj.baijiayun.module_public.helper.config;

import android.content.Context;

import com.nj.baijiayun.module_public.BaseApp;

/**
 * The app's settings, kept in the shared preferences "config".
 */
public class ConfigHelper {
    private static final ConfigHelper INSTANCE = new ConfigHelper();

    public static ConfigHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Whether share and push set-up waits for a DeferredInitEvent instead of running at start-up.
     */
    public boolean isInitDeferred() {
        return BaseApp.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getBoolean("init_deferred", false);
    }
}
