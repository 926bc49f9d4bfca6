package com.baijiayun.livecore.models.checksupport;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Room server reply to a support check: feature name (e.g. "homework") to whether the room
 * supports it.
 */
public class LPResCheckSupportModel extends LPResRoomModel {
    @SerializedName("support_status")
    private Map<String, Boolean> supportStatus;

    public Map<String, Boolean> getSupportStatus() {
        return supportStatus;
    }
}
