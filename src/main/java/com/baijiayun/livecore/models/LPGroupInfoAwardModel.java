/*
 * Gson fills groups from the groups array, giving one GroupsBean per entry that pairs a group
 * number with its award count.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Award counts of all groups.
 */
public class LPGroupInfoAwardModel extends LPResRoomModel {
    @SerializedName("groups")
    public List<GroupsBean> groups;

    public static class GroupsBean {
        @SerializedName("group")
        public int group;
        /**
         * A missing count key leaves 0.
         */
        @SerializedName("count")
        public int count;
    }
}
