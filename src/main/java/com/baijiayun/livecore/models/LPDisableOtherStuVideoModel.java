package com.baijiayun.livecore.models;

/**
 * Whether students may not see other students' video. isFromCache is true for a value restored
 * from the broadcast cache or from the room settings.
 */
public class LPDisableOtherStuVideoModel {
    public boolean isFromCache;
    public boolean disable;

    public LPDisableOtherStuVideoModel(boolean isFromCache, boolean disable) {
        this.isFromCache = isFromCache;
        this.disable = disable;
    }

    public boolean isDisable() {
        return disable;
    }
}
