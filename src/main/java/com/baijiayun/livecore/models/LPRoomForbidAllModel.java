package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * Forbid chat for a whole group (group 0 is the whole room). duration is in seconds; 0 lifts it.
 */
public class LPRoomForbidAllModel extends LPResRoomModel {
    @SerializedName("from")
    public LPUserModel from;
    @SerializedName("group")
    public int group;
    @SerializedName("duration")
    public long duration;
}
