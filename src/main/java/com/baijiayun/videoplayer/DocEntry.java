package com.baijiayun.videoplayer;

/**
 * The document on top of the view from a given moment on.
 */
public class DocEntry {
    public String docId;
    public int offsetTimestamp;
    public int offsetTimestampMs;

    public DocEntry(String docId, int offsetTimestamp, int offsetTimestampMs) {
        this.docId = docId;
        this.offsetTimestamp = offsetTimestamp;
        this.offsetTimestampMs = offsetTimestampMs;
    }

    public String getDocId() {
        return docId;
    }
}
