/*
 * Gson maps video_info onto the nested VideoInfo, which holds the file id and a list of VideoUrl
 * entries, each only an address.
 */
package com.baijiayun.livecore.models.courseware;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A video courseware of the room.
 */
public class LPMediaCoursewareModel {
    @SerializedName("video_info")
    public VideoInfo videoInfo;

    public static class VideoInfo {
        @SerializedName("fid")
        public String fid;
        /**
         * Null when the key is absent; one fid can carry several addresses.
         */
        @SerializedName("urls")
        public List<VideoUrl> urls;
    }

    public static class VideoUrl {
        @SerializedName("url")
        public String url;
    }
}
