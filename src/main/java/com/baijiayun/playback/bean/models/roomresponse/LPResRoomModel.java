package com.baijiayun.playback.bean.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the recorded room messages; message_type names the message.
 */
public class LPResRoomModel {
    @SerializedName("message_type")
    public String messageType;
}
