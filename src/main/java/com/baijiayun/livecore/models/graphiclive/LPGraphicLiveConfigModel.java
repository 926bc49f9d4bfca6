package com.baijiayun.livecore.models.graphiclive;

import com.google.gson.annotations.SerializedName;

/**
 * Settings of a graphic (图文) live room: the host shown on each post, and status 1 when the room
 * shows its posts.
 */
public class LPGraphicLiveConfigModel {
    @SerializedName("status")
    public int status;
    @SerializedName("host_nickname")
    public String hostNickname;
    @SerializedName("host_avatar_url")
    public String hostAvatarUrl;
}
