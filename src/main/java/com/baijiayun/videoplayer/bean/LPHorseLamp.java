package com.baijiayun.videoplayer.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The scrolling marquee shown over the video: its text and look, and how often and how long it
 * runs (seconds).
 */
public class LPHorseLamp {
    public String value;
    public String color;
    @SerializedName("font_size")
    public int fontSize;
    public float opacity;
    public int interval;
    public int duration;
}
