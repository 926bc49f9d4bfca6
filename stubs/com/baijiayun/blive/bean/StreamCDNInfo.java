// Stand-in for the vendor BLive SDK's CDN address of a mixed stream (com.baijiayun.blive.bean.StreamCDNInfo), which this slice only reads.
package com.baijiayun.blive.bean;

import com.baijiayun.blive.context.BLiveDef;

/**
 * One pull address of a mixed stream at one resolution.
 */
public class StreamCDNInfo {
    private BLiveDef.BLiveResolution resolution;
    private String rtmpUrl;
    private String flvUrl;

    public BLiveDef.BLiveResolution getResolution() {
        return resolution;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public String getFlvUrl() {
        return flvUrl;
    }
}
