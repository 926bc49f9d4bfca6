package com.baijiayun.livecore.wrapper.model;

import com.baijiayun.livecore.context.LPConstants;

/**
 * One stream the player is pulling: its engine stream id, the link and address it comes over,
 * and counters for the debug and report views.
 */
public class LPAVMediaModel {
    public int streamId;
    public LPConstants.LPMediaType mediaType;
    public LPConstants.LPLinkType userLinkType;
    public int userPublishIndex;
    public String userIpAddr;
    public int userPort;
    /**
     * The server tag reported for the stream, or its address when the server gave none.
     */
    public String tag;
    public String playUrl;
    /**
     * Index of the video definition being played.
     */
    public int videoOffset;
    public boolean isAudioOn;
    public boolean isVideoOn;
    public int streamSwitchCount;
    public int streamBlockCount;
}
