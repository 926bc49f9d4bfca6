package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Value of a divide_group broadcast: the groups the teacher made, each with its members.
 */
public class LPDivideGroupModel extends LPDataModel {
    @SerializedName("groups")
    public List<Group> groups;

    public static class Group {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("color")
        public String color;
        @SerializedName("user_numbers")
        public List<String> userNumbers;
    }
}
