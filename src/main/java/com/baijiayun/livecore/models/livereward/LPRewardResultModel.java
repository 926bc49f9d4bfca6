package com.baijiayun.livecore.models.livereward;

/**
 * Result of a reward order. isConfigChange is true when the reward config changed meanwhile.
 */
public class LPRewardResultModel {
    public String code;
    public boolean isConfigChange;

    public LPRewardResultModel(String code, boolean isConfigChange) {
        this.code = code;
        this.isConfigChange = isConfigChange;
    }
}
