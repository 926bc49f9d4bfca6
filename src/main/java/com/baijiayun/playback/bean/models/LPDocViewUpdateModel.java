package com.baijiayun.playback.bean.models;

import com.google.gson.annotations.SerializedName;

/**
 * Value of a doc_update broadcast; action "stick" brings the document docId back to the front.
 */
public class LPDocViewUpdateModel {
    public String action;
    @SerializedName("doc_id")
    public String docId;
}
