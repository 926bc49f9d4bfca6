package com.baijiayun.livecore.wrapper.model;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPLoginModel;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the audio/video layer needs to know about the room's media servers, gathered at room
 * login from the room info and the master server's reply.
 */
public class LPMediaServerInfoModel {
    public long roomId;
    /**
     * The room's WebRTC type; 0 means no WebRTC.
     */
    public int rtcType;
    public Map<String, Object> webRTCInfo;
    public String webRTCSignalUrl;
    public TreeMap<Integer, LPLoginModel.LPNetworkCDN> cdnDomains;
    public LPConstants.LPLinkType upLinkType;
    public LPConstants.LPLinkType downLinkType;
    public ArrayList<LPIpAddress> downLinkServerList;
}
