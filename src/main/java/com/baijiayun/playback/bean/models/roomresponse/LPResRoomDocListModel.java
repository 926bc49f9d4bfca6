package com.baijiayun.playback.bean.models.roomresponse;

import android.text.TextUtils;

import com.baijiayun.playback.bean.models.LPDocumentModel;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * One document signal: doc_all_res (docList), doc_add (doc), page_add, page_change or doc_del.
 * Whiteboard pages (docId "0") are matched by pageId, document pages by page; step is the
 * animation step of that page.
 */
public class LPResRoomDocListModel extends LPResRoomModel {
    @SerializedName("doc_id")
    public String docId;
    public int page;
    @SerializedName("page_id")
    public int pageId;
    public int step;
    @SerializedName("offset_timestamp")
    public int offsetTimestamp;
    @SerializedName("offset_timestamp_ms")
    public int offsetTimeStampMs;
    /**
     * Present on page changes made by a user action; null on replayed state.
     */
    public JsonElement event;
    public LPDocumentModel doc;
    @SerializedName("doc_list")
    public List<LPDocumentModel> docList;

    /**
     * Two page changes are equal when they show the same page at the same step.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LPResRoomDocListModel)) {
            return false;
        }
        LPResRoomDocListModel other = (LPResRoomDocListModel) o;
        return TextUtils.equals(docId, other.docId) && page == other.page
                && pageId == other.pageId && step == other.step;
    }

    @Override
    public int hashCode() {
        return Objects.hash(docId, page, pageId, step);
    }
}
