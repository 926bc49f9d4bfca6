/*
 * Sorts the device's active connection into one small integer code. getNetworkType checks for a
 * connected active network and maps Wi-Fi and Ethernet directly. For a mobile network it passes
 * the subtype to mobileType, which groups radio technologies into 2G, 3G and 4G.
 */
package com.baijiayun.videoplayer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The kind of network the device is on.
 */
public class NetUtils {
    /**
     * The codes are not in speed order: ETHERNET is 4, between 2G and 3G, so compare them by
     * equality only.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_UNKNOWN = 1;
    public static final int NETWORK_WIFI = 2;
    public static final int NETWORK_2G = 3;
    public static final int NETWORK_ETHERNET = 4;
    public static final int NETWORK_3G = 5;
    public static final int NETWORK_4G = 6;

    /**
     * One of the NETWORK_* codes; NETWORK_NONE without a connection, NETWORK_UNKNOWN for a mobile
     * network of unknown generation.
     */
    public static int getNetworkType(Context context) {
        // A null context reads as no connection rather than throwing.
        if (context == null) {
            return NETWORK_NONE;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // An active network that is still connecting or is disconnected counts as none, not as its
        // type.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                return mobileType(info.getSubtype());
            // Other transports, such as Bluetooth or VPN, give NETWORK_UNKNOWN.
            default:
                return NETWORK_UNKNOWN;
        }
    }

    private static int mobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NETWORK_3G;
            // NR is folded into NETWORK_4G because there is no separate code for it; any subtype
            // not listed here, such as an unknown or newer one, gives NETWORK_UNKNOWN.
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_4G;
            default:
                return NETWORK_UNKNOWN;
        }
    }
}
