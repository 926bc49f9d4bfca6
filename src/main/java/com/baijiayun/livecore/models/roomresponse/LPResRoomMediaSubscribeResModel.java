package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPIpAddress;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to "media_subscribe_req": where to pull playUserId's stream from, over UDP or TCP as
 * linkType says. A non-zero code means no address was given.
 */
public class LPResRoomMediaSubscribeResModel extends LPResRoomModel {
    @SerializedName("code")
    public int code;
    @SerializedName("play_user_id")
    public String playUserId;
    @SerializedName("link_type")
    public LPConstants.LPLinkType linkType;
    @SerializedName("udp")
    public LPIpAddress udp;
    @SerializedName("tcp")
    public LPMediaSubscribeResTCPModel tcp;

    public static class LPMediaSubscribeResTCPModel extends LPDataModel {
        /**
         * Host of the pull server.
         */
        @SerializedName("pull")
        public String pull;
        @SerializedName("tag")
        public String tag;
    }
}
