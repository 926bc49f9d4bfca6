package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Numbers of the users whose video is mirrored horizontally and vertically.
 */
public class LPMirrorModeListModel extends LPResRoomModel {
    @SerializedName("horizon_user_list")
    public List<String> horizonUserList;
    @SerializedName("vertical_user_list")
    public List<String> verticalUserList;
}
