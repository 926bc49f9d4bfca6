/*
 * Drives Robolectric's ConnectivityManager shadow to check how NetworkManager passes network
 * changes to the annotated methods of a registered subscriber. A method with netType WIFI gets
 * only wifi, one with no type gets every change it is passed, and nothing arrives after
 * unregister. change() reports a network's capabilities through the shadow and idles the main
 * looper, so callbacks have run before each assert.
 */
package com.nj.baijiayun.basic.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    public static class Subscriber {
        /**
         * Each list records the NetType passed to its method, in call order.
         */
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

    /** The system's report of a network's capabilities: to the callbacks that follow that network. */
    private static void change(ConnectivityManager cm, Network network, int transport) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        // Adds the capabilities of an unrestricted, trusted, non-VPN internet network beside the
        // given transport type.
        for (int capability : new int[]{NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
                NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
                NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED}) {
            shadowOf(caps).addCapability(capability);
        }
        shadowOf(cm).setNetworkCapabilities(network, caps);
        // Runs anything the capability change queued on the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changesReachTheMethodsOfTheirType() {
        // the app registered the manager at start-up
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first callback registered with the manager; the app's start-up registration means
        // one exists without the test adding it.
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Subscriber subscriber = new Subscriber();
        NetworkManager.getInstance().register(subscriber);

        // wifi is the default network; mobile comes up beside it, changes and goes
        Network wifi = ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI);
        Network mobile = ShadowNetwork.newInstance(ConnectivityManager.TYPE_MOBILE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).addNetwork(wifi, cm.getActiveNetworkInfo());
        change(cm, wifi, NetworkCapabilities.TRANSPORT_WIFI);
        change(cm, mobile, NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).removeNetwork(mobile);
        // Mobile's report and removal add nothing, so any holds only the WIFI from the default
        // network's report.
        assertEquals(List.of(NetType.WIFI), subscriber.any);
        // then the default network is lost
        shadowOf(cm).setActiveNetworkInfo(null);
        // onLost is called by hand after the active network info is cleared, so the subscriber
        // hears NONE.
        callback.onLost(wifi);
        // wifi still holds a single entry because the NONE change reaches only the untyped method.
        assertEquals(List.of(NetType.WIFI), subscriber.wifi);
        assertEquals(List.of(NetType.WIFI, NetType.NONE), subscriber.any);

        NetworkManager.getInstance().unregister(subscriber);
        change(cm, wifi, NetworkCapabilities.TRANSPORT_WIFI);
        // The count is still 2 after unregister, since the new wifi report reaches no subscriber
        // method.
        assertEquals(2, subscriber.any.size());
    }
}
