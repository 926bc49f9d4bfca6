package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Master server login result: the current user and the addresses of the room, chat and media
 * servers.
 */
public class LPLoginModel extends LPDataModel {
    @SerializedName("user")
    public LPUserModel user;
    @SerializedName("user_id")
    public long userId;
    @SerializedName("user_ip")
    public String userIp;
    @SerializedName("room_server")
    public LPIpAddress roomServer;
    @SerializedName("parent_room_server")
    public LPIpAddress parentRoomServer;
    @SerializedName("room_server_proxy_list")
    public ArrayList<LPIpAddress> roomServerProxyList;
    @SerializedName("chat_server")
    public LPIpAddress chatServer;
    @SerializedName("parent_chat_server")
    public LPIpAddress parentChatServer;
    @SerializedName("chat_server_proxy_list")
    public ArrayList<LPIpAddress> chatServerProxyList;
    @SerializedName("downlink_server_list")
    public ArrayList<LPIpAddress> downlinkServerList;
    /**
     * CDNs keyed by index.
     */
    @SerializedName("cdn_domains")
    public TreeMap<Integer, LPNetworkCDN> cdnDomains;
    @SerializedName("webrtc_info")
    public Map<String, Object> webRTCInfo;
    @SerializedName("webrtc_signal_url")
    public String webRTCSignalUrl;

    /**
     * A CDN with its push and pull domain or URL.
     */
    public static class LPNetworkCDN {
        @SerializedName("push")
        public String push;
        @SerializedName("pull")
        public String pull;
    }
}
