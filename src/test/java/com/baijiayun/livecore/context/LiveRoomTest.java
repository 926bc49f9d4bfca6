package com.baijiayun.livecore.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.LPMessageRevoke;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.LiveStandInServer;

/**
 * Rooms entered from LiveSDK on the stand-in servers of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
    // one server, and so one certificate, for the run: the app keeps its HTTP client
    private static LiveStandInServer standIn;

    static class Launch implements LPLaunchListener {
        LiveRoom room;
        LPError error;

        @Override
        public void onLaunchSteps(int step, int totalStep) {
        }

        @Override
        public void onLaunchError(LPError error) {
            this.error = error;
        }

        @Override
        public void onLaunchSuccess(LiveRoom liveRoom) {
            room = liveRoom;
        }
    }

    @Before
    public void setUp() throws Exception {
        if (standIn != null) {
            return;
        }
        standIn = new LiveStandInServer().start();
        System.setProperty("javax.net.ssl.trustStore", standIn.writeTrustStore());
        System.setProperty("javax.net.ssl.trustStorePassword", LiveStandInServer.TRUST_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", LiveStandInServer.TRUST_STORE_TYPE);
        String[] host = standIn.getHostParts();
        LiveSDK.customEnvironmentPrefix = host[0];
        LiveSDK.customEnvironmentInfix = host[1];
        LiveSDK.customEnvironmentSuffix = host[2];
        standIn.addEnterCode("class1", 4242, 0);
        standIn.addEnterCode("teach1", 4242, 1);
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static String describe(LPError error) {
        return error == null ? "" : error.getCode() + " " + error.getMessage() + " " + error.getException();
    }

    private static Launch enter(String code, String name) throws InterruptedException {
        LPUserModel user = new LPUserModel();
        user.name = name;
        Launch launch = new Launch();
        LiveSDK.enterRoom(RuntimeEnvironment.getApplication(), code, user, launch);
        await(() -> launch.room != null || launch.error != null);
        return launch;
    }

    @Test
    public void aWrongCodeReportsItsError() throws Exception {
        Launch launch = enter("nosuchcode", "Ann");
        assertNotNull(launch.error);
        assertEquals(null, launch.room);
    }

    @Test
    public void chatReachesTheOtherClientAndQuittingLeavesTheRoom() throws Exception {
        Launch ann = enter("class1", "Ann");
        Launch bob = enter("class1", "Bob");
        assertNotNull(describe(ann.error), ann.room);
        assertNotNull(describe(bob.error), bob.room);
        assertEquals(4242L, ann.room.getRoomInfo().roomId);

        List<IMessageModel> received = new ArrayList<>();
        bob.room.getChatVM().getObservableOfReceiveMessage().subscribe(received::add);
        List<IUserModel> left = new ArrayList<>();
        bob.room.getOnlineUserVM().getObservableOfUserOut().subscribe(left::add);

        ann.room.getChatVM().sendMessage("hello");
        await(() -> !received.isEmpty());
        assertEquals("hello", received.get(0).getContent());
        assertEquals("Ann", received.get(0).getFrom().getName());

        ann.room.quitRoom();
        await(() -> !left.isEmpty());
        assertEquals(ann.room.getCurrentUser().getUserId(), left.get(0).getUserId());
    }

    @Test
    public void classStartReachesTheStudent() throws Exception {
        Launch teacher = enter("teach1", "Tom");
        Launch student = enter("class1", "Sue");
        assertNotNull(describe(teacher.error), teacher.room);
        assertNotNull(describe(student.error), student.room);
        List<Integer> started = new ArrayList<>();
        student.room.getObservableOfClassStart().subscribe(started::add);

        teacher.room.requestClassStart();
        await(() -> !started.isEmpty());
        assertTrue(student.room.isClassStarted());
        teacher.room.quitRoom();
        student.room.quitRoom();
    }

    @Test
    public void aRevokeBySenderReachesTheOtherClient() throws Exception {
        Launch ann = enter("class1", "Amy");
        Launch bob = enter("class1", "Ben");
        assertNotNull(describe(ann.error), ann.room);
        assertNotNull(describe(bob.error), bob.room);
        List<IMessageModel> received = new ArrayList<>();
        bob.room.getChatVM().getObservableOfReceiveMessage().subscribe(received::add);
        List<LPMessageRevoke> revoked = new ArrayList<>();
        bob.room.getChatVM().getObservableOfMsgRevoke().subscribe(revoked::add);

        ann.room.getChatVM().sendMessage("oops");
        await(() -> !received.isEmpty());
        IMessageModel message = received.get(0);
        ann.room.getChatVM().requestMsgRevoke(message.getId(), message.getFrom().getUserId());
        await(() -> !revoked.isEmpty());
        assertEquals(message.getId(), revoked.get(0).messageId);
        ann.room.quitRoom();
        bob.room.quitRoom();
    }
}
