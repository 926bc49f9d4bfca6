/*
 * Follows one upload through its life. The file path is fixed when the model is built, and the
 * caller's flags choose the kind of upload. The server's answer is then written in through
 * setFileId, setHomeworkId and setStatus, and the getters read the result back.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.imodels.IUserModel;

/**
 * A local file queued for upload, with what kind of upload it is. fileId (and homeworkId for
 * homework) are set once the server has answered; status 1 means the upload failed.
 */
public class LPUploadingDocumentModel {
    /**
     * Final, so one model always stands for exactly one local file; a second file needs its own
     * model.
     */
    private final String filePath;
    /**
     * Stays null when the one-argument constructor is used.
     */
    private IUserModel self;
    /**
     * Stays null until setFileId is called with the server's id.
     */
    private String fileId;
    private String homeworkId;
    /**
     * Every flag starts false, and the flags are independent: setting one does not clear the
     * others.
     */
    private boolean isImg;
    private boolean isHomework;
    private boolean isCloudFile;
    private boolean isAnimPPT;
    private boolean isFromChat;
    /**
     * Starts at 0; setStatus(1) records a failed upload.
     */
    private int status;

    /**
     * Leaves self null, so use the two-argument constructor when the uploader has to go with the
     * upload.
     */
    public LPUploadingDocumentModel(String filePath) {
        this.filePath = filePath;
    }

    public LPUploadingDocumentModel(String filePath, IUserModel self) {
        this.filePath = filePath;
        this.self = self;
    }

    public String getFilePath() {
        return filePath;
    }

    // the uploader; cloud file uploads need it
    public IUserModel getSelf() {
        return self;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public boolean isImg() {
        return isImg;
    }

    public void setImg(boolean img) {
        isImg = img;
    }

    public boolean isHomework() {
        return isHomework;
    }

    public void setHomework(boolean homework) {
        isHomework = homework;
    }

    public boolean isCloudFile() {
        return isCloudFile;
    }

    public void setCloudFile(boolean cloudFile) {
        isCloudFile = cloudFile;
    }

    public boolean isAnimPPT() {
        return isAnimPPT;
    }

    public void setAnimPPT(boolean animPPT) {
        isAnimPPT = animPPT;
    }

    public boolean isFromChat() {
        return isFromChat;
    }

    public void setFromChat(boolean fromChat) {
        isFromChat = fromChat;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
