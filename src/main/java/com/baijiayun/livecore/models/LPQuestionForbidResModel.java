package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * A user's questions were forbidden or allowed again.
 */
public class LPQuestionForbidResModel extends LPResRoomModel {
    @SerializedName("to")
    public LPUserModel to;
    @SerializedName("forbid")
    public boolean isForbid;
}
