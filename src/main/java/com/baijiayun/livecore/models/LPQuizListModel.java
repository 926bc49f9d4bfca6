package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The room's quizzes, as the quiz list API returns them.
 */
public class LPQuizListModel extends LPDataModel {
    @SerializedName("list")
    public List<LPQuizModel> quizModelList;
}
