package com.baijiayun.videoplayer.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The PPT outline of a three-part screen video: timed text entries and where the page images lie.
 */
public class TripartiteScreen {
    public Txt txt;
    public Ppt ppt;

    public static class Txt {
        public List<Content> content;
    }

    /**
     * An outline row. time is the second it starts at; isChecked is view state only.
     */
    public static class Content {
        public int time;
        public int page;
        public String outline;
        public transient boolean isChecked;
    }

    /**
     * Page images are named "{url.baseUrl}/{fid}_{sn}_{page}.png".
     */
    public static class Ppt {
        public String fid;
        public String sn;
        public Url url;
    }

    public static class Url {
        @SerializedName("base_url")
        public String baseUrl;
    }
}
