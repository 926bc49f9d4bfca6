package com.nj.baijiayun.basic.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * The connectivity broadcast's receiver, used before Lollipop: it reads the new NetType and hands
 * it to the NetSubscribe methods of the registered objects.
 */
public class NetStateReceiver extends BroadcastReceiver {
    private final NetCallback dispatcher = new NetCallback();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            dispatcher.post(NetworkUtils2.getNetType(context));
        }
    }

    public void register(Object o) {
        dispatcher.register(o);
    }

    public void unregister(Object o) {
        dispatcher.unregister(o);
    }
}
