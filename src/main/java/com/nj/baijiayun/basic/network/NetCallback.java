package com.nj.baijiayun.basic.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the registered objects' NetSubscribe methods and calls them with each new NetType: those
 * of that type and those of AUTO. As a NetworkCallback it reads, on any network's change, the type
 * of the active network, so a change of another network reports nothing.
 */
public class NetCallback extends ConnectivityManager.NetworkCallback {
    private final Map<Object, List<NetMethodInfo>> subscribers = new ConcurrentHashMap<>();
    private NetType current;
    private Context context;

    public NetCallback() {
    }

    public NetCallback(Context context) {
        this.context = context;
    }

    public void register(Object o) {
        List<NetMethodInfo> methods = new ArrayList<>();
        for (Method method : o.getClass().getMethods()) {
            NetSubscribe subscribe = method.getAnnotation(NetSubscribe.class);
            Class<?>[] params = method.getParameterTypes();
            if (subscribe != null && params.length == 1 && params[0] == NetType.class) {
                methods.add(new NetMethodInfo(o.getClass(), subscribe.netType(), method));
            }
        }
        subscribers.put(o, methods);
    }

    public void unregister(Object o) {
        subscribers.remove(o);
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        post(NetworkUtils2.getNetType(context));
    }

    @Override
    public void onLost(Network network) {
        post(NetworkUtils2.getNetType(context));
    }

    /** Dispatches a type that differs from the last one. */
    void post(NetType netType) {
        if (netType == current) {
            return;
        }
        current = netType;
        for (Map.Entry<Object, List<NetMethodInfo>> entry : subscribers.entrySet()) {
            for (NetMethodInfo info : entry.getValue()) {
                if (info.getNetType() == NetType.AUTO || info.getNetType() == netType) {
                    try {
                        info.getMethod().invoke(entry.getKey(), netType);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
