package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Speaker notes of one document, one entry per page that has notes.
 */
public class LPRemarkInfoModel extends LPDataModel {
    @SerializedName("remark")
    public List<LPRemarkModel> remark;

    public static class LPRemarkModel extends LPDataModel {
        /**
         * Page index within the document, as a string.
         */
        @SerializedName("page")
        public String page;
        @SerializedName("remark")
        public String remark;
    }
}
