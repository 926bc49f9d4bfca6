/*
 * Runs end-to-end scenarios in which LiveRoom clients enter rooms on a LiveStandInServer and one
 * client's action reaches another: chat, revokes, class start and end, forbids, roll calls, speak
 * applies, player-view updates and debug commands. setUp registers enter codes that map onto room
 * ids. join keeps every room it opens so that quitRooms can leave it after the test. Each scenario
 * first subscribes with StandInRooms.record, then triggers the action and polls with await until
 * the recorded list or state changes.
 */
package com.baijiayun.livecore.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static standin.StandInRooms.await;
import static standin.StandInRooms.enter;
import static standin.StandInRooms.record;

import com.baijiayun.livecore.R;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.models.LPMessageRevoke;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.models.LPStudyUserStatus;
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
import com.baijiayun.livecore.viewmodels.impl.LPOnlineUsersViewModel;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.subjects.BehaviorSubject;
import standin.LiveStandInServer;
import standin.StandInRooms;
import standin.StandInRooms.Launch;

/**
 * Rooms entered from LiveSDK on the stand-in servers of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
    /**
     * Static, but reassigned in every setUp, so each test uses the server that
     * StandInRooms.server() returns for that run. clicked reads its clicks list.
     */
    private static LiveStandInServer standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandInRooms.server();
        // Both codes lead into room 4242. The third argument is 1 for the code the tests join as
        // teachers, so a teach1 client and a class1 client share one room.
        standIn.addEnterCode("class1", 4242, 0);
        standIn.addEnterCode("teach1", 4242, 1);
    }

    /**
     * Rooms opened through join, which quitRooms quits after each test. A test that quits a room
     * itself removes it from this list first so it is not quit twice.
     */
    private final List<LiveRoom> entered = new ArrayList<>();

    private LiveRoom join(String code, String name) throws Exception {
        LiveRoom room = StandInRooms.join(code, name);
        entered.add(room);
        return room;
    }

    @After
    public void quitRooms() {
        for (LiveRoom room : entered) {
            room.quitRoom();
        }
    }

    /**
     * The SDK context is reached through the chat view model's LPBaseViewModel type, so this cast
     * depends on getChatVM returning that subclass. Tests use it for view models and servers that
     * LiveRoom does not expose.
     */
    private static LPSDKContext context(LiveRoom room) {
        return ((LPBaseViewModel) room.getChatVM()).getLPSDKContext();
    }

    @Test
    public void enteringAndLeavingAreReported() throws Exception {
        // Unlike join, enter returns a Launch holding either the room or the error, so failures
        // can be asserted. This room is not added to entered, so the test quits it itself.
        Launch launch = enter("class1", "Eve");
        assertNotNull(StandInRooms.describe(launch.error), launch.room);
        String room = String.valueOf(launch.room.getRoomInfo().roomId);
        // Both events are checked through the URLs the server records. Event_id 1 is expected
        // after entering and 2 after quitting, each with this room's id as class_id.
        await(() -> clicked("1", room));
        launch.room.quitRoom();
        await(() -> clicked("2", room));
    }

    private boolean clicked(String event, String room) {
        // The list is locked while it is streamed, so the server cannot add a click during the
        // anyMatch.
        synchronized (standIn.clicks) {
            return standIn.clicks.stream().anyMatch(url -> event.equals(url.queryParameter("event_id"))
                    && room.equals(url.queryParameter("class_id")));
        }
    }

    @Test
    public void aWrongCodeReportsItsError() throws Exception {
        Launch launch = enter("nosuchcode", "Ann");
        assertEquals("no room has the code nosuchcode", launch.error.getMessage());
        assertEquals(null, launch.room);
    }

    @Test
    public void anEmptyCodeReportsThatItIsMissing() throws Exception {
        Launch launch = enter("", "Ann");
        // The expected text is read from the app's live_room_code_missing resource, so the check
        // follows whatever that string holds.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.live_room_code_missing), launch.error.getMessage());
        assertEquals(null, launch.room);
    }

    @Test
    public void chatReachesTheOtherClientAndQuittingLeavesTheRoom() throws Exception {
        LiveRoom ann = join("class1", "Ann");
        LiveRoom bob = join("class1", "Bob");
        assertEquals(4242L, ann.getRoomInfo().roomId);
        // Recording starts before Ann sends anything, so the first entry is her message.
        // toObservable turns the receive stream into the form record takes.
        List<IMessageModel> received = record(bob.getChatVM().getObservableOfReceiveMessage().toObservable());
        List<IUserModel> left = record(bob.getOnlineUserVM().getObservableOfUserOut());

        ann.getChatVM().sendMessage("hello");
        await(() -> !received.isEmpty());
        assertEquals("hello", received.get(0).getContent());
        assertEquals("Ann", received.get(0).getFrom().getName());

        // Removed from entered before quitting, so quitRooms does not quit Ann a second time.
        entered.remove(ann);
        ann.quitRoom();
        await(() -> !left.isEmpty());
        // The user-out event that Bob sees must carry the id of the user who quit.
        assertEquals(ann.getCurrentUser().getUserId(), left.get(0).getUserId());
    }

    @Test
    public void classStartReachesTheStudent() throws Exception {
        LiveRoom teacher = join("teach1", "Tom");
        LiveRoom student = join("class1", "Sue");
        // Subscribed before the teacher asks, so the class-start event cannot be missed.
        List<Integer> started = record(student.getObservableOfClassStart());

        teacher.requestClassStart();
        await(() -> !started.isEmpty());
        assertTrue(student.isClassStarted());
    }

    @Test
    public void aRevokeBySenderReachesTheOtherClient() throws Exception {
        LiveRoom ann = join("class1", "Amy");
        LiveRoom bob = join("class1", "Ben");
        List<IMessageModel> received = record(bob.getChatVM().getObservableOfReceiveMessage().toObservable());
        List<LPMessageRevoke> revoked = record(bob.getChatVM().getObservableOfMsgRevoke());

        ann.getChatVM().sendMessage("oops");
        await(() -> !received.isEmpty());
        IMessageModel message = received.get(0);
        // The revoke takes the message id and the sender's user id, both read from the copy Bob
        // received. Bob's revoke event must then name that same message id.
        ann.getChatVM().requestMsgRevoke(message.getId(), message.getFrom().getUserId());
        await(() -> !revoked.isEmpty());
        assertEquals(message.getId(), revoked.get(0).messageId);
    }

    @Test
    public void onlineUsersComeInAndPageIn() throws Exception {
        // Room id 9703 is used only here, so the online list holds just the four users joined
        // below, and the page contents depend on that.
        standIn.addEnterCode("page9703", 9703, 0);
        LiveRoom ann = join("page9703", "Ada");
        List<IUserInModel> came = record(ann.getOnlineUserVM().getObservableOfUserIn());
        LiveRoom bob = join("page9703", "Bea");
        await(() -> !came.isEmpty());
        assertEquals("Bea", came.get(0).getUser().getName());
        // Bea's first page, with Ada, came at her login
        await(() -> bob.getOnlineUserVM().getUserById(ann.getCurrentUser().getUserId()) != null);
        join("page9703", "Cid");
        join("page9703", "Dan");

        // the next pages of the asked count, then an empty one
        List<List<IUserModel>> pages = record(bob.getOnlineUserVM().getObservableOfUserMore());
        // PAGE_SIZE is a static field shared by every view model, so it is saved and restored in
        // finally. With it set to 1, each loadMoreUser asks for one more user.
        int pageSize = LPOnlineUsersViewModel.PAGE_SIZE;
        LPOnlineUsersViewModel.PAGE_SIZE = 1;
        try {
            // Each call waits for its own page before the next, so pages arrive in order: Cid,
            // then Dan, then an empty page, which the asserts below expect.
            for (int i = 1; i <= 3; i++) {
                // A copy of i, because the lambda passed to await can only capture an effectively
                // final local.
                int size = i;
                bob.getOnlineUserVM().loadMoreUser();
                await(() -> pages.size() == size);
            }
        } finally {
            LPOnlineUsersViewModel.PAGE_SIZE = pageSize;
        }
        assertEquals("Cid", pages.get(0).get(0).getName());
        assertEquals(1, pages.get(0).size());
        assertEquals("Dan", pages.get(1).get(0).getName());
        assertTrue(pages.get(2).isEmpty());
    }

    @Test
    public void aRollCallsResultReachesTheTeacher() throws Exception {
        standIn.addEnterCode("roll9704t", 9704, 1);
        standIn.addEnterCode("roll9704s", 9704, 0);
        LiveRoom teacher = join("roll9704t", "Rut");
        LiveRoom here = join("roll9704s", "Ria");
        join("roll9704s", "Rex");
        // Ria's listener answers each roll call at once. Rex sets no listener, and the test
        // expects him in absentList.
        here.getToolBoxVM().setOnRollCallListener(new OnPhoneRollCallListener() {
            @Override
            public void onRollCall(int duration, RollCall rollCall) {
                rollCall.call();
            }

            @Override
            public void onRollCallTimeOut() {
            }
        });
        // Recorded before startRollCall, so the single result is captured.
        List<LPRoomRollCallResultModel> results = record(teacher.getToolBoxVM().getObservableOfRollCallResult());
        teacher.getToolBoxVM().startRollCall(1);
        await(() -> !results.isEmpty());
        assertEquals("Ria", results.get(0).answeredList.get(0).getName());
        assertEquals("Rex", results.get(0).absentList.get(0).getName());
    }

    @Test
    public void quickRepliesComeFromTheRoom() throws Exception {
        standIn.addEnterCode("quick9705", 9705, 0);
        // The second reply holds quotes and a backslash, so the check shows these characters come
        // through unchanged.
        standIn.getQuickReplies(9705).add("On my way");
        standIn.getQuickReplies(9705).add("Say \"hi\" \\o/");
        LiveRoom student = join("quick9705", "Quin");
        List<List<String>> lists = record(student.getChatVM().getObservableOfChatQuickReplyList());
        await(() -> !lists.isEmpty());
        assertEquals(List.of("On my way", "Say \"hi\" \\o/"), lists.get(0));
    }

    @Test
    public void aMessageOfAUserWithoutAvatarIsReported() throws Exception {
        standIn.addEnterCode("report9706", 9706, 0);
        LiveRoom ann = join("report9706", "Rae");
        LiveRoom bob = join("report9706", "Rob");
        List<IMessageModel> received = record(bob.getChatVM().getObservableOfReceiveMessage().toObservable());
        ann.getChatVM().sendMessage("buy now");
        await(() -> !received.isEmpty());
        // reportMessage returns an observable, and waiting for its first value means the report
        // has been handled. Its message field is then read from the last entry in chatReports.
        List<Boolean> reported = record(bob.getChatVM().reportMessage(Collections.singletonList("spam"), received.get(0)));
        await(() -> !reported.isEmpty());
        assertEquals("buy now", standIn.chatReports.get(standIn.chatReports.size() - 1).get("message"));
    }

    @Test
    public void theStudyRoomRanksItsUsersByStudyTime() throws Exception {
        // sub_type is set on room 9707's class data before the code exists or anyone joins, so
        // both clients enter with it.
        standIn.getClassData(9707).addProperty("sub_type", 1);
        standIn.addEnterCode("study9707", 9707, 0);
        join("study9707", "Ona");
        // A pause of just over a second before Two joins; the asserts expect Ona first, with rank
        // 1.
        Thread.sleep(1100);
        LiveRoom two = join("study9707", "Two");
        // A BehaviorSubject whose getValue stays null until the first list arrives, which is what
        // the wait below checks for.
        BehaviorSubject<List<LPStudyUserStatus>> ranks = context(two).getGlobalVM().getSubjectOfStudyTimeRankList();
        await(() -> ranks.getValue() != null);
        assertEquals(2, ranks.getValue().size());
        assertEquals("Ona", ranks.getValue().get(0).userName);
        assertEquals(1, ranks.getValue().get(0).rank);
    }

    @Test
    public void speakAppliesAreAgreedAndDenied() throws Exception {
        LiveRoom teacher = join("teach1", "Ted");
        LiveRoom student = join("class1", "Sam");
        List<IMediaModel> applies = record(teacher.getSpeakQueueVM().getObservableOfSpeakApply());
        List<IMediaControlModel> answers = record(student.getSpeakQueueVM().getObservableOfSpeakResponse());
        String studentId = student.getCurrentUser().getUserId();

        student.getSpeakQueueVM().requestSpeakApply();
        // Counting to 1 and then 2 keeps the two rounds apart on the same recorded lists.
        await(() -> applies.size() == 1);
        assertEquals(studentId, applies.get(0).getUser().getUserId());
        teacher.getSpeakQueueVM().agreeSpeakApply(studentId);
        await(() -> answers.size() == 1);
        assertTrue(answers.get(0).isApplyAgreed());

        student.getSpeakQueueVM().requestSpeakApply();
        await(() -> applies.size() == 2);
        // Second round: the same student applies again and is refused, so the second answer must
        // not be agreed.
        teacher.getSpeakQueueVM().disagreeSpeakApply(studentId);
        await(() -> answers.size() == 2);
        assertTrue(!answers.get(1).isApplyAgreed());
    }

    @Test
    public void forbidsReachTheStudent() throws Exception {
        LiveRoom teacher = join("teach1", "Tia");
        LiveRoom student = join("class1", "Stu");
        // Only true values are kept, so a false value emitted on the way does not end the wait.
        List<Boolean> selfForbid = record(student.getChatVM().getObservableOfIsSelfChatForbid().filter(f -> f));
        List<LPRoomForbidChatResult> forbidAll = record(student.getChatVM().getObservableOfForbidAllChatStatus());

        teacher.getChatVM().forbidChat(student.getCurrentUser(), 60);
        await(() -> !selfForbid.isEmpty());
        teacher.getChatVM().requestForbidAllChat(true);
        // The latest result is checked, so the wait ends only once the most recent forbid-all
        // state is on.
        await(() -> !forbidAll.isEmpty() && forbidAll.get(forbidAll.size() - 1).isForbid);
        assertTrue(student.getForbidAllChatStatus());
        teacher.getChatVM().requestForbidAllChat(false);
        // After lifting, this polls the room's own status until it reads false.
        await(() -> !student.getForbidAllChatStatus());
    }

    @Test
    public void classEndAndAnnouncementReachTheStudent() throws Exception {
        LiveRoom teacher = join("teach1", "Tam");
        LiveRoom student = join("class1", "Sal");
        // The filter casts each announcement to LPResRoomModel to read messageType, so it relies
        // on every emitted item being that model. It keeps only notice_change messages.
        List<IAnnouncementModel> notices = record(context(student).getGlobalVM().getPublishSubjectAnnouncement()
                .filter(n -> "notice_change".equals(((LPResRoomModel) n).messageType)));
        List<Integer> ended = record(context(student).getGlobalVM().getPublishSubjectClassEnd());

        context(teacher).getRoomServer().requestNoticeChange("Read page 3", "");
        await(() -> !notices.isEmpty());
        assertEquals("Read page 3", notices.get(0).getContent());
        // The class is started first, so the false isClassStarted after the class end shows that
        // the end arrived.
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
        List<LPPlayerViewUpdateModel> updates = record(context(student).getMediaVM().getObservableOfPlayerViewUpdate());

        // The id and media id are set by hand. The student must receive the same mediaId, m1.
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
        // Cleared so that the first reply read afterwards answers this command.
        standIn.consoleReplies.clear();
        // The server sends link_info_req to the student in room 4242. The reply must carry
        // link_info_res in data.command_type and the student's id in from.
        standIn.sendCommand(4242, student.getCurrentUser().getUserId(), command);
        await(() -> !standIn.consoleReplies.isEmpty());
        JsonObject reply = standIn.consoleReplies.get(0);
        assertEquals("link_info_res", reply.getAsJsonObject("data").get("command_type").getAsString());
        assertEquals(student.getCurrentUser().getUserId(), reply.get("from").getAsString());
    }
}
