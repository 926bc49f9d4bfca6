package com.baijiayun.videoplayer.bean;

/**
 * What the player tells about the video it has set up.
 */
public class BJYVideoInfo {
    public long videoId;

    public long getVideoId() {
        return videoId;
    }
}
