package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * Video size in pixels, as sent with a stream ("video_resolution").
 */
public class LPMediaResolutionModel {
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;

    public LPMediaResolutionModel(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
