package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * End of an attention detection: what each student reported (attention_detection_report).
 */
public class LPAttentionEndModel extends LPResRoomModel {
    @SerializedName("user_list")
    public List<Report> userList;

    public static class Report {
        @SerializedName("user")
        public LPUserModel user;
        /**
         * 0 attentive, 1 not, as the report sends it.
         */
        @SerializedName("attention_level")
        public int attentionLevel;
    }
}
