package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * The room's quiz states, kept in the room cache under "quiz_cache_list": quiz id to
 * LPQuizCacheStauts type, and the quiz changed last.
 */
public class LPQuizCacheModel extends LPDataModel {
    @SerializedName("quiz_status_list")
    public HashMap<String, Integer> quizStatusList;
    @SerializedName("updated_quiz_id")
    public String updatedQuizId;
}
