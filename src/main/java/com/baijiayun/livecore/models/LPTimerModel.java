package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * Countdown timer broadcast ("tool_timer_start", "tool_timer_cache").
 */
public class LPTimerModel extends LPDataUserModel {
    @SerializedName("value")
    public ValueBean value;

    /**
     * startTime is in epoch ms (0 when unknown), duration in seconds.
     */
    public static class ValueBean {
        @SerializedName("start_time")
        public long startTime;
        @SerializedName("duration")
        public long duration;
    }
}
