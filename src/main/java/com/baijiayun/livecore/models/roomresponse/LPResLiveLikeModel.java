package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * Like count of the live show. total_count is the room's running total.
 */
public class LPResLiveLikeModel extends LPDataModel {
    @SerializedName(value = "total_count")
    public int totalCount;

    public int getTotalCount() {
        return totalCount;
    }
}
