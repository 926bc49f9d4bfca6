/*
 * Holds the acting user's number, name and role, which Gson writes under the keys user_number,
 * user_name and user_role. copyData builds it from any IUserModel, and the getters only read the
 * fields back.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.google.gson.annotations.SerializedName;

/**
 * The user a homework upload, deletion or list request is made for.
 */
public class LPUploadHomeworkUserModel {
    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("user_name")
    public String userName;
    /**
     * The field is called userType, but it is sent under the user_role key.
     */
    @SerializedName("user_role")
    public LPConstants.LPUserType userType;

    public LPUploadHomeworkUserModel(String userNumber, String userName, LPConstants.LPUserType userType) {
        this.userNumber = userNumber;
        this.userName = userName;
        this.userType = userType;
    }

    /**
     * Copies number, name and type once, so later changes to the user do not reach this model. A
     * null user throws NullPointerException when getNumber is called on it.
     */
    public static LPUploadHomeworkUserModel copyData(IUserModel user) {
        return new LPUploadHomeworkUserModel(user.getNumber(), user.getName(), user.getType());
    }

    public String getUserNumber() {
        return userNumber;
    }

    public String getUserName() {
        return userName;
    }

    public LPConstants.LPUserType getUserType() {
        return userType;
    }
}
