package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * Update of the remaining bonus points of the user.
 */
public class LPBonusPointRemain extends LPResRoomModel {
    @SerializedName("remain")
    public int remain;
}
