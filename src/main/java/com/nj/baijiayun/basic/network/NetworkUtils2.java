/*
 * Connectivity queries over the NetworkInfo API: getNetType classifies the active network, and
 * isConnected checks whether any network reports CONNECTED.
 */
package com.nj.baijiayun.basic.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils2 {

    //获取当前网络状态类型
    public static NetType getNetType(Context context) {
        // Starts at NONE, so an active network that is neither mobile nor wifi, such as ethernet,
        // also yields NONE.
        NetType netType = NetType.NONE;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            netType = NetType.NONE;
        } else {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                netType = NetType.NONE;
            } else { // 需要并且有网
                int nType = activeNetworkInfo.getType();
                if (nType == ConnectivityManager.TYPE_MOBILE) {
                    netType = NetType.MOBILE;
                } else if (nType == ConnectivityManager.TYPE_WIFI) {
                    netType = NetType.WIFI;
                }
            }
        }
        return netType;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        // Unlike getNetType, any connected network counts here, not only the active one; an
        // ethernet link returns true while getNetType gives NONE.
        NetworkInfo[] networkInfoArray = connectivityManager.getAllNetworkInfo();

        for (NetworkInfo networkInfo : networkInfoArray) {
            if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
                return true;
        }
        return false;
    }
}
