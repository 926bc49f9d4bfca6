package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Chat server reply to a whisper list request: a page of the whispers with the talker, newest
 * first, and whether older ones remain.
 */
public class LPWhisperListModel extends LPResRoomModel {
    @SerializedName("talker_num")
    public String talkerNumber;
    @SerializedName("message_list")
    public List<LPMessageModel> messageList;
    @SerializedName("has_more")
    public boolean hasMore;
}
