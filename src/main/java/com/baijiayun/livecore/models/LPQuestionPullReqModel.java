package com.baijiayun.livecore.models;

/**
 * Request for a page of questions. isSelf is sent only when it is 0 or 1.
 */
public class LPQuestionPullReqModel {
    public int page;
    public int countPerPage;
    public int status;
    public String number;
    public int isSelf = -1;
}
