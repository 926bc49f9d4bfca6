package com.nj.baijiayun.basic.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    public static class Subscriber {
        final List<NetType> wifi = new ArrayList<>();
        final List<NetType> any = new ArrayList<>();

        @NetSubscribe(netType = NetType.WIFI)
        public void onWifi(NetType type) {
            wifi.add(type);
        }

        @NetSubscribe
        public void onAny(NetType type) {
            any.add(type);
        }
    }

    private static void change(ConnectivityManager.NetworkCallback callback, int transport) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), caps);
    }

    @Test
    public void changesReachTheMethodsOfTheirType() {
        // the app registered the manager at start-up
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Subscriber subscriber = new Subscriber();
        NetworkManager.getInstance().register(subscriber);

        change(callback, NetworkCapabilities.TRANSPORT_WIFI);
        change(callback, NetworkCapabilities.TRANSPORT_CELLULAR);
        callback.onLost(ShadowNetwork.newInstance(1));
        assertEquals(List.of(NetType.WIFI), subscriber.wifi);
        assertEquals(List.of(NetType.WIFI, NetType.MOBILE, NetType.NONE), subscriber.any);

        NetworkManager.getInstance().unregister(subscriber);
        change(callback, NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals(3, subscriber.any.size());
    }
}
