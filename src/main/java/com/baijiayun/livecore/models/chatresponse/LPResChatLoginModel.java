package com.baijiayun.livecore.models.chatresponse;

import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Chat server login reply; messageList holds the recent messages, newest first.
 */
public class LPResChatLoginModel extends LPResRoomModel {
    @SerializedName("message_list")
    public List<LPMessageModel> messageList;
}
