package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * Base of the room server's messages. message_type names the message; class_id and user_id are
 * the room and the user it concerns, and timestamp when it was sent, when the server sends them.
 */
public class LPResRoomModel extends LPDataModel {
    @SerializedName("message_type")
    public String messageType;
    @SerializedName("class_id")
    public String classId;
    @SerializedName("user_id")
    public String userId;
    public long timestamp;

    public String getMessageType() {
        return messageType;
    }
}
