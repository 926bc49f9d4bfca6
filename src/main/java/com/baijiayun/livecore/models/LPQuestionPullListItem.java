/*
 * Gson fills each field from the JSON key in its SerializedName; from carries a full LPUserModel.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One entry of a question thread.
 */
public class LPQuestionPullListItem {
    @SerializedName("content")
    public String content;
    @SerializedName("from")
    public LPUserModel from;
    @SerializedName("time")
    public Date time;
}
