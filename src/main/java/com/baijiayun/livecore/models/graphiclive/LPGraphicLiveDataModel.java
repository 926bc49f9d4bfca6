package com.baijiayun.livecore.models.graphiclive;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of graphic live posts; page 1 is the oldest page.
 */
public class LPGraphicLiveDataModel {
    @SerializedName("page")
    public int page;
    @SerializedName("list")
    public List<LPGraphicLiveContentModel> list;
}
