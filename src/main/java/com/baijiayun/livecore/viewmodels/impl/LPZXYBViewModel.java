/*
 * Connects the SDK's ZXYBVM interface to the static g_2 calls. When the partner config flag is on,
 * the constructor builds scan, connection and data callbacks and hands them to g_2. Each callback
 * writes into an LPKVOSubject, which the getObservableOf methods expose as Observables. Connection
 * events update the connect status and, in BLE mode, a set of recently connected devices. That set
 * is persisted as a JSON array in an MMKV store opened with the "bluetooth" ID and read back under
 * the same key. initZXYB is a separate one-time call, while connect, close, scan and work-region
 * calls go to g_2 according to getConnectType.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.content.Context;
import android.text.TextUtils;

import android_serialport_api.b;
import android_serialport_api.c;
import android_serialport_api.d_2;
import android_serialport_api.e_2;
import android_serialport_api.f_2;
import android_serialport_api.g_2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPBleDevice;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.viewmodels.ZXYBVM;
import com.tencent.mmkv.MMKV;
import com.zxyb.zxybbaselib.c.b.a;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LPZXYBViewModel extends LPBaseViewModel implements ZXYBVM {

    public static final String ZXYB_LOG_TAG = "zxyb";

    /**
     * Set by the first initZXYB call, so later calls return early.
     */
    public boolean initialized;
    public a scanCallback;
    public d_2 connectionListener;
    public final LPKVOSubject<Boolean> scanStatusSubject = new LPKVOSubject<>();
    public final LPKVOSubject<com.zxyb.zxybbaselib.c.a.a> scanDeviceSubject = new LPKVOSubject<>();
    public final LPKVOSubject<c> xyDataPacketSubject = new LPKVOSubject<>();
    public final LPKVOSubject<Integer> btnIndexSubject = new LPKVOSubject<>();
    public final LPKVOSubject<Integer> softKeySubject = new LPKVOSubject<>();
    /**
     * Starts at CONNECT_STATUS_UNKOWN, so getConnectStatus has a value before any connection
     * event.
     */
    public final LPKVOSubject<LPConstants.ZXYBConnectStatus> connectStatusSubject = new LPKVOSubject<>(LPConstants.ZXYBConnectStatus.CONNECT_STATUS_UNKOWN);

    /**
     * In-memory copy of the persisted recent devices; being a HashSet it has no order, and
     * getRecentBleDevices sorts a copy.
     */
    public final Set<LPBleDevice> recentBleDevices = new HashSet<>();
    /**
     * Opened only in BLE mode by loadRecentBleDevices; the code that writes to it runs only on
     * BLE-type paths.
     */
    public MMKV bleStore;
    public static final String BLUETOOTH_STORE_ID = "bluetooth";

    /**
     * Null until the first connection event or closeZXYB; getConnectStatus reads the subject
     * instead.
     */
    public LPConstants.ZXYBConnectStatus connectStatus;

    public LPZXYBViewModel(LPSDKContext sdkContext) {
        super(sdkContext);
        // With the config flag off, no callbacks are built, and scanCallback and
        // connectionListener stay null.
        if (enableUseHandWritingBoard()) {
            initHandWritingBoard();
        }
    }

    @Override
    public boolean enableUseHandWritingBoard() {
        return getLPSDKContext().getPartnerConfig().liveEnableUseHandWritingBoard;
    }

    @Override
    public void initZXYB(Context context) {
        // Repeated calls return here. The first call passes the application context rather than
        // the given one.
        if (initialized) {
            return;
        }
        g_2.c(context.getApplicationContext(), 0);
        AliYunLogHelper.getInstance().addDebugLog("智写云笔初始化");

        initialized = true;
    }

    public final void initHandWritingBoard() {
        // Must run first: it assigns connectionListener, which is handed to g_2.n just below.
        loadRecentBleDevices();
        scanCallback = new a() {
            @Override
            public void onStartScan() {
                scanStatusSubject.setParameter(true);
            }

            @Override
            public void onStopScan() {
                scanStatusSubject.setParameter(false);
            }

            @Override
            public void onScanDevice(com.zxyb.zxybbaselib.c.a.a device) {
                // Only devices whose names start with "ZXY" or "XJ" are published to
                // scanDeviceSubject.
                if (device.getName().startsWith("ZXY") || device.getName().startsWith("XJ")) {
                    scanDeviceSubject.setParameter(device);
                }
            }
        };
        g_2.l(scanCallback);
        g_2.n(connectionListener);
        g_2.m(new b() {
            @Override
            public void onXYPackDataProc(c packet) {
                LPLogger.d(ZXYB_LOG_TAG, "onXYPackDataProc " + packet.toString());
                // Packets are published only for a teacher or assistant, for a user holding
                // drawing auth, or when liveDisableGrantStudentBrush is 1; otherwise they are
                // dropped.
                if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Teacher
                        || getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant
                        || getLPSDKContext().getSpeakQueueVM().getDrawingAuth()
                        || getLPSDKContext().getPartnerConfig().liveDisableGrantStudentBrush == 1) {
                    xyDataPacketSubject.setParameter(packet);
                }
            }

            @Override
            public void onBtnIndexCallBack(int i) {
                LPLogger.d(ZXYB_LOG_TAG, "onBtnIndexCallBack " + i);
                btnIndexSubject.setParameter(i);
            }

            @Override
            public void onSoftKeyCallBack(int i) {
                LPLogger.d(ZXYB_LOG_TAG, "onSoftKeyCallBack " + i);
                softKeySubject.setParameter(i);
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        // Calls g_2.a as closeZXYB does, but without touching the recent-device store or the
        // status subject.
        g_2.a();
        g_2.m(null);
        g_2.i(scanCallback);
        g_2.j(connectionListener);
    }

    @Override
    @NonNull
    public LPConstants.ZXYBConnectType getConnectType() {
        // Read from g_2's a field on every call, so it reflects the current value rather than one
        // cached here.
        return LPConstants.ZXYBConnectType.from(g_2.a);
    }

    public final void loadRecentBleDevices() {
        // Recent devices are loaded only in BLE mode; an empty stored string or a null parse
        // result leaves the set unchanged.
        if (getConnectType() == LPConstants.ZXYBConnectType.TYPE_BLE) {
            // 获取最后连接的ble设备
            bleStore = MMKV.mmkvWithID(BLUETOOTH_STORE_ID);
            String bleDevicesString = bleStore.decodeString(BLUETOOTH_STORE_ID, "");
            if (!TextUtils.isEmpty(bleDevicesString)) {
                List<LPBleDevice> bleDevices = LPJsonUtils.parseJsonArray(bleDevicesString, LPBleDevice.class);
                if (bleDevices != null) {
                    recentBleDevices.addAll(bleDevices);
                }
            }
        }
        // Assigned in every connect type, unlike the store.
        connectionListener = bleConnectStatus -> onConnectStatusChanged(bleConnectStatus);
    }

    private void onConnectStatusChanged(e_2 bleConnectStatus) {
        // When the event's b flag is set, the status is CONNECT_STATUS_SLEEP whatever a holds;
        // otherwise a is mapped with ZXYBConnectStatus.from.
        if (bleConnectStatus.b) {
            connectStatus = LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SLEEP;
        } else {
            connectStatus = LPConstants.ZXYBConnectStatus.from(bleConnectStatus.a);
        }
        LPLogger.d(ZXYB_LOG_TAG, "connectStatus:" + connectStatus);
        connectStatusSubject.setParameter(connectStatus);
        // Recent devices are updated only when a is 1 in BLE mode, and only when g_2.b returns a
        // device whose f field is non-empty.
        if (bleConnectStatus.a == 1 &&
                getConnectType() == LPConstants.ZXYBConnectType.TYPE_BLE) {
            f_2 bleDevice = g_2.b();
            if (bleDevice == null) return;
            if (!TextUtils.isEmpty(bleDevice.f)) {
                LPBleDevice device = new LPBleDevice(bleDevice.e, bleDevice.f, true);
                device.isActive = true;
                // Removing before adding is needed because HashSet.add keeps an existing equal
                // element, which would lose the refreshed connect time.
                recentBleDevices.remove(device);
                device.updateConnectTime();
                recentBleDevices.add(device);
                LPLogger.d(ZXYB_LOG_TAG, "bleDevices:" + LPJsonUtils.toJsonArray(recentBleDevices).toString());
                bleStore.encode(BLUETOOTH_STORE_ID, LPJsonUtils.toJsonArray(recentBleDevices).toString());
                // The entry whose address matches the connected device's e is marked
                // CONNECT_STATUS_SUCCESS, and every other entry CONNECT_STATUS_UNIT.
                for (LPBleDevice recentBleDevice : recentBleDevices) {
                    if (TextUtils.equals(recentBleDevice.address, bleDevice.e)) {
                        recentBleDevice.status = LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SUCCESS;
                    } else {
                        recentBleDevice.status = LPConstants.ZXYBConnectStatus.CONNECT_STATUS_UNIT;
                    }
                }
            }
        }
    }

    @Override
    public void connectZXYB() {
        // With an empty address the BLE branch calls nothing, so this form reaches g_2 only in
        // serial-port and USB modes.
        connectZXYB("");
    }

    @Override
    public void connectZXYB(String address) {
        LPConstants.ZXYBConnectType connectType = getConnectType();
        // Connect types without a case fall through and only log.
        switch (connectType) {
            case TYPE_SERIALPORT:
                g_2.e(1, true);
                break;
            case TYPE_USB:
                g_2.f(4, true);
                break;
            case TYPE_BLE:
                if (!TextUtils.isEmpty(address)) {
                    g_2.d(address);
                }
                break;
        }
        AliYunLogHelper.getInstance().addDebugLog("连接智写云笔：" + address);
    }

    @Override
    public void closeZXYB() {
        f_2 connectedDevice = g_2.b();
        // In BLE mode the connected device is removed from the set and the store is rewritten, so
        // it no longer appears in getRecentBleDevices.
        if (connectedDevice != null && getConnectType() == LPConstants.ZXYBConnectType.TYPE_BLE) {
            recentBleDevices.remove(new LPBleDevice(connectedDevice.e, connectedDevice.f));// 清除缓存
            bleStore.encode(BLUETOOTH_STORE_ID, LPJsonUtils.toJsonArray(recentBleDevices).toString());
        }
        g_2.a();
        // The status resets to CONNECT_STATUS_UNKOWN and is pushed to subscribers.
        this.connectStatus = LPConstants.ZXYBConnectStatus.CONNECT_STATUS_UNKOWN;
        this.connectStatusSubject.setParameter(connectStatus);
        AliYunLogHelper.getInstance().addDebugLog("关闭智写云笔：" + connectedDevice);
    }

    @Nullable
    @Override
    public f_2 getConnectedDevice() {
        return g_2.b();
    }

    @Override
    public void startScan() {
        g_2.k();
    }

    @Override
    public void stopScan() {
        g_2.o();
    }

    @Override
    public List<LPBleDevice> getRecentBleDevices() {
        // Sorts a copy, newest timestamp first; for example, timestamps 100, 300, 200 come back as
        // 300, 200, 100, and the set itself is not reordered.
        List<LPBleDevice> sortedBleDevices = new ArrayList<>(recentBleDevices);
        Collections.sort(sortedBleDevices, (device, device1) -> {
            if (device.timestamp == device1.timestamp) return 0;
            return device1.timestamp - device.timestamp > 0 ? 1 : -1;
        });
        return sortedBleDevices;
    }

    @Override
    public void setWorkRegion(int l, int t, int r, int b, boolean b1) {
        g_2.g(l, t, r, b, b1);
    }

    @Override
    public void setWorkState(boolean b) {
        g_2.h(b);
    }

    @Override
    public Observable<Boolean> getObservableOfScanStatus() {
        // Each call builds a new Observable from the subject.
        return scanStatusSubject.newObservableOfParameterChanged().toObservable();
    }

    @Override
    public Observable<com.zxyb.zxybbaselib.c.a.a> getObservableOfScanDevice() {
        return scanDeviceSubject.newObservableOfParameterChanged().toObservable();
    }

    @Override
    public Observable<LPConstants.ZXYBConnectStatus> getObservableOfConnectStatus() {
        return connectStatusSubject.newObservableOfParameterChanged().toObservable();
    }

    @Override
    public Observable<c> getObservableOfXYDataPacket() {
        return xyDataPacketSubject.newObservableOfParameterChanged().toObservable();
    }

    @Override
    public Observable<Integer> getObservableOfBtnIndex() {
        return btnIndexSubject.newObservableOfParameterChanged().toObservable();
    }

    @Override
    public Observable<Integer> getObservableOfSoftKey() {
        return softKeySubject.newObservableOfParameterChanged().toObservable();
    }

    @Override
    public LPConstants.ZXYBConnectStatus getConnectStatus() {
        // Reads the subject, not the connectStatus field, so before any event it returns
        // CONNECT_STATUS_UNKOWN.
        return connectStatusSubject.getParameter();
    }
}
