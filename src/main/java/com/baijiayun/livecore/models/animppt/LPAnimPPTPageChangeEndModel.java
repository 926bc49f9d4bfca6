package com.baijiayun.livecore.models.animppt;

import com.google.gson.annotations.SerializedName;

/**
 * A finished page turn of a document: page is the index inside the document and step the
 * animation step on it. useRelativePage marks a page that is already document-relative for the
 * whiteboard.
 */
public class LPAnimPPTPageChangeEndModel {
    @SerializedName("doc_id")
    public String docId;
    @SerializedName("page")
    public int page;
    @SerializedName("step")
    public int step;

    public transient boolean useRelativePage;
}
