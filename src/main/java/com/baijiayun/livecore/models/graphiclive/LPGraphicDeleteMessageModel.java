package com.baijiayun.livecore.models.graphiclive;

import com.google.gson.annotations.SerializedName;

/**
 * A graphic live post was deleted.
 */
public class LPGraphicDeleteMessageModel {
    @SerializedName("graphic_id")
    public String graphicId;
}
