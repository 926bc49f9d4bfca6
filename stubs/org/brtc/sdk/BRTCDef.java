// Stand-in for the BRTC engine's definitions (org.brtc.sdk.BRTCDef), a native RTC SDK this slice only calls.
package org.brtc.sdk;

import android.view.View;

public class BRTCDef {

    public enum BRTCVideoFillMode {
        BRTCVideoFillMode_Fill,
        BRTCVideoFillMode_Fit
    }

    public enum BRTCVideoStreamType {
        BRTCVideoStreamTypeBig,
        BRTCVideoStreamTypeSmall
    }

    public enum BRTCVideoRotation {
        BRTCVideoRotation_0,
        BRTCVideoRotation_90,
        BRTCVideoRotation_180,
        BRTCVideoRotation_270
    }

    public enum BRTCVideoMirrorType {
        BRTCVideoMirrorTypeEnable,
        BRTCVideoMirrorTypeDisable
    }

    public enum BRTCVideoResolutionMode {
        BRTCVideoResolutionModeLandscape,
        BRTCVideoResolutionModePortrait
    }

    public enum BRTCAudioQuality {
        BRTCAudioQualityDefault,
        BRTCAudioQualityMusic
    }

    public enum BRTCLogLevel {
        BRTCLogLevelDebug
    }

    public enum BRTCSystemVolumeType {
        BRTCSystemVolumeTypeVOIP
    }

    /** Size and frame rate of the encoded video; bandWidth is the bitrate in kbps. */
    public static class BRTCVideoEncParam {
        public int width;
        public int height;
        public int fps;
        public int bandWidth;
        public BRTCVideoResolutionMode resolutionMode = BRTCVideoResolutionMode.BRTCVideoResolutionModeLandscape;
    }

    public static class BRTCRenderParams {
        public BRTCVideoRotation rotation = BRTCVideoRotation.BRTCVideoRotation_0;
        public BRTCVideoFillMode fillMode = BRTCVideoFillMode.BRTCVideoFillMode_Fill;
        public BRTCVideoMirrorType mirrorType = BRTCVideoMirrorType.BRTCVideoMirrorTypeDisable;
    }

    public static class BRTCScreenShareParams {
        public View floatingView;
    }

    public static class BRTCVolumeInfo {
        public String userId;
        public int volume;
    }
}
