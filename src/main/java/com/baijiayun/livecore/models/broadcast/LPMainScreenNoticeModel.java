package com.baijiayun.livecore.models.broadcast;

import com.google.gson.annotations.SerializedName;

/**
 * A notice shown on the main screen: its text and the address it links to, as the room notice.
 */
public class LPMainScreenNoticeModel {
    @SerializedName("content")
    public String content;
    @SerializedName("link")
    public String link;
}
