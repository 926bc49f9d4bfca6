/*
 * Holds one play report as public fields that Gson serializes. Each field with a SerializedName
 * goes out under that snake_case key.
 */
package com.baijiayun.network.request;

import com.baijiayun.livecore.models.request.LPRequestModel;
import com.google.gson.annotations.SerializedName;

/**
 * One play report: which video, which stretch of it was played (ms), and how it was played.
 */
public class PayloadModel extends LPRequestModel {
    @SerializedName("uuid")
    public String uuId;
    /**
     * type, event, version, duration, cdn and resolution carry no annotation, so Gson keeps their
     * Java names as JSON keys.
     */
    public String type;
    public String event;
    @SerializedName("client_type")
    public int clientType;
    /**
     * partnerId and videoId are longs here, so they are sent as JSON numbers and not as strings.
     */
    @SerializedName("partner_id")
    public long partnerId;
    @SerializedName("video_id")
    public long videoId;
    @SerializedName("guid")
    public String guId;
    public String version;
    @SerializedName("play_begin_time")
    public long playBeginTime;
    @SerializedName("play_end_time")
    public long playEndTime;
    public long duration;
    @SerializedName("total_time")
    public long totalTime;
    public String cdn;
    @SerializedName("net_type")
    public int netType;
    public String resolution;
    @SerializedName("file_type")
    public String fileType;
    @SerializedName("file_size")
    public long fileSize;
    @SerializedName("content_type")
    public int contentType;
    @SerializedName("video_rate")
    public float videoRate;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("user_identity")
    public String userIdentity;
}
