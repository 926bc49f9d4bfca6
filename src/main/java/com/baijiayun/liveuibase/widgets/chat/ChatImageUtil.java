package com.baijiayun.liveuibase.widgets.chat;

public class ChatImageUtil {

    private ChatImageUtil() {
    }

    /**
     * Fits size ({width, height}) in place: the longer side is scaled down to maxSize, then the
     * shorter side up to minSize, keeping the ratio where it can. An unknown size (not positive)
     * becomes maxSize square.
     */
    public static void calculateImageSize(int[] size, int maxSize, int minSize) {
        if (size[0] <= 0 || size[1] <= 0) {
            size[0] = maxSize;
            size[1] = maxSize;
            return;
        }
        int longer = Math.max(size[0], size[1]);
        if (longer > maxSize) {
            size[0] = size[0] * maxSize / longer;
            size[1] = size[1] * maxSize / longer;
        }
        size[0] = Math.max(size[0], minSize);
        size[1] = Math.max(size[1], minSize);
    }
}
