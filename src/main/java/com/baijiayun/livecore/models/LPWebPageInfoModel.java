package com.baijiayun.livecore.models;

/**
 * A web page opened for the room, broadcast as "web_page_info". userId is the sender, taken from
 * the broadcast.
 */
public class LPWebPageInfoModel {
    public transient String userId;
}
