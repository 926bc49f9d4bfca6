package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to "user_active_req": the users on stage with their streams, and the presenter.
 */
public class LPResRoomActiveUserListModel extends LPResRoomModel {
    @SerializedName("user_list")
    public List<LPResRoomActiveUserModel> user_list;
    @SerializedName("presenter")
    public String presenterId;
}
