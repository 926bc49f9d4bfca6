package com.baijiayun.playback.bean.models;

import android.text.TextUtils;

import com.baijiayun.playback.bean.models.imodels.IMessageModel;
import com.baijiayun.playback.util.LPChatMessageParser;

import java.util.Date;

/**
 * A chat message of the recorded class. to is "-1" (or empty) for a message to the whole class and
 * the receiver's user id for a private one.
 */
public class LPMessageModel implements IMessageModel {
    public String id;
    public String content;
    public LPUserModel from;
    public String to;
    public Date time;
    /**
     * The expression address when the content is an expression code; null for text. Set by
     * parse.
     */
    public transient String url;

    public boolean isPrivateChat() {
        return !TextUtils.isEmpty(to) && !"-1".equals(to);
    }

    public void parse(LPChatMessageParser parser) {
        if (parser != null && !TextUtils.isEmpty(content)) {
            url = parser.getHmEmojiServer().get(content);
        }
    }
}
