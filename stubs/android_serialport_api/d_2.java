// Stand-in for the handwriting pad's SDK (ZXYB, a device SDK that can't be had here), under the
// shortened name the code uses. Connection-status listener.
package android_serialport_api;

public interface d_2 {
    void a(e_2 status);
}
