package com.baijiayun.livecore.models.responsedebug;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Debug command sent to this client. data carries "command_type" and the command's arguments;
 * the reply goes back between the same from and to.
 */
public class LPResRoomDebugModel extends LPResRoomModel {
    @SerializedName("from")
    public String from;
    @SerializedName("to")
    public String to;
    @SerializedName("data")
    public JsonObject data;
}
