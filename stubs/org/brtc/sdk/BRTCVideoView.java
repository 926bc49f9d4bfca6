// Stand-in for the BRTC engine's render view (org.brtc.sdk.BRTCVideoView), a native RTC SDK this slice only calls.
package org.brtc.sdk;

import android.view.View;

public interface BRTCVideoView {

    void setRenderMode(BRTCDef.BRTCVideoFillMode fillMode);

    /** The Android view that shows the frames. */
    View getView();
}
