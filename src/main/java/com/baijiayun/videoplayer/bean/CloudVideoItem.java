package com.baijiayun.videoplayer.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A cloud-recorded video that the teacher played in class, found by its file id.
 */
public class CloudVideoItem {
    @SerializedName("video_info")
    public VideoInfo videoInfo;

    public static class VideoInfo {
        public String fid;
        public String cover;
        public String mp3;
        @SerializedName("mp3_size")
        public long mp3Size;
        public CDNInfo[] urls;
    }
}
