package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * A tutor's answer to a study room question, broadcast as "coach_answer_question": the student
 * who asked (storeQuestion's student_number) and the answer.
 */
public class LPStudyRoomTutorAnswerModel {
    @SerializedName("student_number")
    public String studentNumber;
    @SerializedName("answer_content")
    public String answerContent;
}
