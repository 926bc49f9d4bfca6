// Stand-in for the vendor BLive SDK's render view (com.baijiayun.blive.player.SurfaceRenderView).
package com.baijiayun.blive.player;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The SurfaceView an RTMP/FLV stream is played into. No frames are decoded here, so it stays blank.
 */
public class SurfaceRenderView extends SurfaceView {

    public SurfaceRenderView(Context context) {
        super(context);
    }
}
