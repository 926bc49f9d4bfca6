package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Image information of an uploaded file: a picture (url) or a converted document, whose pages are
 * urlPrefix + "_" + page + ".png".
 */
public class LPDocumentImageModel extends LPDataModel {
    @SerializedName("fid")
    public String fileId;
    @SerializedName("name")
    public String name;
    @SerializedName("url")
    public String url;
    @SerializedName("url_prefix")
    public String urlPrefix;
    @SerializedName("ppt_html_url")
    public String pptHtmlUrl;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("total_pages")
    public int totalPages;
    @SerializedName("is_doc")
    public boolean isDoc;
    /**
     * Page remarks keyed by the zero-based page index as a string.
     */
    @SerializedName("remark_info")
    public Map<String, String> remarkInfo;
}
