package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * One option of an answer sheet. The key names match what answer_start broadcasts carry
 * ("text", "isRight").
 */
public class LPAnswerSheetOptionModel {
    @SerializedName("text")
    public String text;
    @SerializedName("isRight")
    public boolean isRight;
    @SerializedName("isCorrect")
    public boolean isCorrect;
    @SerializedName("selected_count")
    public int selectedCount;
}
