/*
 * Gson maps the room server's reply onto these fields by their SerializedName keys. Here the
 * question's text arrives as one string, while LPQuestionPubModel carries content as a list of
 * thread entries.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Reply to a question just sent.
 */
public class LPQuestionSendModel extends LPResRoomModel {
    @SerializedName("id")
    public String id;
    @SerializedName("status")
    public int status;
    @SerializedName("content")
    public String content;
    @SerializedName("from")
    public LPUserModel from;
    @SerializedName("time")
    public Date time;
    @SerializedName("category")
    public LPQuestionPullResModel.LPQuestionCategoryModel lpQuestionCategoryModel;
}
