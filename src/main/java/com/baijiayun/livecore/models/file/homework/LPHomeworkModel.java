package com.baijiayun.livecore.models.file.homework;

import com.google.gson.annotations.SerializedName;

/**
 * An entry of the room's homework list. Homework bound to a cloud annotation has bindSource 1
 * and is listed first.
 */
public class LPHomeworkModel extends LPUploadHomeworkModel {
    @SerializedName("bind_source")
    public int bindSource;
    /**
     * Milliseconds since the epoch.
     */
    @SerializedName("last_modified_time")
    public long lastModifiedTime;

    /**
     * The list entry for a homework just uploaded.
     */
    public static LPHomeworkModel copyValueFromUploadModel(LPUploadHomeworkModel upload) {
        LPHomeworkModel model = new LPHomeworkModel();
        model.homeworkId = upload.homeworkId;
        model.fileId = upload.fileId;
        model.name = upload.name;
        model.fExt = upload.fExt;
        model.size = upload.size;
        model.canPreview = upload.canPreview;
        model.uploadSource = upload.uploadSource;
        model.userNumber = upload.userNumber;
        model.userName = upload.userName;
        model.userType = upload.userType;
        model.lastModifiedTime = System.currentTimeMillis();
        return model;
    }

    public int getBindSource() {
        return bindSource;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    /**
     * The extension, as the homework download names it (same as getFExt).
     */
    public String getFext() {
        return fExt;
    }
}
