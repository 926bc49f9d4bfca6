package com.baijiayun.bjyrtcengine.Defines;

import java.util.ArrayList;
import java.util.List;

/**
 * Room media parameters sent by the server, filled by BaseAdapter.parseWebrtcExt.
 */
public class WebRTCExtParams {
    // One entry per server-defined resolution profile
    public List<AVParams> mAVParams = new ArrayList<>();
    public List<String> mLogServersUrl = new ArrayList<>();
    public int videoKeyframeInterval;
    public boolean enableAutoSwitch;
    public String autoSwitchThreshold;

    /**
     * One resolution profile; bitrates as the server sends them.
     */
    public static class AVParams {
        public String resolutionName;
        public int width;
        public int height;
        public int frameRate;
        public int minBitrate;
        public int maxBitrate;
        public int audioBitrate;
    }
}
