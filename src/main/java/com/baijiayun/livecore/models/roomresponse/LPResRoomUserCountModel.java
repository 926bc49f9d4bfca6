package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Online user counts: now, accumulated over the class, and per group id.
 */
public class LPResRoomUserCountModel extends LPResRoomModel {
    @SerializedName("user_count")
    public int userCount;
    @SerializedName("accumulative_user_count")
    public int accumulativeUserCount;
    @SerializedName("group_cnt")
    public Map<Integer, Integer> groupCnt;
}
