package com.baijiayun.livecore.models.responsedebug;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to "link_info_req": the up link first when publishing, then one entry per played stream.
 */
public class LPRoomDebugDataLinkInfoModel extends LPRoomDebugDataModel {
    @SerializedName("link_info")
    public List<LPLinkInfoModel> linkInfo;
}
