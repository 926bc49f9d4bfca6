package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * A revoked chat message: messageId is the id of the message to remove.
 */
public class LPMessageRevoke extends LPResRoomModel {
    @SerializedName("id")
    public String messageId;
}
