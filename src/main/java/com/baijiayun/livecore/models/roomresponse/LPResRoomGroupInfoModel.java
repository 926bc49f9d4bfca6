package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * The groups of a grouped class, as listed by "group_info" and changed by "group_info_update".
 */
public class LPResRoomGroupInfoModel extends LPResRoomModel {
    @SerializedName("groups")
    public GroupItem[] groups;

    public GroupItem newGroupItem(int id) {
        return new GroupItem(id);
    }

    public static class GroupItem extends LPDataModel {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        /**
         * Colour string such as "#FF8800"; may be empty.
         */
        @SerializedName("color")
        public String color;
        /**
         * In an update: true adds or changes the group, false removes it.
         */
        @SerializedName("add_group")
        public boolean addGroup;

        public GroupItem() {
        }

        public GroupItem(int id) {
            this.id = id;
        }
    }
}
