// Stand-in for the vendor's native live player renderer (com.baijia.baijiashilian.liveplayer.render.ViESurfaceViewRenderer).
package com.baijia.baijiashilian.liveplayer.render;

import android.content.Context;
import android.view.SurfaceView;

/**
 * A SurfaceView that the native player renders a remote stream into. No frames arrive here, so it
 * stays blank.
 */
public class ViESurfaceViewRenderer extends SurfaceView {

    public ViESurfaceViewRenderer(Context context) {
        super(context);
    }

    // useOpenGLES2 picks the GL renderer in the native player; it changes nothing here.
    public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
        return new ViESurfaceViewRenderer(context);
    }
}
