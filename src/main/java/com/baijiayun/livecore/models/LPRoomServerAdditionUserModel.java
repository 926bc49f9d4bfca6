package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

/**
 * The current user, sent as "signal_send_by" when connecting to the room server.
 */
public class LPRoomServerAdditionUserModel {
    @SerializedName("id")
    public String userId;
    @SerializedName("group")
    public int groupId;
    @SerializedName("number")
    public String number;
    @SerializedName("type")
    public LPConstants.LPUserType type;
}
