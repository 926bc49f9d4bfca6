/*
 * Debug reply data that wraps the local log beside the inherited command_type.
 */
package com.baijiayun.livecore.models.responsedebug;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to "local_log_req".
 */
public class LPDebugLogInfoModel extends LPRoomDebugDataModel {
    @SerializedName("local_log")
    public LPDebugLocalLoginfo lpDebugLocalLoginfo;
}
