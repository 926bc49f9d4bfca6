package com.baijiayun.livecore.models;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.utils.LPChatMessageParser;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * Chat message as the chat server relays it. to is "-1" for a message to the whole room and the
 * receiver's user id for a whisper. newTime is only a local time header for the chat list.
 * messageType is the signal name ("message_receive"); getMessageType is the kind of content.
 */
public class LPMessageModel extends LPDataModel implements IMessageModel {
    @SerializedName("message_type")
    public String messageType;
    @SerializedName("time")
    public Date timestamp;
    @SerializedName("id")
    public String id;
    @SerializedName("content")
    public String content;
    @SerializedName("data")
    public LPMessageDataModel data;
    @SerializedName("from")
    public LPMessageUserModel from;
    @SerializedName("to")
    public String to;
    @SerializedName("to_user")
    public LPMessageUserModel toUser;
    @SerializedName("from_uid")
    public String fromUserId;
    @SerializedName("channel")
    public String channel;
    // the users the message mentions, and the message it quotes
    @SerializedName("at")
    public List<LPMessageAtUserModel> at;
    @SerializedName("reference")
    public LPMessageReferenceModel reference;

    public transient Date newTime;

    /**
     * A message without data may still carry an emoji or image code in its content; the parser
     * turns that into data. Plain text keeps data null.
     */
    public void parse(LPChatMessageParser parser) {
        if (data == null && parser != null && !TextUtils.isEmpty(content)) {
            data = parser.getDataFromContent(content, 0, 0);
        }
    }

    public boolean isPrivateChat() {
        return !TextUtils.isEmpty(to) && !"-1".equals(to);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public LPMessageUserModel getFrom() {
        return from;
    }

    @Override
    public Date getTime() {
        return timestamp;
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public LPMessageDataModel getData() {
        return data;
    }

    /**
     * The image or emoji address; null for text.
     */
    @Override
    public String getUrl() {
        return data == null ? null : data.url;
    }

    /**
     * Decided by the data's type: "image", "emoji" or a gift ("gift"/"reward"); anything else,
     * and a message without data, is text.
     */
    @Override
    public LPConstants.MessageType getMessageType() {
        if (data == null || data.type == null) {
            return LPConstants.MessageType.Text;
        }
        switch (data.type.toLowerCase()) {
            case "image":
            case "img":
                return LPConstants.MessageType.Image;
            case "emoji":
                return LPConstants.MessageType.Emoji;
            case "gift":
            case "reward":
                return LPConstants.MessageType.Reward;
            default:
                return LPConstants.MessageType.Text;
        }
    }

    @Override
    public String toString() {
        return "LPMessageModel{" +
                "id='" + id + '\'' +
                ", content='" + content + '\'' +
                ", from=" + from +
                ", to='" + to + '\'' +
                '}';
    }
}
