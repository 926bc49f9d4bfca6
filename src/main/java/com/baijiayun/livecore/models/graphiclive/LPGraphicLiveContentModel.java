package com.baijiayun.livecore.models.graphiclive;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One graphic live post. createTime is text as "yyyy-MM-dd HH:mm:ss"; content may hold HTML.
 */
public class LPGraphicLiveContentModel {
    @SerializedName("graphic_id")
    public String graphicId;
    @SerializedName("content")
    public String content;
    @SerializedName("create_time")
    public String createTime;
    @SerializedName("image_urls")
    public List<String> imageUrls;
}
