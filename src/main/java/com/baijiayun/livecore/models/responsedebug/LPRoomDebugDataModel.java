package com.baijiayun.livecore.models.responsedebug;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * Data of a reply to a debug command.
 */
public class LPRoomDebugDataModel extends LPDataModel {
    @SerializedName("command_type")
    public String commandType;
}
