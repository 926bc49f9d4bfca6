// Stand-in for Tencent's TXCloudVideoView (com.tencent.rtmp.ui), the render view of the native TRTC engine.
package com.tencent.rtmp.ui;

import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * Holds the SurfaceView it is given, which the caller places itself; no engine draws into it, so
 * it stays blank.
 */
public class TXCloudVideoView extends FrameLayout {
    private final SurfaceView surfaceView;

    public TXCloudVideoView(SurfaceView surfaceView) {
        super(surfaceView.getContext());
        this.surfaceView = surfaceView;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /** The TextureView render target; this wrapper always renders on its SurfaceView. */
    public TextureView getVideoView() {
        return null;
    }
}
