package com.baijiayun.livecore.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Value of doc_view_update, h5_doc_view_update, webpage_view_update and snippet_view_update
 * broadcasts. all holds the state entries as sent; userId is the sender, filled from the message.
 */
public class LPDocViewUpdateModel extends LPDataModel {
    @SerializedName("action")
    public String action;
    @SerializedName("all")
    public List<JsonObject> all;
    @SerializedName("user_id")
    public String userId;

    /**
     * True for an update restored from the broadcast cache.
     */
    public transient boolean isFromCache;
}
