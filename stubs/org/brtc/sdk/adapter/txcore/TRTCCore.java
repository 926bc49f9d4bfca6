// Stand-in for the BRTC engine's TRTC core (org.brtc.sdk.adapter.txcore.TRTCCore), a native RTC SDK this slice only calls.
package org.brtc.sdk.adapter.txcore;

public class TRTCCore {
    /** Whether the encoder is set up for landscape video. */
    public static boolean isLandScape = true;
}
