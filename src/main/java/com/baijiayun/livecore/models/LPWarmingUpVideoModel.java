package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Videos played before class starts. index (the next video to play) and isPlaying are local
 * playback state.
 */
public class LPWarmingUpVideoModel {
    @SerializedName("is_loop")
    public boolean isLoop;
    @SerializedName("list")
    public List<ListBean> list;

    public transient int index;
    public transient boolean isPlaying;

    public static class ListBean {
        @SerializedName("url")
        public String url;
    }
}
