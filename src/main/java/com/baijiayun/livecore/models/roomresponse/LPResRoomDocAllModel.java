package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDocumentModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to "doc_all_req": every document of the room and the page shown now (docId, page,
 * pageId, step as in LPResRoomPageChangeModel).
 */
public class LPResRoomDocAllModel extends LPResRoomModel {
    @SerializedName("doc_list")
    public List<LPDocumentModel> docList;
    @SerializedName("doc_id")
    public String docId;
    @SerializedName("page")
    public int page;
    @SerializedName("page_id")
    public int pageId;
    @SerializedName("step")
    public int step;
    /**
     * The class the documents come from; set while this room is relaying another.
     */
    @SerializedName("original_class_id")
    public String originalClassId;
}
