// Stand-in for the vendor's native live player camera preview (com.baijia.baijiashilian.liveplayer.camera.CameraGLSurfaceView).
package com.baijia.baijiashilian.liveplayer.camera;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL surface the native player draws the local camera into. No camera is captured here, so it
 * stays blank.
 */
public class CameraGLSurfaceView extends GLSurfaceView {

    public CameraGLSurfaceView(Context context) {
        super(context);
    }
}
