// Stand-in for the vendor BLive SDK's render view (com.baijiayun.blive.player.TextureRenderView).
package com.baijiayun.blive.player;

import android.content.Context;
import android.view.TextureView;

/**
 * The TextureView an RTMP/FLV stream is played into. No frames are decoded here, so it stays blank.
 */
public class TextureRenderView extends TextureView {

    public TextureRenderView(Context context) {
        super(context);
    }
}
