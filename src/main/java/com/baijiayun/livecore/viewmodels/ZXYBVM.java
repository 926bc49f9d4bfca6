package com.baijiayun.livecore.viewmodels;

import android.content.Context;

import android_serialport_api.c;
import android_serialport_api.f_2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPBleDevice;

import io.reactivex.Observable;

import java.util.List;

/**
 * The handwriting pad (ZXYB): init, scan, connect over BLE, serial port or USB, and its pen
 * packets, keys and connection status.
 */
public interface ZXYBVM {

    boolean enableUseHandWritingBoard();

    void initZXYB(Context context);

    @NonNull
    LPConstants.ZXYBConnectType getConnectType();

    void connectZXYB();

    /**
     * The address is used only for BLE.
     */
    void connectZXYB(String address);

    void closeZXYB();

    @Nullable
    f_2 getConnectedDevice();

    void startScan();

    void stopScan();

    /**
     * BLE devices connected before, newest first.
     */
    List<LPBleDevice> getRecentBleDevices();

    void setWorkRegion(int l, int t, int r, int b, boolean b1);

    void setWorkState(boolean b);

    Observable<Boolean> getObservableOfScanStatus();

    Observable<com.zxyb.zxybbaselib.c.a.a> getObservableOfScanDevice();

    Observable<LPConstants.ZXYBConnectStatus> getObservableOfConnectStatus();

    Observable<c> getObservableOfXYDataPacket();

    Observable<Integer> getObservableOfBtnIndex();

    Observable<Integer> getObservableOfSoftKey();

    LPConstants.ZXYBConnectStatus getConnectStatus();
}
