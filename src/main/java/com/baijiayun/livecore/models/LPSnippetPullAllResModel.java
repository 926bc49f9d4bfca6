/*
 * Gson target for the room server's snippet list reply, adding the list to the shared room reply
 * fields.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * All snippet exercises of the room.
 */
public class LPSnippetPullAllResModel extends LPResRoomModel {
    /**
     * Stays null when the reply has no snippet_list key.
     */
    @SerializedName("snippet_list")
    public List<LPSnippetPullResModel> snippetList;
}
