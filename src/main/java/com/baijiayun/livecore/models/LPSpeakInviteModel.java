package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * Invitation to speak: to is the invited user's id; invite is 1 to invite and 0 to cancel.
 */
public class LPSpeakInviteModel extends LPResRoomModel {
    @SerializedName("to")
    public String to;
    @SerializedName("invite")
    public int invite;
}
