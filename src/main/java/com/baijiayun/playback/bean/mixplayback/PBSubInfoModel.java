package com.baijiayun.playback.bean.mixplayback;

import com.google.gson.annotations.SerializedName;

/**
 * One playback of a mixed playback. Ids are numeric strings; playUrl may carry a "version" query
 * parameter.
 */
public class PBSubInfoModel {
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("session_id")
    public String sessionId;
    public String token;
    @SerializedName("play_url")
    public String playUrl;
}
