/*
 * Tests LPZXYBViewModel against devices and packets supplied through g_2. A scan reports only one
 * of two registered devices, a connect by address sets the status and the recent-device list,
 * three packets pass through in order, and closing resets the status and the connected device.
 */
package com.baijiayun.livecore.viewmodels.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android_serialport_api.c;
import android_serialport_api.g_2;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The handwriting pad over the stand-in pad SDK: scan, connect over BLE, pen packets, disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class LPZXYBViewModelTest {

    /** A room context with the pad enabled and a teacher as the current user. */
    private static LPSDKContext teacherContext() {
        LPEnterRoomNative.LPPartnerConfig partnerConfig = new LPEnterRoomNative.LPPartnerConfig();
        partnerConfig.liveEnableUseHandWritingBoard = true;
        LPUserModel teacher = new LPUserModel();
        teacher.type = LPConstants.LPUserType.Teacher;
        // A dynamic proxy implements LPSDKContext and answers only getPartnerConfig and
        // getCurrentUser. Any other method returns null, which throws NullPointerException if that
        // method's return type is a primitive.
        return (LPSDKContext) Proxy.newProxyInstance(LPSDKContext.class.getClassLoader(),
                new Class<?>[]{LPSDKContext.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getPartnerConfig":
                            return partnerConfig;
                        case "getCurrentUser":
                            return teacher;
                        default:
                            return null;
                    }
                });
    }

    @Test
    public void connectsAPadAndPassesItsPenPackets() {
        LPZXYBViewModel vm = new LPZXYBViewModel(teacherContext());
        vm.initZXYB(RuntimeEnvironment.getApplication());
        List<String> scanned = new ArrayList<>();
        List<LPConstants.ZXYBConnectStatus> statuses = new ArrayList<>();
        List<c> packets = new ArrayList<>();
        // Subscribed before scanning and connecting, so every emission is recorded.
        vm.getObservableOfScanDevice().subscribe(device -> scanned.add(device.getName()));
        vm.getObservableOfConnectStatus().subscribe(statuses::add);
        vm.getObservableOfXYDataPacket().subscribe(packets::add);

        g_2.addDevice("AA:BB", "ZXY-pad");
        g_2.addDevice("CC:DD", "other");
        vm.startScan();
        assertEquals(List.of("ZXY-pad"), scanned);

        vm.connectZXYB("AA:BB");
        assertEquals(LPConstants.ZXYBConnectStatus.CONNECT_STATUS_SUCCESS, vm.getConnectStatus());
        // The connected device's e must equal the address passed to connectZXYB.
        assertEquals("AA:BB", vm.getConnectedDevice().e);
        assertEquals("ZXY-pad", vm.getRecentBleDevices().get(0).name);

        // Statuses 1 to 3 with x values 10, 20 and 30. The second packet's x of 20 shows that both
        // order and content are kept.
        for (int status = 1; status <= 3; status++) {
            c packet = new c();
            packet.x = 10 * status;
            packet.penStatus = status;
            g_2.feedPacket(packet);
        }
        assertEquals(3, packets.size());
        assertEquals(20f, packets.get(1).x, 0f);

        vm.closeZXYB();
        // Closing must emit CONNECT_STATUS_UNIT at some point, end in CONNECT_STATUS_UNKOWN and
        // clear the connected device.
        assertTrue(statuses.contains(LPConstants.ZXYBConnectStatus.CONNECT_STATUS_UNIT));
        assertEquals(LPConstants.ZXYBConnectStatus.CONNECT_STATUS_UNKOWN, vm.getConnectStatus());
        assertEquals(null, vm.getConnectedDevice());
        vm.destroy();
    }
}
