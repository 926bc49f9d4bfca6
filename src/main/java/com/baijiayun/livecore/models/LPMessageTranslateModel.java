package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * Translation result. code 0 is success with the text in result, 1 is failure. messageId is the
 * id the request was sent with (sender user id followed by the message time in ms).
 */
public class LPMessageTranslateModel extends LPResRoomModel {
    @SerializedName("id")
    public String messageId;
    @SerializedName("content")
    public String content;
    @SerializedName("code")
    public int code;
    @SerializedName("result")
    public String result;
}
