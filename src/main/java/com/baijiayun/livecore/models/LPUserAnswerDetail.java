package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One user's answer in an answer sheet record.
 */
public class LPUserAnswerDetail {
    @SerializedName("user")
    public LPUserModel user;
    @SerializedName("is_correct")
    public boolean isCorrect;
    /** The options the user chose, as the answer sent them. */
    @SerializedName("answers")
    public List<LPAnswerSheetOptionModel> answers;

    /**
     * Takes over the other detail's answer; the user stays this detail's own.
     */
    public void copy(LPUserAnswerDetail other) {
        if (other == null) {
            return;
        }
        this.isCorrect = other.isCorrect;
        this.answers = other.answers;
    }
}
