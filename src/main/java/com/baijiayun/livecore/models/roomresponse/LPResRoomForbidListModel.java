package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to get_forbid_list: the users forbidden to chat.
 */
public class LPResRoomForbidListModel extends LPResRoomModel {
    @SerializedName("user_list")
    public List<LPUserModel> userList;
}
