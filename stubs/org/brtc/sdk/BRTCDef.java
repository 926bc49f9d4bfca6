// Stand-in for the BRTC engine's definitions (org.brtc.sdk.BRTCDef), a native RTC SDK this slice only calls.
package org.brtc.sdk;

public class BRTCDef {

    public enum BRTCVideoFillMode {
        BRTCVideoFillMode_Fill,
        BRTCVideoFillMode_Fit
    }
}
