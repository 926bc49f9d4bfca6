package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to "blocked_user_list_req": every user blocked from the room.
 */
public class LPResRoomBlockedUserListMOdel extends LPResRoomModel {
    @SerializedName("user_list")
    public LPUserModel[] blockedUserList;
}
