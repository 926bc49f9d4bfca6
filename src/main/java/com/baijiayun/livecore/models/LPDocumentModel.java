package com.baijiayun.livecore.models;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A document of the room, as listed by doc_all and added by doc_add. Converted documents describe
 * their pages in pageInfoModel; id "0" is the whiteboard, whose pages are listed in pageIds.
 */
public class LPDocumentModel extends LPDataModel {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("ext")
    public String ext;
    @SerializedName("number")
    public String number;
    @SerializedName("size")
    public long size;
    @SerializedName("ppt_url")
    public String pptUrl;
    @SerializedName("is_homework")
    public boolean isHomework;
    @SerializedName("homework_id")
    public String homeworkId;
    @SerializedName("is_cloud")
    public boolean isCloud;
    /**
     * 1 when drawing on the document is recorded.
     */
    @SerializedName("is_enable_record")
    public int isEnableRecord;
    /**
     * 1 for documents bound to the room, which are listed right after the whiteboard.
     */
    @SerializedName("bind_source")
    public int bindSource;
    @SerializedName("finder_path")
    public String finderPath;
    @SerializedName("last_modified")
    public long lastModified;
    @SerializedName("extra")
    public LPDocExtraModel extraModel;
    @SerializedName("page_info")
    public LPDocPageInfoModel pageInfoModel;
    @SerializedName("page_list")
    public LPDocPageModel[] pageList;
    /**
     * Page remarks keyed by the zero-based page index as a string.
     */
    @SerializedName("remark_info")
    public Map<String, String> remarkInfo;
    @SerializedName("user")
    public LPUserModel userModel;

    public LPDocumentModel() {
    }

    /**
     * A converted file. isHomework follows from a non-empty homeworkId.
     */
    public LPDocumentModel(String id, String homeworkId, String ext, String name, float width, float height,
                           String urlPrefix, String pptUrl, int totalPages, boolean isDoc, boolean isH5Doc,
                           Map<String, String> remarkInfo, boolean isCloud, long size) {
        this.id = id;
        this.homeworkId = homeworkId;
        this.isHomework = !TextUtils.isEmpty(homeworkId);
        this.ext = ext;
        this.name = name;
        this.pptUrl = pptUrl;
        this.remarkInfo = remarkInfo;
        this.isCloud = isCloud;
        this.size = size;
        pageInfoModel = new LPDocPageInfoModel();
        pageInfoModel.width = width;
        pageInfoModel.height = height;
        pageInfoModel.urlPrefix = urlPrefix;
        pageInfoModel.totalPages = totalPages;
        pageInfoModel.isDoc = isDoc;
        pageInfoModel.isH5Doc = isH5Doc;
    }

    /**
     * A single picture shown as a one-page document, credited to the given user. number and type
     * may be null.
     */
    public static LPDocumentModel getImgModelWithUserInfo(String fileId, String ext, String name, float width, float height,
                                                          String url, String userName, String userNumber,
                                                          LPConstants.LPUserType userType) {
        LPDocumentModel model = new LPDocumentModel();
        model.id = fileId;
        model.ext = ext;
        model.name = name;
        model.pageInfoModel = new LPDocPageInfoModel();
        model.pageInfoModel.url = url;
        model.pageInfoModel.width = width;
        model.pageInfoModel.height = height;
        model.pageInfoModel.totalPages = 1;
        model.addUserInfo(userName, userNumber, userType);
        return model;
    }

    public void addUserInfo(String name, String number, LPConstants.LPUserType type) {
        userModel = new LPUserModel();
        userModel.name = name;
        userModel.number = number;
        userModel.type = type;
    }

    public LPDocumentModel buildCloudFile(boolean isCloud) {
        this.isCloud = isCloud;
        return this;
    }

    public LPDocumentModel buildHomework(boolean isHomework, String homeworkId) {
        this.isHomework = isHomework;
        this.homeworkId = homeworkId;
        return this;
    }

    public String getDocId() {
        return id;
    }

    /**
     * Pages of the document. A converted document (isDoc or isH5Doc) has totalPages pages named
     * urlPrefix + "_" + page + ".png"; anything else is one page at url.
     */
    public static class LPDocPageInfoModel {
        @SerializedName("url")
        public String url;
        @SerializedName("url_prefix")
        public String urlPrefix;
        @SerializedName("width")
        public float width;
        @SerializedName("height")
        public float height;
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
        @SerializedName("url")
        public String url;
        @SerializedName("width")
        public float width;
        @SerializedName("height")
        public float height;
    }
}
