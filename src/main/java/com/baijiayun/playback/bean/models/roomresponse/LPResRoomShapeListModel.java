/*
 * Gson model for a room response about whiteboard shapes on one document page, with equality
 * defined by document, page and shape identity.
 */
package com.baijiayun.playback.bean.models.roomresponse;

import android.text.TextUtils;

import com.baijiayun.playback.bean.models.LPShapeModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResRoomShapeListModel extends LPResRoomModel {
    @SerializedName("doc_id")
    public String docId;

    public int page;

    public LPShapeModel shape;

    @SerializedName("shape_list")
    public List<LPShapeModel> shapeList;

    @SerializedName("shape_append_list")
    public List<LPShapeModel> shapeAppendList;

    @SerializedName("shape_id")
    public String shapeId;


    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LPResRoomShapeListModel)) {
            return false;
        }
        LPResRoomShapeListModel o1 = (LPResRoomShapeListModel) o;
        // The other object's docId must be non-null here, since equals is called on it.
        if (o1.docId.equals(docId) && o1.page == page) {
            // When one side has no shape object, its shapeId string is compared in place of
            // shape.id, and TextUtils.equals treats two nulls as equal. Example: this.shape null,
            // shapeId "s1", other.shape.id "s1" gives true.
            if (shape == null && o1.shape == null) {
                return TextUtils.equals(shapeId, o1.shapeId);
            } else if (shape == null) {
                return TextUtils.equals(o1.shape.id, shapeId);
            } else if (o1.shape == null) {
                return TextUtils.equals(o1.shapeId, shape.id);
            } else {
                return shape.equals(o1.shape);
            }
        } else {
            return false;
        }
    }
}
