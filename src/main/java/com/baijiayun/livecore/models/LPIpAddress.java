package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * A server address: host and port, or a full url for websocket servers.
 */
public class LPIpAddress extends LPDataModel {
    @SerializedName("ip")
    public String ipAddr;
    @SerializedName("port")
    public int port;
    @SerializedName("url")
    public String url;
    @SerializedName("tag")
    public String tag;
    @SerializedName("kcp_server")
    public String kcpServer;

    public LPIpAddress() {
    }

    public LPIpAddress(String ipAddr, int port) {
        this.ipAddr = ipAddr;
        this.port = port;
    }

    /**
     * "host:port", e.g. "10.0.0.1:1935".
     */
    public String getAll() {
        return ipAddr + ":" + port;
    }
}
