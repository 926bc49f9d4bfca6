package com.baijiayun.livecore.models.responsedebug;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The local debug log, keyed by timestamp, each value "formatted time-message".
 */
public class LPDebugLocalLoginfo extends LPDataModel {
    @SerializedName("time_and_info")
    public Map<String, String> timeAndInfo;
}
