package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to "media_publish_req": the server to publish to and the publish session.
 */
public class LPResRoomMediaPublishResModel extends LPResRoomModel {
    @SerializedName("session")
    public String session;
    @SerializedName("ip")
    public String ip;
    @SerializedName("port")
    public int port;
    @SerializedName("tag")
    public String tag;
}
