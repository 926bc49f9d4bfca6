package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;

/**
 * One stream of a media heartbeat report.
 */
public class LPHeartBeatModel {
    /**
     * 0 for uplink, 1 for downlink.
     */
    public int upOrDownLink;
    public boolean audioOnly;
    public String userId;
    public String userNumber;
    public LPConstants.LPUserType userType;
    /**
     * The stream URL.
     */
    public String ls;
    public LPConstants.LPLinkType linkType;
}
