/*
 * Debug reply data that carries one runtime snapshot of this client under runtime_info.
 */
package com.baijiayun.livecore.models.responsedebug;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to "runtime_info_req".
 */
public class LPRoomDebugDataRuntimeInfoModel extends LPRoomDebugDataModel {
    @SerializedName("runtime_info")
    public LPRuntimeInfoModel runtimeInfo;
}
