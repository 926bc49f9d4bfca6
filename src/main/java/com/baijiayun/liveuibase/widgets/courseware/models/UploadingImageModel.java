package com.baijiayun.liveuibase.widgets.courseware.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPMessageDataModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import java.util.Date;

/**
 * An image message of this user's while it uploads (to a user, or to all when null): url is the
 * local file, uploadUrl the server's once uploaded. Status 1 is a failed upload.
 */
public class UploadingImageModel implements IMessageModel {

    private final String url;
    private final IUserModel from;
    private final IUserModel to;
    private final Date time = new Date();
    private String uploadUrl;
    private int status;

    public UploadingImageModel(String url, IUserModel from, IUserModel to) {
        this.url = url;
        this.from = from;
        this.to = to;
    }

    public IUserModel getToUser() {
        return to;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public IUserModel getFrom() {
        return from;
    }

    @Override
    public Date getTime() {
        return time;
    }

    @Override
    public String getContent() {
        return "";
    }

    @Override
    public LPMessageDataModel getData() {
        return null;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public LPConstants.MessageType getMessageType() {
        return LPConstants.MessageType.Image;
    }
}
