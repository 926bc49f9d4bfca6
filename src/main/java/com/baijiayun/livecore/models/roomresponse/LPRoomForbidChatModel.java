package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IForbidChatModel;
import com.google.gson.annotations.SerializedName;

/**
 * from mutes to in the chat for duration seconds; 0 lifts the mute.
 */
public class LPRoomForbidChatModel extends LPResRoomModel implements IForbidChatModel {
    @SerializedName("from")
    public LPUserModel from;
    @SerializedName("to")
    public LPUserModel to;
    @SerializedName("duration")
    public long duration;
}
