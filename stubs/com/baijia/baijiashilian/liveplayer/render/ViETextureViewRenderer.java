// Stand-in for the vendor's native live player renderer (com.baijia.baijiashilian.liveplayer.render.ViETextureViewRenderer).
package com.baijia.baijiashilian.liveplayer.render;

import android.content.Context;
import android.view.TextureView;

/**
 * A TextureView that the native player renders a remote stream into. No frames arrive here, so it
 * stays blank.
 */
public class ViETextureViewRenderer extends TextureView {

    public ViETextureViewRenderer(Context context) {
        super(context);
    }

    // useOpenGLES2 picks the GL renderer in the native player; it changes nothing here.
    public static TextureView CreateRenderer(Context context, boolean useOpenGLES2) {
        return new ViETextureViewRenderer(context);
    }
}
