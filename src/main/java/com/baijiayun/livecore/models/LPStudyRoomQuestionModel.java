package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * A student's question in a study room. id "-1" stands for no question.
 */
public class LPStudyRoomQuestionModel {
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
