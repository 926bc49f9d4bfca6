/*
 * Room message that adds a document, carrying its full LPDocumentModel under the key doc.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDocumentModel;
import com.google.gson.annotations.SerializedName;

public class LPResRoomDocAddModel extends LPResRoomModel {
    @SerializedName("doc")
    public LPDocumentModel doc;
}
