package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * A code snippet exercise published to the room.
 */
public class LPSnippetPublishModel extends LPResRoomModel {
    @SerializedName("from")
    public LPUserModel from;
}
