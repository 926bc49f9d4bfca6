package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * An award given to a whole group.
 */
public class LPGroupAwardModel extends LPResRoomModel {
    @SerializedName("group")
    public int group;
}
