// Stand-in for the vendor WebRTC build's RendererCommon (com.baijiayun), which this slice only calls.
package com.baijiayun;

public class RendererCommon {

    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL
    }
}
