package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * Room server reply to a random select (点名抽取): the user selected.
 */
public class LPRandomSelectValueModel extends LPResRoomModel {
    @SerializedName("user")
    public LPUserModel user;
}
