/*
 * Singleton that watches connectivity. register(Application) uses a broadcast receiver below
 * Lollipop and a ConnectivityManager network callback from Lollipop on. register(Object) and
 * unregister route to the same branch. On Lollipop and later, register(Application) must run
 * first, because networkCallback is created only there.
 */
package com.nj.baijiayun.basic.network;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;

public class NetworkManager {

    private NetStateReceiver receiver;
    private ConnectivityManager connectivityManager;
    private NetCallback networkCallback;

    private static class InstanceHolder {
        /**
         * The holder class defers creation to the first getInstance call, and the JVM builds the
         * instance once.
         */
        private static NetworkManager instance = new NetworkManager();
    }

    public static NetworkManager getInstance() {
        return InstanceHolder.instance;
    }

    private NetworkManager() {
        // The receiver is created on every platform, but it is registered only below Lollipop.
        receiver = new NetStateReceiver();
    }

    public void register(Application application) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            application.registerReceiver(receiver, filter);
        } else {
            networkCallback = new NetCallback(application);
            NetworkRequest request = new NetworkRequest.Builder().build();
            connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no ConnectivityManager, no callback is registered, though networkCallback still
            // accepts subscribers.
            if (connectivityManager != null)
                connectivityManager.registerNetworkCallback(request, networkCallback);
        }
    }

    /** Registers an object whose NetSubscribe methods get the network changes. */
    public void register(Object o) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            receiver.register(o);
        } else {
            networkCallback.register(o);
        }
    }

    public void unregister(Object o) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            receiver.unregister(o);
        } else {
            networkCallback.unregister(o);
        }
    }

}
