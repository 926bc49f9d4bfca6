package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request to publish a question, sent to the room server, which tells the room as question_pub
 * (LPQuestionPubModel) with the same fields.
 */
public class LPQuestionPubTriggerModel extends LPResRoomModel {
    @SerializedName("id")
    public String id;
    @SerializedName("status")
    public int status;
    @SerializedName("content")
    public List<LPQuestionPullListItem> content;
    @SerializedName("category")
    public LPQuestionPullResModel.LPQuestionCategoryModel categoryModel;
}
