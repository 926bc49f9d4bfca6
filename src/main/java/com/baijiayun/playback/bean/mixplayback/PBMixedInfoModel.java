package com.baijiayun.playback.bean.mixplayback;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A mixed playback: several playbacks played end to end, in subInfo order, under one title.
 */
public class PBMixedInfoModel {
    public String id;
    public String title;
    @SerializedName("sub_info")
    public List<PBSubInfoModel> subInfo;
}
