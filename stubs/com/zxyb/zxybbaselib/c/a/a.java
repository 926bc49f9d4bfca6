// Stand-in for the handwriting pad's SDK (ZXYB, a device SDK that can't be had here), under the
// shortened name the code uses. A pad found by a BLE scan.
package com.zxyb.zxybbaselib.c.a;

public class a {
    private final String address;
    private final String name;

    public a(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }
}
