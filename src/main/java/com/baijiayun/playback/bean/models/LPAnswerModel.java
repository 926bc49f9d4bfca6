package com.baijiayun.playback.bean.models;

import com.baijiayun.playback.bean.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * An answer (quiz with options) as started in class.
 */
public class LPAnswerModel extends LPResRoomModel {
    public String id;
    /**
     * 1 for a judgement (right/wrong) question, 0 for a choice question.
     */
    public int type;
    public String description;
    /**
     * Countdown length in seconds.
     */
    public long duration;
    /**
     * Start time in milliseconds.
     */
    @SerializedName("time_start")
    public long timeStart;
    @SerializedName("is_show_answer")
    public boolean isShowAnswer;
}
