package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A question published (or its status changed); content may be empty for a status change.
 */
public class LPQuestionPubModel extends LPResRoomModel {
    @SerializedName("id")
    public String id;
    @SerializedName("status")
    public int status;
    @SerializedName("content")
    public List<LPQuestionPullListItem> content;
    @SerializedName("category")
    public LPQuestionPullResModel.LPQuestionCategoryModel categoryModel;
}
