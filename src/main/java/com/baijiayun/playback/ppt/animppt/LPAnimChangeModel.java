package com.baijiayun.playback.ppt.animppt;

/**
 * A page (and animation step) the PPT should show: page is the page index of a document, or the
 * page id of a whiteboard page (doc "0"); index is its position in the doc list.
 */
public class LPAnimChangeModel {
    public String docId;
    public int page;
    public int step;
    public int index;
    public long offsetTimeStampMs;

    public LPAnimChangeModel(String docId, int page, int step, int index, long offsetTimeStampMs) {
        this.docId = docId;
        this.page = page;
        this.step = step;
        this.index = index;
        this.offsetTimeStampMs = offsetTimeStampMs;
    }
}
