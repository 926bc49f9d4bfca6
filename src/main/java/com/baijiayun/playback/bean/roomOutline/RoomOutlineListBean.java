package com.baijiayun.playback.bean.roomOutline;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The room outline response: the page outlines grouped by document.
 */
public class RoomOutlineListBean {
    @SerializedName("room_outline")
    private List<RoomOutlineData> roomOutline;

    /**
     * Never null; an absent list reads as an empty, modifiable one.
     */
    public List<RoomOutlineData> getRoomOutline() {
        if (roomOutline == null) {
            roomOutline = new ArrayList<>();
        }
        return roomOutline;
    }

    /**
     * The outline of one document. offsetTimeStampMs is when the document was first shown, used to
     * sort the documents.
     */
    public static class RoomOutlineData {
        @SerializedName("doc_id")
        private String docId;
        @SerializedName("room_outline_list")
        private List<RoomOutlineTextBean> roomOutlineList;
        private transient int offsetTimeStampMs;

        public RoomOutlineData() {
        }

        /**
         * A document with no outline of its own.
         */
        public RoomOutlineData(String docId) {
            this.docId = docId;
        }

        public String getDocId() {
            return docId;
        }

        public List<RoomOutlineTextBean> getRoomOutlineList() {
            return roomOutlineList;
        }

        public int getOffsetTimeStampMs() {
            return offsetTimeStampMs;
        }

        public void setOffsetTimeStampMs(int offsetTimeStampMs) {
            this.offsetTimeStampMs = offsetTimeStampMs;
        }
    }
}
