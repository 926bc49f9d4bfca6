package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.google.gson.annotations.SerializedName;

/**
 * Tells that a user was blocked from the room; receivers refetch the blocked list.
 */
public class LPResRoomBlockedUserModel extends LPResRoomModel {
    @SerializedName("user")
    public LPUserModel user;
}
