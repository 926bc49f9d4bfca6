package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * A quiz (随堂测验) as the web API and the room server return it: its questions, and in the
 * teacher's detail the students' submits. A submit's solution maps question ids to the answers
 * given, as quiz_submit sends it.
 */
public class LPQuizModel extends LPDataModel {
    @SerializedName("id")
    public long id;
    @SerializedName("title")
    public String title;
    @SerializedName("questions")
    public List<Question> questions;
    @SerializedName("submits")
    public List<Submit> submits;

    public static class Question {
        @SerializedName("id")
        public String id;
        @SerializedName("content")
        public String content;
        @SerializedName("options")
        public List<String> options;
        @SerializedName("answer")
        public String answer;
    }

    public static class Submit {
        @SerializedName("user_number")
        public String userNumber;
        @SerializedName("user_name")
        public String userName;
        @SerializedName("user_group")
        public int userGroup;
        @SerializedName("solution")
        public Map<String, Object> solution;
    }
}
