package com.baijiayun.livecore.models;

/**
 * Size of a played video. userId is the stream's user (or media) id; sessionType is the RTC
 * session type of the stream, 0 for players that have none.
 */
public class LPVideoSizeModel {
    public String userId;
    public int sessionType;
    public int width;
    public int height;

    public LPVideoSizeModel(String userId, int width, int height) {
        this.userId = userId;
        this.width = width;
        this.height = height;
    }

    public LPVideoSizeModel(String userId, int sessionType, int width, int height) {
        this(userId, width, height);
        this.sessionType = sessionType;
    }
}
