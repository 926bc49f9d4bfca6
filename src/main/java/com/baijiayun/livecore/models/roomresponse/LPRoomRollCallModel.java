package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * A roll call; students answer within duration seconds.
 */
public class LPRoomRollCallModel extends LPResRoomModel {
    @SerializedName("duration")
    public int duration;
}
