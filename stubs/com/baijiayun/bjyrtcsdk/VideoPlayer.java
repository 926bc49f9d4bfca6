// Stand-in for the vendor RTC SDK's video player (com.baijiayun.bjyrtcsdk.VideoPlayer), a native renderer this slice only calls.
package com.baijiayun.bjyrtcsdk;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import com.baijiayun.RendererCommon;

/**
 * Renders one stream. Here it is a blank SurfaceView that keeps its settings; no frames arrive.
 */
public class VideoPlayer {
    private SurfaceView renderView;
    private boolean enableHardwareScaler;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;

    /**
     * setupExternalGLCtx asks the native renderer to share an outside GL context; there is none
     * here.
     */
    public VideoPlayer(Context context, boolean setupExternalGLCtx) {
        renderView = new SurfaceView(context);
    }

    /** Null after dispose. */
    public View getRenderView() {
        return renderView;
    }

    public void setEnableHardwareScaler(boolean enable) {
        enableHardwareScaler = enable;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void dispose() {
        renderView = null;
    }
}
