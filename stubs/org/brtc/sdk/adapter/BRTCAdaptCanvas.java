// Stand-in for the BRTC engine's canvas (org.brtc.sdk.adapter.BRTCAdaptCanvas), a native RTC SDK this slice only calls.
package org.brtc.sdk.adapter;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import org.brtc.sdk.BRTCDef;
import org.brtc.sdk.BRTCVideoView;

/**
 * A plain SurfaceView that keeps its fill mode; no engine draws into it, so it stays blank.
 */
public class BRTCAdaptCanvas implements BRTCVideoView {
    private final SurfaceView view;
    private BRTCDef.BRTCVideoFillMode renderMode = BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fit;

    public BRTCAdaptCanvas(Context context) {
        view = new SurfaceView(context);
    }

    @Override
    public void setRenderMode(BRTCDef.BRTCVideoFillMode fillMode) {
        renderMode = fillMode;
    }

    @Override
    public View getView() {
        return view;
    }
}
