package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Attention alert sent to the students in to (user numbers).
 */
public class LPAttentionAlertModel extends LPResRoomModel {
    @SerializedName("to")
    public List<String> to;
    @SerializedName("content")
    public String content;
}
