package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Users moved into groups: for each group, the members that joined it and where they came from.
 */
public class LPResRoomGroupMemberModel extends LPResRoomModel {
    @SerializedName("groups")
    public List<GroupItem> groups;

    public static class GroupItem extends LPDataModel {
        @SerializedName("id")
        public int id;
        @SerializedName("members")
        public List<GroupMember> members;
    }

    public static class GroupMember extends LPDataModel {
        @SerializedName("user_number")
        public String userNum;
        /**
         * The group the member was in before.
         */
        @SerializedName("prev_group")
        public int prevGroup;
    }
}
