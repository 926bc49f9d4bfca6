/*
 * Flag model for the homework-upload broadcast. Gson can create it through the no-argument
 * constructor, which leaves allow false until the JSON sets it; the other constructor builds a
 * value to send.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * Value of the "allow_upload_homework" broadcast: whether students may upload homework.
 */
public class LPAllowUploadHomeworkModel extends LPDataModel {
    @SerializedName("allow")
    public boolean allow;

    public LPAllowUploadHomeworkModel() {
    }

    public LPAllowUploadHomeworkModel(boolean allow) {
        this.allow = allow;
    }

    public boolean isAllow() {
        return allow;
    }
}
