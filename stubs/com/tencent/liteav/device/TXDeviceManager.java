// Stand-in for Tencent's device manager (com.tencent.liteav.device.TXDeviceManager) of the native RTC engines.
package com.tencent.liteav.device;

/**
 * Keeps which camera is chosen; there is no camera behind it.
 */
public class TXDeviceManager {
    private boolean frontCamera = true;

    public void switchCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }
}
