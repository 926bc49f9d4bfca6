// Stand-in for the handwriting pad's SDK (ZXYB, a device SDK that can't be had here), under the
// shortened name the code uses. Pen-data callback: pen packets, pen button and soft key presses.
package android_serialport_api;

public interface b {
    void onXYPackDataProc(c packet);

    void onBtnIndexCallBack(int index);

    void onSoftKeyCallBack(int key);
}
