package com.baijiayun.livecore.models.broadcast;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * State of a cloud video played into the room, broadcast as "play_cloud_video". status is 0 for
 * stopped, 1 for playing and 2 for paused; currentTime is in seconds. isFromBroadcastCache marks
 * a model replayed from the broadcast cache on entering.
 */
public class LPPlayCloudVideoModel {
    @SerializedName("fid")
    public String fid;
    @SerializedName("from_id")
    public String fromId;
    @SerializedName("status")
    public int status;
    @SerializedName("current_time")
    public int currentTime;
    @SerializedName("playback_rate")
    public float playbackRate;
    // video address by format, e.g. "mp4"
    @SerializedName("url_list")
    public Map<String, String> urlList;

    public transient boolean isFromBroadcastCache;

    /**
     * The mp4 address, or null when there is none.
     */
    public String getUrl() {
        return urlList == null ? null : urlList.get("mp4");
    }

    @Override
    public String toString() {
        return "LPPlayCloudVideoModel{" +
                "fid='" + fid + '\'' +
                ", fromId='" + fromId + '\'' +
                ", status=" + status +
                ", currentTime=" + currentTime +
                ", playbackRate=" + playbackRate +
                ", url=" + getUrl() +
                '}';
    }
}
