// Stand-in for the handwriting pad's SDK (ZXYB, a device SDK that can't be had here), under the
// shortened name the code uses. BLE scan callback.
package com.zxyb.zxybbaselib.c.b;

public interface a {
    void onStartScan();

    void onStopScan();

    void onScanDevice(com.zxyb.zxybbaselib.c.a.a device);
}
