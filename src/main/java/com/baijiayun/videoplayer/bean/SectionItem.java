package com.baijiayun.videoplayer.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The descriptive part of a video: its title and the ids it belongs to.
 */
public class SectionItem implements Serializable {
    public String title;
    @SerializedName("partner_id")
    public long partnerId;
    @SerializedName("video_id")
    public long videoId;
}
