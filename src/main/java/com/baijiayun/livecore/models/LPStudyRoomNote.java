package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * The study room's tip, shown on entering.
 */
public class LPStudyRoomNote {
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
}
