package com.baijiayun.playback.util;

import android.text.TextUtils;

import com.baijiayun.playback.bean.models.LPExpressionModel;

import java.util.HashMap;
import java.util.List;

/**
 * Resolves expression codes in chat text. An expression is written as "[name]" or "[key]", and
 * both map to its image address.
 */
public class LPChatMessageParser {

    private final HashMap<String, String> hmEmojiServer = new HashMap<>();

    /**
     * Replaces the known expressions; null clears them.
     */
    public void setExpressions(List<LPExpressionModel> expressions) {
        hmEmojiServer.clear();
        if (expressions == null) {
            return;
        }
        for (LPExpressionModel expression : expressions) {
            if (!TextUtils.isEmpty(expression.name)) {
                hmEmojiServer.put("[" + expression.name + "]", expression.url);
            }
            if (!TextUtils.isEmpty(expression.key)) {
                hmEmojiServer.put("[" + expression.key + "]", expression.url);
            }
        }
    }

    /**
     * Expression code to image address, for every known expression.
     */
    public HashMap<String, String> getHmEmojiServer() {
        return hmEmojiServer;
    }
}
