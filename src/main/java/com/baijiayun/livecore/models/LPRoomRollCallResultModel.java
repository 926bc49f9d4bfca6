package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * Result of a roll call; hasHistory is false when no roll call has been held.
 */
public class LPRoomRollCallResultModel extends LPResRoomModel {
    @SerializedName("has_history")
    public boolean hasHistory;
}
