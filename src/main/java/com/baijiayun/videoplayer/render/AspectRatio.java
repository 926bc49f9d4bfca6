package com.baijiayun.videoplayer.render;

/**
 * How the video frame fits its view: keeping its own ratio inside the view or cropped to fill it,
 * stretched to the view, at a fixed 16:9 or 4:3, or at its own size.
 */
public enum AspectRatio {
    FIT_PARENT,
    FILL_PARENT,
    MATCH_PARENT,
    RATIO_16_9,
    RATIO_4_3,
    ORIGIN
}
