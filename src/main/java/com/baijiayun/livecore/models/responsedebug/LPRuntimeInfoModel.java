/*
 * Snapshot of this client's servers, network, versions and media settings, sent back as the
 * runtime_info of a debug reply.
 */
package com.baijiayun.livecore.models.responsedebug;

import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPIpAddress;
import com.google.gson.annotations.SerializedName;

/**
 * Runtime state of this client for the debug console. Link types are the LPLinkType values.
 */
public class LPRuntimeInfoModel extends LPDataModel {
    /**
     * The chat, room and master server addresses all use LPIpAddress.
     */
    @SerializedName("chat_server")
    public LPIpAddress chatServer;
    @SerializedName("room_server")
    public LPIpAddress roomServer;
    @SerializedName("master_server")
    public LPIpAddress masterServer;
    @SerializedName("user_agent")
    public String userAgent;
    @SerializedName("user_ip")
    public String userIp;
    @SerializedName("public_ip")
    public String publicIp;
    @SerializedName("local_dns")
    public String localDns;
    @SerializedName("timestamp")
    public long timestamp;
    /**
     * Both link types are plain ints, not the LPConstants.LPLinkType enum that the room messages
     * deserialize.
     */
    @SerializedName("down_link_type")
    public int downLinkType;
    @SerializedName("up_link_type")
    public int upLinkType;
    /**
     * The app version and the core SDK version are reported as separate strings.
     */
    @SerializedName("app_version_info")
    public String appVersionInfo;
    @SerializedName("core_sdk_version_info")
    public String coreSdkVersionInfo;
    @SerializedName("volume")
    public int volume;
    /**
     * 0 for the low definition, 1 otherwise.
     */
    @SerializedName("video_definition")
    public int videoDefinition;
    @SerializedName("partner_id")
    public String partnerId;
}
