// Stand-in for the handwriting pad's SDK (ZXYB, a device SDK that can't be had here), under the
// shortened name the code uses. The SDK's static facade. With no pad here, a scan finds the
// devices given to addDevice, a connect succeeds at once (over BLE only to a device given) and
// reports to the connection listeners, and the packets given to feedPacket reach the pen-data
// callback.
package android_serialport_api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class g_2 {
    /**
     * Connect type: 0 BLE, 1 serial port, 4 USB.
     */
    public static int a;

    private static Context context;
    private static final List<com.zxyb.zxybbaselib.c.a.a> devices = new ArrayList<>();
    private static final List<com.zxyb.zxybbaselib.c.b.a> scanCallbacks = new ArrayList<>();
    private static final List<d_2> connectionListeners = new ArrayList<>();
    private static b dataCallback;
    private static f_2 device;
    private static boolean connected;
    public static int[] workRegion;
    public static boolean working = true;

    /**
     * A pad for the next scans to find (for tests and runs without hardware).
     */
    public static synchronized void addDevice(String address, String name) {
        devices.add(new com.zxyb.zxybbaselib.c.a.a(address, name));
    }

    /**
     * A packet from the pen, handed to the pen-data callback.
     */
    public static void feedPacket(c packet) {
        b callback = dataCallback;
        if (callback != null) {
            callback.onXYPackDataProc(packet);
        }
    }

    /**
     * init(context, mode)
     */
    public static void c(Context ctx, int mode) {
        context = ctx;
    }

    public static synchronized void l(com.zxyb.zxybbaselib.c.b.a callback) {
        if (callback != null && !scanCallbacks.contains(callback)) scanCallbacks.add(callback);
    }

    public static synchronized void i(com.zxyb.zxybbaselib.c.b.a callback) {
        scanCallbacks.remove(callback);
    }

    public static synchronized void n(d_2 listener) {
        if (listener != null && !connectionListeners.contains(listener)) connectionListeners.add(listener);
    }

    public static synchronized void j(d_2 listener) {
        connectionListeners.remove(listener);
    }

    public static void m(b callback) {
        dataCallback = callback;
    }

    /**
     * Start scan: reports the start, then every device given.
     */
    public static void k() {
        List<com.zxyb.zxybbaselib.c.b.a> callbacks;
        List<com.zxyb.zxybbaselib.c.a.a> found;
        synchronized (g_2.class) {
            callbacks = new ArrayList<>(scanCallbacks);
            found = new ArrayList<>(devices);
        }
        for (com.zxyb.zxybbaselib.c.b.a callback : callbacks) {
            callback.onStartScan();
            for (com.zxyb.zxybbaselib.c.a.a scanned : found) {
                callback.onScanDevice(scanned);
            }
        }
    }

    /**
     * Stop scan.
     */
    public static void o() {
        List<com.zxyb.zxybbaselib.c.b.a> callbacks;
        synchronized (g_2.class) {
            callbacks = new ArrayList<>(scanCallbacks);
        }
        for (com.zxyb.zxybbaselib.c.b.a callback : callbacks) {
            callback.onStopScan();
        }
    }

    /**
     * Connect over BLE to the device with this address.
     */
    public static void d(String address) {
        com.zxyb.zxybbaselib.c.a.a target = null;
        synchronized (g_2.class) {
            for (com.zxyb.zxybbaselib.c.a.a scanned : devices) {
                if (scanned.getAddress().equals(address)) target = scanned;
            }
        }
        if (target == null) {
            report(0);
            return;
        }
        device = new f_2(target.getAddress(), target.getName());
        connected = true;
        report(1);
    }

    /**
     * Open the serial-port connection.
     */
    public static void e(int type, boolean open) {
        connected = open;
        report(open ? 1 : 0);
    }

    /**
     * Open the USB connection.
     */
    public static void f(int type, boolean open) {
        connected = open;
        report(open ? 1 : 0);
    }

    /**
     * Disconnect; reported only when something was connected.
     */
    public static void a() {
        boolean wasConnected = connected;
        connected = false;
        device = null;
        if (wasConnected) {
            report(0);
        }
    }

    /**
     * The connected BLE device, or null.
     */
    public static f_2 b() {
        return device;
    }

    /**
     * Set the work region (left, top, right, bottom).
     */
    public static void g(int l, int t, int r, int bottom, boolean landscape) {
        workRegion = new int[]{l, t, r, bottom};
    }

    /**
     * Set the work state.
     */
    public static void h(boolean on) {
        working = on;
    }

    private static void report(int status) {
        List<d_2> listeners;
        synchronized (g_2.class) {
            listeners = new ArrayList<>(connectionListeners);
        }
        e_2 connectStatus = new e_2(status, false);
        for (d_2 listener : listeners) {
            listener.a(connectStatus);
        }
    }
}
