package com.baijiayun.livecore.models.file.homework;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

/**
 * Where the next page of the homework list starts: after the given homework, whose uploader had
 * the given role.
 */
public class LPHomeworkAllCursorModel {
    @SerializedName("homework_id")
    public String homeworkId;
    @SerializedName("user_role")
    public LPConstants.LPUserType userType;

    public LPHomeworkAllCursorModel(String homeworkId, LPConstants.LPUserType userType) {
        this.homeworkId = homeworkId;
        this.userType = userType;
    }
}
