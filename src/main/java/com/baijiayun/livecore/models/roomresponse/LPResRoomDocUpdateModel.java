package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDocExtraModel;
import com.google.gson.annotations.SerializedName;

/**
 * New view state (scroll position, page, step) of a document.
 */
public class LPResRoomDocUpdateModel extends LPResRoomModel {
    @SerializedName("doc_id")
    public String docId;
    @SerializedName("extra")
    public LPDocExtraModel docUpdateExtraModel;
}
