package com.baijiayun.livecore.utils;

import android.text.TextUtils;

import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPMessageDataModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the special chat contents: an image is sent as "[img:url]" and an expression as its
 * "[name]" or "[key]". Anything else is plain text.
 */
public class LPChatMessageParser {

    private static final String IMAGE_PREFIX = "[img:";
    private static final String IMAGE_SUFFIX = "]";

    private final Map<String, LPExpressionModel> expressions = new HashMap<>();

    public LPChatMessageParser(List<LPExpressionModel> expressionList) {
        if (expressionList == null) {
            return;
        }
        for (LPExpressionModel expression : expressionList) {
            if (!TextUtils.isEmpty(expression.name)) {
                expressions.put("[" + expression.name + "]", expression);
            }
            if (!TextUtils.isEmpty(expression.key)) {
                expressions.put("[" + expression.key + "]", expression);
            }
        }
    }

    /**
     * The chat content that carries an uploaded image.
     */
    public static String toImageMessage(String url) {
        return IMAGE_PREFIX + url + IMAGE_SUFFIX;
    }

    /**
     * The image or expression data of a content, with the given image size; null for plain
     * text.
     */
    public LPMessageDataModel getDataFromContent(String content, int width, int height) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (content.startsWith(IMAGE_PREFIX) && content.endsWith(IMAGE_SUFFIX)
                && content.length() > IMAGE_PREFIX.length() + IMAGE_SUFFIX.length()) {
            LPMessageDataModel data = new LPMessageDataModel();
            data.type = "image";
            data.url = content.substring(IMAGE_PREFIX.length(), content.length() - IMAGE_SUFFIX.length());
            data.width = width;
            data.height = height;
            return data;
        }
        LPExpressionModel expression = expressions.get(content);
        if (expression != null) {
            LPMessageDataModel data = new LPMessageDataModel();
            data.type = "emoji";
            data.key = expression.key;
            data.url = expression.url;
            return data;
        }
        return null;
    }
}
