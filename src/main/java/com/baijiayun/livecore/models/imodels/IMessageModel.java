package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPMessageDataModel;

import java.util.Date;

/**
 * A chat message as the chat list shows it.
 */
public interface IMessageModel {
    String getId();

    IUserModel getFrom();

    Date getTime();

    String getContent();

    /**
     * The image, expression or gift data; null for plain text.
     */
    LPMessageDataModel getData();

    /**
     * The image or expression address; null for plain text.
     */
    String getUrl();

    LPConstants.MessageType getMessageType();
}
