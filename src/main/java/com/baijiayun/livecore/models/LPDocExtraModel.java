package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * View state of a document: scroll position of an H5 document, current page and animation step.
 */
public class LPDocExtraModel {
    @SerializedName("scroll_top")
    public String scrollTop;
    @SerializedName("page")
    public int page;
    @SerializedName("step")
    public int step;
}
