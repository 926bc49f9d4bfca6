package com.baijiayun.livecore.wrapper.model;

import com.baijiayun.livecore.models.broadcast.LPPlayCloudVideoModel;

/**
 * The last known state of a cloud video played over RTMP: its address, status (0 stopped,
 * 1 playing, 2 paused), position in seconds and playback rate.
 */
public class LPRtmpStreamModel {
    public String url;
    public int status;
    public int currentTime;
    public float rate;

    public LPRtmpStreamModel(LPPlayCloudVideoModel playCloudVideoModel) {
        this.url = playCloudVideoModel.getUrl();
        this.status = playCloudVideoModel.status;
        this.currentTime = playCloudVideoModel.currentTime;
        this.rate = playCloudVideoModel.playbackRate;
    }
}
