package com.baijiayun.videoplayer.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * What the player needs to play one video: its definitions and their CDN addresses, the audio
 * track and the reporting settings. The mixed* fields place the video on the timeline of a mixed
 * playback; they are set locally and stay 0 otherwise.
 */
public class VideoItem {
    @SerializedName("video_id")
    public long videoId;
    public String guid;
    /**
     * Seconds.
     */
    public int duration;
    @SerializedName("video_info")
    public SectionItem videoInfo;
    @SerializedName("init_picture")
    public String initPicture;
    @SerializedName("audio_url")
    public String audioUrl;
    @SerializedName("audio_size")
    public long audioSize;
    public List<DefinitionItem> definition;
    @SerializedName("vod_default_definition")
    public String vodDefaultDefinition;
    @SerializedName("play_info")
    public PlayInfo playInfo;
    /**
     * Seconds between play reports.
     */
    @SerializedName("report_interval")
    public int reportInterval = 120;
    @SerializedName("tripartite_screen")
    public TripartiteScreen tripartiteScreen;
    public WaterMark watermark;
    @SerializedName("horse_lamp")
    public LPHorseLamp horseLamp;

    public long mixedId;
    public long mixedStartTime;
    public long mixedEndTime;
    public long mixedDuration;

    public static class DefinitionItem {
        public String type;
        public String name;
    }

    /**
     * One slot per definition; a slot is null when the video lacks that definition.
     */
    public static class PlayInfo {
        public PlayItem low;
        public PlayItem high;
        public PlayItem superHD;
        @SerializedName("720p")
        public PlayItem _720p;
        @SerializedName("1080p")
        public PlayItem _1080p;
        public PlayItem audio;
    }

    /**
     * A watermark image and its corner, "1" to "4" clockwise from top-start.
     */
    public static class WaterMark {
        public String url;
        public String pos;
    }
}
