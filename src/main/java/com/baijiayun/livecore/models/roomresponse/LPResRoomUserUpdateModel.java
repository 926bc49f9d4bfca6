package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.google.gson.annotations.SerializedName;

/**
 * A user's state changed (media state, camera cover, replacement number).
 */
public class LPResRoomUserUpdateModel extends LPResRoomModel {
    @SerializedName("user")
    public LPUserModel user;
}
