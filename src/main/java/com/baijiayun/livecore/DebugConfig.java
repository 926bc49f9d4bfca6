/*
 * Mutable settings for a debug session: target host and port, two enable flags, a stream name, an
 * LPConstants link type, and the debug action, which starts as TYPE_DEBUG_START.
 */
package com.baijiayun.livecore;

import com.baijiayun.livecore.context.LPConstants;

public class DebugConfig{

    public String host;
    public int port;
    public boolean debugEnabled;
    public boolean switchEnabled;
    public String streamName;
    public LPConstants.LPLinkType linkType;
    public DebugType debugType = DebugType.TYPE_DEBUG_START;

    // 调试类型
    public enum DebugType{
        TYPE_DEBUG_START,
        TYPE_DEBUG_LINK_SWITCH,         // 切换链路
        TYPE_DEBUG_AV_SWITCH,           // 切换音视频
        TYPE_DEBUG_SWITCH_UPLINK,       // 切换上行线路
        TYPE_DEBUG_SWITCH_DOWNLINK,
        TYPE_DEBUG_SWITCH_UPLINK_WEBRTC,
        TYPE_DEBUG_SWITCH_DOWNLINK_WEBRTC,
        TYPE_DEBUG_AV_END
    }
}
