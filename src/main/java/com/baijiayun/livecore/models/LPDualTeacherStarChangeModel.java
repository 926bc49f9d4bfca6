package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * Value of a user_star_change broadcast in dual-teacher rooms.
 */
public class LPDualTeacherStarChangeModel extends LPDataModel {
    @SerializedName("type")
    public String type;
    @SerializedName("user_number")
    public String userNumber;

    public LPDualTeacherStarChangeModel(String type, String userNumber) {
        this.type = type;
        this.userNumber = userNumber;
    }

    /**
     * An interface type, as listed in the partner config's comma-separated
     * notStarStudentInterfaceType.
     */
    public static class InterfaceType {
        private final String type;

        private InterfaceType(String type) {
            this.type = type;
        }

        public static InterfaceType from(String type) {
            return new InterfaceType(type);
        }

        public String getType() {
            return type;
        }
    }
}
