package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * component_destroy broadcast: closes a tool component (e.g. "tool_answer", "tool_timer") for
 * everyone.
 */
public class LPComponentDestroyModel extends LPDataModel {
    @SerializedName("value")
    public ValueBean value;

    public static class ValueBean {
        @SerializedName("component")
        public String component;
    }
}
