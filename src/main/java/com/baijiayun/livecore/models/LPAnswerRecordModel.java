package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The records of one answer, as pulled after it ended: each participant's answer keyed by user
 * number.
 */
public class LPAnswerRecordModel extends LPDataModel {
    @SerializedName("user_details")
    public Map<Object, LPUserAnswerDetail> userDetails;
}
