package com.baijiayun.livecore.models.file.homework;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the homework list, answering LPReqHomeworkAllModel; keyword echoes the request's, so
 * an empty one belongs to the full list and any other to a search.
 */
public class LPResHomeworkAllModel extends LPResRoomModel {
    @SerializedName("homework_list")
    public List<LPHomeworkModel> homeworkModelList = new ArrayList<>();
    @SerializedName("total_count")
    public int totalCount;
    @SerializedName("has_more")
    public boolean hasMore;
    @SerializedName("keyword")
    public String searchKeyword;

    public List<LPHomeworkModel> getHomeworkModelList() {
        return homeworkModelList;
    }

    public void setHomeworkModelList(List<LPHomeworkModel> homeworkModelList) {
        this.homeworkModelList = homeworkModelList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    /**
     * A copy with its own list, so observers never see the list change under them.
     */
    public LPResHomeworkAllModel copy() {
        LPResHomeworkAllModel copy = new LPResHomeworkAllModel();
        copy.messageType = messageType;
        copy.classId = classId;
        copy.userId = userId;
        copy.homeworkModelList = homeworkModelList == null ? new ArrayList<>() : new ArrayList<>(homeworkModelList);
        copy.totalCount = totalCount;
        copy.hasMore = hasMore;
        copy.searchKeyword = searchKeyword;
        return copy;
    }
}
