package com.baijiayun.livecore.ppt.util;

import android.text.TextUtils;

/**
 * Builds image URLs that ask the object storage to resize the image on the server, using its
 * "x-oss-process=image/resize" parameter.
 */
public class AliCloudImageUtil {

    private AliCloudImageUtil() {
    }

    /**
     * Appends the resize request to the URL, for example getScaledUrl(u, "m_lfit", 800, 600)
     * gives u + "?x-oss-process=image/resize,m_lfit,w_800,h_600" (joined with "&" when the URL
     * already has a query). Empty URLs, non-positive sizes and URLs that already carry a resize
     * request come back unchanged.
     */
    public static String getScaledUrl(String url, String mode, int width, int height) {
        if (TextUtils.isEmpty(url) || width <= 0 || height <= 0 || url.contains("x-oss-process=")) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        builder.append(url.contains("?") ? "&" : "?");
        builder.append("x-oss-process=image/resize");
        if (!TextUtils.isEmpty(mode)) {
            builder.append(',').append(mode);
        }
        builder.append(",w_").append(width).append(",h_").append(height);
        return builder.toString();
    }
}
