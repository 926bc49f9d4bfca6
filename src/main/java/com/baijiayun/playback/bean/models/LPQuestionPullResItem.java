package com.baijiayun.playback.bean.models;

/**
 * A question of the question queue. id is numeric.
 */
public class LPQuestionPullResItem {
    public String id;
    public int status;
}
