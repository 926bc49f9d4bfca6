/*
 * Playback statistics of one stream, kept inside a link entry; the audio and video halves use
 * matching fields, so both are read the same way.
 */
package com.baijiayun.livecore.models.responsedebug;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * Statistics of a played stream. Buffer lengths are in seconds, bufferTimeMax in milliseconds.
 */
public class LPLinkStreamInfoModel extends LPDataModel {
    /**
     * An int here, while LPLinkInfoModel keeps its link type as a string.
     */
    @SerializedName("link_type")
    public int linkType;
    @SerializedName("audio_buffer_length")
    public double audioBufferLength;
    @SerializedName("audio_bytes_per_second")
    public int audioBytesPerSecond;
    @SerializedName("audio_loss_rate")
    public int audioLossRate;
    @SerializedName("video_buffer_length")
    public double videoBufferLength;
    @SerializedName("video_bytes_per_second")
    public int videoBytesPerSecond;
    @SerializedName("video_loss_rate")
    public int videoLossRate;
    @SerializedName("buffer_time_max")
    public double bufferTimeMax;
}
