// Stand-in for the vendor's native live player camera preview (com.baijia.baijiashilian.liveplayer.camera.CameraGLTextureView).
package com.baijia.baijiashilian.liveplayer.camera;

import android.content.Context;
import android.view.TextureView;

/**
 * The texture the native player draws the local camera into. No camera is captured here, so it
 * stays blank.
 */
public class CameraGLTextureView extends TextureView {

    public CameraGLTextureView(Context context) {
        super(context);
    }
}
