/*
 * Subscribe request sent over the room channel. It names whose stream to play and how: link type,
 * retry flag, wanted definition and an optional preferred CDN.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

/**
 * Asks to play another user's stream ("media_subscribe_req").
 */
public class LPResRoomMediaSubscribeModel extends LPResRoomModel {
    /**
     * playUserId names the user whose stream is wanted; userNumber is sent beside it.
     */
    @SerializedName("play_user_id")
    public String playUserId;
    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("session")
    public String session;
    @SerializedName("link_type")
    public LPConstants.LPLinkType linkType;
    @SerializedName("is_retry")
    public boolean isRetry;
    @SerializedName("definition")
    public LPResRoomMediaSubscribeDefinitionModel definition;
    /**
     * Left null unless a CDN is preferred.
     */
    @SerializedName("preferred_cdn")
    public String preferredCdn;

    /**
     * The definition is wrapped in its own object, so the JSON nests it as definition.type.
     */
    public static class LPResRoomMediaSubscribeDefinitionModel extends LPDataModel {
        @SerializedName("type")
        public LPConstants.VideoDefinition type;
    }
}
