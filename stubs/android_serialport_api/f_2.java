// Stand-in for the handwriting pad's SDK (ZXYB, a device SDK that can't be had here), under the
// shortened name the code uses. A connected BLE pad: its address (e) and name (f).
package android_serialport_api;

public class f_2 {
    public String e;
    public String f;

    public f_2(String address, String name) {
        this.e = address;
        this.f = name;
    }

    @Override
    public String toString() {
        return f + "(" + e + ")";
    }
}
