package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPShapeModel;
import com.google.gson.annotations.SerializedName;

/**
 * One shape on a page: added, appended to, updated or a laser pointer. Whiteboard pages (docId
 * "0") are addressed by page id, document pages by their index in the document.
 */
public class LPResRoomShapeSingleModel extends LPResRoomModel {
    @SerializedName("doc_id")
    public String docId;
    @SerializedName("page")
    public int page;
    @SerializedName("shape")
    public LPShapeModel shape;
}
