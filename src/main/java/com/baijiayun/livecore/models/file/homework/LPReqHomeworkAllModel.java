package com.baijiayun.livecore.models.file.homework;

import com.baijiayun.livecore.models.LPUploadHomeworkUserModel;
import com.google.gson.annotations.SerializedName;

/**
 * Asks the room server for one page of the homework list, optionally filtered by a keyword. A
 * null cursor asks for the first page.
 */
public class LPReqHomeworkAllModel {
    @SerializedName("user")
    public LPUploadHomeworkUserModel user;
    @SerializedName("cursor")
    public LPHomeworkAllCursorModel cursor;
    @SerializedName("page_size")
    public int pageSize;
    @SerializedName("keyword")
    public String keyword;

    public LPReqHomeworkAllModel(LPUploadHomeworkUserModel user, LPHomeworkAllCursorModel cursor, int pageSize, String keyword) {
        this.user = user;
        this.cursor = cursor;
        this.pageSize = pageSize;
        this.keyword = keyword;
    }
}
