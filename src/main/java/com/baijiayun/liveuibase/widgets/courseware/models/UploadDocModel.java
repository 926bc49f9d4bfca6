package com.baijiayun.liveuibase.widgets.courseware.models;

import com.baijiayun.livecore.models.LPUploadingDocumentModel;

/**
 * A row of the upload list: the local file and, once the server has answered, its file id (and
 * homework id for homework).
 */
public class UploadDocModel {
    private final String path;
    private final String fileId;
    private final String homeworkId;
    private final boolean isCloudFile;
    private final boolean isHomeWork;

    public UploadDocModel(LPUploadingDocumentModel model) {
        path = model.getFilePath();
        fileId = model.getFileId();
        homeworkId = model.getHomeworkId();
        isCloudFile = model.isCloudFile();
        isHomeWork = model.isHomework();
    }

    public String getPath() {
        return path;
    }

    public String getFileId() {
        return fileId;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public boolean isCloudFile() {
        return isCloudFile;
    }

    public boolean isHomeWork() {
        return isHomeWork;
    }
}
