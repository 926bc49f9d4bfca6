package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An answer (quiz with options) as started, updated and submitted through the room server. The
 * sender's user_id comes from the room message itself.
 */
public class LPAnswerModel extends LPResRoomModel {
    @SerializedName("id")
    public String id;
    /**
     * 1 for a judgement (right/wrong) question, 0 for a choice question.
     */
    @SerializedName("type")
    public int type;
    @SerializedName("description")
    public String description;
    @SerializedName("options")
    public List<LPAnswerSheetOptionModel> options;
    /**
     * Countdown length in seconds.
     */
    @SerializedName("duration")
    public long duration;
    /**
     * Start time in seconds.
     */
    @SerializedName("time_start")
    public long timeStart;
    @SerializedName("is_show_answer")
    public boolean isShowAnswer;
    @SerializedName("user_participate_count")
    public int userParticipateCount;
    @SerializedName("user_submit_count")
    public int userSubmitCount;
    @SerializedName("user_correct_count")
    public int userCorrectCount;

    public boolean isJudgement() {
        return type == 1;
    }

    public void setType(boolean isJudgement) {
        this.type = isJudgement ? 1 : 0;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
