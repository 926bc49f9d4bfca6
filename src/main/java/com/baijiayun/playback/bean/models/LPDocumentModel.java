package com.baijiayun.playback.bean.models;

import com.google.gson.annotations.SerializedName;

/**
 * A document of the class, as listed by doc_all_res and added by doc_add. Converted documents
 * describe their pages in pageInfoModel, others in pageList; id "0" is the whiteboard, whose pages
 * are listed in pageIds.
 */
public class LPDocumentModel {
    public String id;
    public String name;
    public String number;
    @SerializedName("ppt_url")
    public String pptUrl;
    @SerializedName("page_info")
    public LPDocPageInfoModel pageInfoModel;
    @SerializedName("page_list")
    public LPDocPageModel[] pageList;

    /**
     * A converted document (isDoc or isH5Doc) has totalPages pages named urlPrefix + "_" + page +
     * ".png"; anything else is one page at url.
     */
    public static class LPDocPageInfoModel {
        public String url;
        @SerializedName("url_prefix")
        public String urlPrefix;
        public int width;
        public int height;
        @SerializedName("total_pages")
        public int totalPages;
        @SerializedName("is_doc")
        public boolean isDoc;
        @SerializedName("is_h5_doc")
        public boolean isH5Doc;
        @SerializedName("page_ids")
        public int[] pageIds;
    }

    public static class LPDocPageModel {
        public String url;
        public int width;
        public int height;
    }
}
