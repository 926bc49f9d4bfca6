package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

/**
 * A document signal (doc_add, page_change, doc_all_res or page_add) with the fields the document
 * timeline needs read out of its JSON.
 */
public class PageSignal extends JsonItem {
    public String docId;
    public String name;
    public int page;
    public int pageId;
    public int step;

    public PageSignal(JsonObject data, int offsetTimestamp, String messageType) {
        super(data, offsetTimestamp, messageType);
    }

    /**
     * A copy of source carrying new JSON and new times, as when a page is shown again later.
     */
    public PageSignal(PageSignal source, JsonObject data, int offsetTimestamp, int offsetTimestampMs) {
        super(data, offsetTimestamp, source.getMessageType());
        this.offsetTimestampMs = offsetTimestampMs;
        this.docId = source.docId;
        this.name = source.name;
        this.page = source.page;
        this.pageId = source.pageId;
        this.step = source.step;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
