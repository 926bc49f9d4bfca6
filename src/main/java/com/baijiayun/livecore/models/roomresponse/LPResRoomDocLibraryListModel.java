/*
 * Carries a room's document library list from the doc_list key. Each entry is a nested
 * LPAttachDocModel whose id, server number, number, extension and name strings Gson fills as they
 * appear in the response.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResRoomDocLibraryListModel extends LPResRoomModel {
    @SerializedName("doc_list")
    public List<LPResRoomDocLibraryListModel.LPAttachDocModel> docList;
    public static class LPAttachDocModel extends LPDataModel{
        @SerializedName("fid")
        public String fid; //	所有资料唯一id
        @SerializedName("sn")
        public String sn; //	课件的服务器号
        @SerializedName("number")
        public String number;
        @SerializedName("ext")
        public String ext; //	后缀
        @SerializedName("name")
        public String name; //	资料名称
    }
}
