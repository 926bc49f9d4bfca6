package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer sheet sent as the value of an answer_start broadcast. The receiving side reads the keys
 * isJudgement, countDownTime, startCountDownTime, description and options.
 */
public class LPAnswerSheetModel extends LPDataModel {
    @SerializedName("isJudgement")
    public boolean isJudgement;
    /**
     * Start of the countdown in milliseconds.
     */
    @SerializedName("startCountDownTime")
    public long startCountDownTime;
    /**
     * Length of the countdown in seconds.
     */
    @SerializedName("countDownTime")
    public long countDownTime;
    @SerializedName("description")
    public String desc;
    @SerializedName("options")
    public List<LPAnswerSheetOptionModel> options;
}
