package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A question with its thread (the question and its answers). id is numeric.
 */
public class LPQuestionPullResItem {
    @SerializedName("id")
    public String id;
    @SerializedName("status")
    public int status;
    @SerializedName("item_list")
    public List<LPQuestionPullListItem> itemList;
}
