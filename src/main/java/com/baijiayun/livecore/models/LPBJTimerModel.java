package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * Countdown timer sent as the value of bjy_timer_countdown broadcasts. action tells start, pause
 * and stop apart.
 */
public class LPBJTimerModel extends LPDataModel {
    /**
     * Start time in seconds.
     */
    @SerializedName("start_timer")
    public long startTimer;
    @SerializedName("current")
    public long current;
    @SerializedName("total")
    public long total;
    /**
     * "1" or "0", the on/off flag of the timer.
     */
    @SerializedName("type")
    public String type;
    @SerializedName("action")
    public String action;

    /**
     * True for a timer restored from the broadcast cache.
     */
    public transient boolean isCache;
}
