package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * A user's participation in, or submission to, a snippet exercise.
 */
public class LPSnippetSubmitModel extends LPResRoomModel {
    @SerializedName("from")
    public LPUserModel from;
}
