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
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.LPRoomForbidChatResult;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.livecore.models.imodels.IMediaControlModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IUserInModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.baijiayun.livecore.viewmodels.impl.LPBaseViewModel;
import com.google.gson.JsonObject;

import org.junit.After;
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

    private final List<LiveRoom> entered = new ArrayList<>();

    /** A room entered by the code; the test quits it at its end. */
    private LiveRoom join(String code, String name) throws InterruptedException {
        Launch launch = enter(code, name);
        assertNotNull(describe(launch.error), launch.room);
        entered.add(launch.room);
        return launch.room;
    }

    @After
    public void quitRooms() {
        for (LiveRoom room : entered) {
            room.quitRoom();
        }
    }

    private static LPSDKContext context(LiveRoom room) {
        return ((LPBaseViewModel) room.getChatVM()).getLPSDKContext();
    }

    @Test
    public void aWrongCodeReportsItsError() throws Exception {
        Launch launch = enter("nosuchcode", "Ann");
        assertNotNull(launch.error);
        assertEquals(null, launch.room);
    }

    @Test
    public void chatReachesTheOtherClientAndQuittingLeavesTheRoom() throws Exception {
        LiveRoom ann = join("class1", "Ann");
        LiveRoom bob = join("class1", "Bob");
        assertEquals(4242L, ann.getRoomInfo().roomId);
        List<IMessageModel> received = new ArrayList<>();
        bob.getChatVM().getObservableOfReceiveMessage().subscribe(received::add);
        List<IUserModel> left = new ArrayList<>();
        bob.getOnlineUserVM().getObservableOfUserOut().subscribe(left::add);

        ann.getChatVM().sendMessage("hello");
        await(() -> !received.isEmpty());
        assertEquals("hello", received.get(0).getContent());
        assertEquals("Ann", received.get(0).getFrom().getName());

        entered.remove(ann);
        ann.quitRoom();
        await(() -> !left.isEmpty());
        assertEquals(ann.getCurrentUser().getUserId(), left.get(0).getUserId());
    }

    @Test
    public void classStartReachesTheStudent() throws Exception {
        LiveRoom teacher = join("teach1", "Tom");
        LiveRoom student = join("class1", "Sue");
        List<Integer> started = new ArrayList<>();
        student.getObservableOfClassStart().subscribe(started::add);

        teacher.requestClassStart();
        await(() -> !started.isEmpty());
        assertTrue(student.isClassStarted());
    }

    @Test
    public void aRevokeBySenderReachesTheOtherClient() throws Exception {
        LiveRoom ann = join("class1", "Amy");
        LiveRoom bob = join("class1", "Ben");
        List<IMessageModel> received = new ArrayList<>();
        bob.getChatVM().getObservableOfReceiveMessage().subscribe(received::add);
        List<LPMessageRevoke> revoked = new ArrayList<>();
        bob.getChatVM().getObservableOfMsgRevoke().subscribe(revoked::add);

        ann.getChatVM().sendMessage("oops");
        await(() -> !received.isEmpty());
        IMessageModel message = received.get(0);
        ann.getChatVM().requestMsgRevoke(message.getId(), message.getFrom().getUserId());
        await(() -> !revoked.isEmpty());
        assertEquals(message.getId(), revoked.get(0).messageId);
    }

    @Test
    public void onlineUsersComeInAndPageIn() throws Exception {
        LiveRoom ann = join("class1", "Ada");
        List<IUserInModel> came = new ArrayList<>();
        ann.getOnlineUserVM().getObservableOfUserIn().subscribe(came::add);
        LiveRoom bob = join("class1", "Bea");
        await(() -> !came.isEmpty());
        assertEquals("Bea", came.get(0).getUser().getName());

        List<List<IUserModel>> pages = new ArrayList<>();
        bob.getOnlineUserVM().getObservableOfUserMore().subscribe(pages::add);
        bob.getOnlineUserVM().loadMoreUser();
        await(() -> !pages.isEmpty());
        assertTrue(pages.get(0).stream().anyMatch(u -> "Ada".equals(u.getName())));
    }

    @Test
    public void speakAppliesAreAgreedAndDenied() throws Exception {
        LiveRoom teacher = join("teach1", "Ted");
        LiveRoom student = join("class1", "Sam");
        List<IMediaModel> applies = new ArrayList<>();
        teacher.getSpeakQueueVM().getObservableOfSpeakApply().subscribe(applies::add);
        List<IMediaControlModel> answers = new ArrayList<>();
        student.getSpeakQueueVM().getObservableOfSpeakResponse().subscribe(answers::add);
        String studentId = student.getCurrentUser().getUserId();

        student.getSpeakQueueVM().requestSpeakApply();
        await(() -> applies.size() == 1);
        assertEquals(studentId, applies.get(0).getUser().getUserId());
        teacher.getSpeakQueueVM().agreeSpeakApply(studentId);
        await(() -> answers.size() == 1);
        assertTrue(answers.get(0).isApplyAgreed());

        student.getSpeakQueueVM().requestSpeakApply();
        await(() -> applies.size() == 2);
        teacher.getSpeakQueueVM().disagreeSpeakApply(studentId);
        await(() -> answers.size() == 2);
        assertTrue(!answers.get(1).isApplyAgreed());
    }

    @Test
    public void forbidsReachTheStudent() throws Exception {
        LiveRoom teacher = join("teach1", "Tia");
        LiveRoom student = join("class1", "Stu");
        List<Boolean> selfForbid = new ArrayList<>();
        student.getChatVM().getObservableOfIsSelfChatForbid().filter(f -> f).subscribe(selfForbid::add);
        List<LPRoomForbidChatResult> forbidAll = new ArrayList<>();
        student.getChatVM().getObservableOfForbidAllChatStatus().subscribe(forbidAll::add);

        teacher.getChatVM().forbidChat(student.getCurrentUser(), 60);
        await(() -> !selfForbid.isEmpty());
        teacher.getChatVM().requestForbidAllChat(true);
        await(() -> !forbidAll.isEmpty() && forbidAll.get(forbidAll.size() - 1).isForbid);
        assertTrue(student.getForbidAllChatStatus());
    }

    @Test
    public void classEndAndAnnouncementReachTheStudent() throws Exception {
        LiveRoom teacher = join("teach1", "Tam");
        LiveRoom student = join("class1", "Sal");
        List<IAnnouncementModel> notices = new ArrayList<>();
        context(student).getGlobalVM().getPublishSubjectAnnouncement()
                .filter(n -> "notice_change".equals(((LPResRoomModel) n).messageType)).subscribe(notices::add);
        List<Integer> ended = new ArrayList<>();
        context(student).getGlobalVM().getPublishSubjectClassEnd().subscribe(ended::add);

        context(teacher).getRoomServer().requestNoticeChange("Read page 3", "");
        await(() -> !notices.isEmpty());
        teacher.requestClassStart();
        await(student::isClassStarted);
        context(teacher).getRoomServer().requestClassEnd();
        await(() -> !ended.isEmpty());
        assertTrue(!student.isClassStarted());
    }

    @Test
    public void playerViewUpdateReachesTheStudent() throws Exception {
        LiveRoom teacher = join("teach1", "Tod");
        LiveRoom student = join("class1", "Sid");
        List<LPPlayerViewUpdateModel> updates = new ArrayList<>();
        context(student).getMediaVM().getObservableOfPlayerViewUpdate().subscribe(updates::add);

        LPPlayerViewUpdateModel update = new LPPlayerViewUpdateModel();
        update.id = "main";
        update.mediaId = "m1";
        context(teacher).getMediaVM().requestPlayerViewUpdate(update);
        await(() -> !updates.isEmpty());
        assertEquals("m1", updates.get(0).mediaId);
    }

    @Test
    public void aDebugCommandIsAnswered() throws Exception {
        LiveRoom student = join("class1", "Dee");
        JsonObject command = new JsonObject();
        command.addProperty("command_type", "link_info_req");
        standIn.consoleReplies.clear();
        standIn.sendCommand(4242, student.getCurrentUser().getUserId(), command);
        await(() -> !standIn.consoleReplies.isEmpty());
        JsonObject reply = standIn.consoleReplies.get(0);
        assertEquals("link_info_res", reply.getAsJsonObject("data").get("command_type").getAsString());
        assertEquals(student.getCurrentUser().getUserId(), reply.get("from").getAsString());
    }
}
