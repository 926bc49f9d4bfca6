// Stand-in for the handwriting pad's SDK (ZXYB, a device SDK that can't be had here), under the
// shortened name the code uses. Connection status: the status code a (1 connected, 0 not
// connected) and whether the pad sleeps (b).
package android_serialport_api;

public class e_2 {
    public int a;
    public boolean b;

    public e_2(int a, boolean b) {
        this.a = a;
        this.b = b;
    }
}
