// Stand-in for the BRTC engine's listener (org.brtc.sdk.BRTCListener), a native RTC SDK this slice only calls.
package org.brtc.sdk;

public interface BRTCListener {

    /**
     * Receives the engine's raw audio frames. The slice only hands it on to the engine, and no
     * engine runs here, so it is never called back.
     */
    interface BRTCAudioFrameListener {
    }
}
