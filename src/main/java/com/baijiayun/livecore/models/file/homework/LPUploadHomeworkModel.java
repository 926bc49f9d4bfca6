/*
 * Gson reads the upload's flat JSON into these public fields. The IFileModel getters expose the
 * file id, extension, size and uploader name. getUserModel regroups the three uploader fields
 * (number, name, role) into one LPUploadHomeworkUserModel.
 */
package com.baijiayun.livecore.models.file.homework;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPUploadHomeworkUserModel;
import com.baijiayun.livecore.models.file.IFileModel;
import com.google.gson.annotations.SerializedName;

/**
 * A homework file as the upload answers it: the file, whether it can be previewed as a document,
 * and the uploading user.
 */
public class LPUploadHomeworkModel extends LPDataModel implements IFileModel {
    @SerializedName("homework_id")
    public String homeworkId;
    @SerializedName("fid")
    public String fileId;
    @SerializedName("name")
    public String name;
    @SerializedName("fext")
    public String fExt;
    @SerializedName("size")
    public long size;
    @SerializedName("can_preview")
    public boolean canPreview;
    /**
     * Where the homework was uploaded from; 0 is this client.
     */
    @SerializedName("upload_source")
    public int uploadSource;
    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("user_name")
    public String userName;
    /**
     * Bound from the key user_role, not user_type, into the LPUserType enum.
     */
    @SerializedName("user_role")
    public LPConstants.LPUserType userType;

    public String getHomeworkId() {
        return homeworkId;
    }

    @Override
    public String getFileId() {
        return fileId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getFExt() {
        return fExt;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    public boolean isCanPreview() {
        return canPreview;
    }

    /**
     * The only setter in the class; otherwise uploadSource is read from upload_source and reads as
     * 0 when that key is missing.
     */
    public void setUploadSource(int uploadSource) {
        this.uploadSource = uploadSource;
    }

    /**
     * The uploading user.
     */
    public LPUploadHomeworkUserModel getUserModel() {
        // Builds a new object on every call from userNumber, userName and userType, so later edits
        // to these fields show up in the next call's result; uploader keys absent from the JSON
        // arrive as null.
        return new LPUploadHomeworkUserModel(userNumber, userName, userType);
    }
}
