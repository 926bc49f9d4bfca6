package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of questions, with the room's question forbid state and the total count.
 */
public class LPQuestionPullResModel extends LPResRoomModel {
    @SerializedName("forbid_status")
    public boolean forbidStatus;
    @SerializedName("list")
    public List<LPQuestionPullResItem> list;
    @SerializedName("category")
    public LPQuestionCategoryModel lpQuestionCategoryModel;

    /**
     * Question counts; total is the number of questions in the room.
     */
    public static class LPQuestionCategoryModel {
        @SerializedName("total")
        public int total;
    }
}
