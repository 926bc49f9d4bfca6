package com.baijiayun.playback.bean.models;

import com.google.gson.annotations.SerializedName;

/**
 * State of a cloud video played into the class, broadcast as "play_cloud_video". status is 0 for
 * stopped, 1 for playing and 2 for paused; currentTime is in seconds.
 */
public class LPPlayCloudVideoModel {
    public String fid;
    public int status;
    @SerializedName("current_time")
    public int currentTime;
    @SerializedName("playback_rate")
    public float playbackRate;
}
