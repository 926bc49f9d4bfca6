package com.baijiayun.livecore.wrapper.model;

/**
 * Which server a user's stream is pulled from while switching: the index in the CDN list (TCP)
 * or in the downlink server list (UDP); -1 for the link not in use.
 */
public class LPSwitchModel {
    public int tcpIndex;
    public int udpIndex;
}
