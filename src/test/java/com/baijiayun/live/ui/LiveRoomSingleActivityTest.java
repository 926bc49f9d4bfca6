/*
 * Runs LiveRoomSingleActivity under Robolectric against rooms on the server held in standIn. The
 * open helper starts the screen with a room code and a user name in the intent, then waits until
 * the chat has logged in. The enter helper adds other clients through StandInRooms.join, so the
 * screen has someone to talk to. Each test registers enter codes for its own room number, drives
 * the screen by clicks and awaits a visible result: toasts, titles, panels, or events recorded on
 * the other clients. tearDown closes the activity and quits every extra room, so one test's rooms
 * do not carry into the next.
 */
package com.baijiayun.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.baijiayun.live.ui.mainvideopanel.MainVideoFragment;
import com.baijiayun.live.ui.pptpanel.PPTFragment;
import com.baijiayun.live.ui.speakpanel.SingleSpeakFragment;
import com.baijiayun.live.ui.topmenu.TopMenuFragment;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.imodels.IUserInModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.viewmodels.ZXYBVM;
import com.baijiayun.livecore.viewmodels.impl.LPBaseViewModel;
import com.baijiayun.liveuibase.chat.ChatPadFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity;

import android_serialport_api.c;
import android_serialport_api.g_2;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import standin.LiveStandInServer;
import standin.StandInRooms;

import static standin.StandInRooms.await;

/**
 * The live-room screen, started as the launcher with a room and a user, on the stand-in server.
 * Run alone it is the app's start: mvn -q test -Dtest=LiveRoomSingleActivityTest#theScreenEntersTheRoomAndShowsItsPanels
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomSingleActivityTest {
    /**
     * Static, but reassigned in each setUp from StandInRooms.server().
     */
    private static LiveStandInServer standIn;
    /**
     * Set by open, or directly by a test; tearDown winds it down only when it is non-null.
     */
    private ActivityController<LiveRoomSingleActivity> controller;
    /**
     * Every room made by enter, so that tearDown can quit them all.
     */
    private final List<LiveRoom> others = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        standIn = StandInRooms.server();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Takes the activity through pause, stop and destroy, so it leaves the room before the
            // next test.
            controller.pause().stop().destroy();
        }
        for (LiveRoom room : others) {
            room.quitRoom();
        }
    }

    /** Opens the screen on the room of the code as the user, and waits until it shows the room. */
    private LiveRoomSingleActivity open(String code, String name) throws Exception {
        // The code and the name go in as extras under the keys that LiveRoomTripleActivity
        // defines.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRoomSingleActivity.class)
                .putExtra(LiveRoomTripleActivity.EXTRA_ROOM_CODE, code)
                .putExtra(LiveRoomTripleActivity.EXTRA_USER_NAME, name);
        // setup() runs create, start and resume, but entering the room happens later, hence the
        // awaits that follow.
        controller = Robolectric.buildActivity(LiveRoomSingleActivity.class, intent).setup();
        LiveRoomSingleActivity activity = controller.get();
        // Waits for the chat title view, which shows that the room's layout is in place.
        await(() -> activity.findViewById(R.id.tv_chat_name) != null);
        // the chat has logged in once it has given its messages
        await(() -> activity.getChatViewModel().getNotifyDataSetChange().getValue() != null);
        return activity;
    }

    /** Another client in the room, entered through LiveSDK. */
    private LiveRoom enter(String code, String name) throws Exception {
        LiveRoom room = StandInRooms.join(code, name);
        // Recorded so that tearDown quits it.
        others.add(room);
        return room;
    }

    /**
     * Looks up the fragment placed in the container with that view id; the result is null if there
     * is none.
     */
    private static Object panel(LiveRoomSingleActivity activity, int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    @Test
    public void theScreenEntersTheRoomAndShowsItsPanels() throws Exception {
        standIn.addEnterCode("single1", 7161, 0);
        // The title set on the room's class data is what the top menu is expected to show.
        standIn.getClassData(7161).addProperty("title", "Maths");
        LiveRoomSingleActivity activity = open("single1", "Ann");

        assertTrue(panel(activity, R.id.activity_live_room_pad_room_top_container) instanceof TopMenuFragment);
        assertTrue(panel(activity, R.id.activity_live_room_pad_room_main_video_container) instanceof MainVideoFragment);
        assertTrue(panel(activity, R.id.activity_live_room_pad_room_speaker_video_container) instanceof SingleSpeakFragment);
        assertTrue(panel(activity, R.id.activity_live_room_pad_room_interaction_container) instanceof ChatPadFragment);
        // The PPT fragment sits in a child of the PPT container, so that child's id is used for
        // the lookup.
        PPTFragment ppt = (PPTFragment) panel(activity, ((android.view.ViewGroup) activity.findViewById(R.id.activity_live_room_pad_room_ppt_container)).getChildAt(0).getId());
        // Waits until the PPT view's document list holds exactly one document.
        await(() -> ppt.getPptView().docList.size() == 1);
        assertEquals("Maths", ((TextView) activity.findViewById(R.id.live_top_menu_title)).getText().toString());
        // a student has no teacher's tools
        assertEquals(View.GONE, activity.findViewById(R.id.live_top_menu_toolbox).getVisibility());
    }

    @Test
    public void chatIsSentAndReceivedWithTheUnreadCountOnItsTitle() throws Exception {
        standIn.addEnterCode("single2", 7262, 0);
        LiveRoomSingleActivity activity = open("single2", "Amy");
        LiveRoom bob = enter("single2", "Bob");
        List<IMessageModel> bobGot = new ArrayList<>();
        // Collects everything Bob receives, so Amy's reply can be checked at the end.
        bob.getChatVM().getObservableOfReceiveMessage().subscribe(bobGot::add);
        TextView title = activity.findViewById(R.id.tv_chat_name);

        bob.getChatVM().sendMessage("hi Amy");
        // While the chat panel is closed, the title carries the unread count.
        await(() -> "聊天(1)".equals(title.getText().toString()));

        // Clicking the chat container opens the interaction panel; idling the main looper lets
        // that happen before the checks.
        activity.findViewById(R.id.activity_live_room_pad_room_chat_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_live_room_pad_room_interaction_container).getVisibility());
        // Opening the panel clears the count from the title.
        assertEquals("聊天", title.getText().toString());
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.chat_pad_recycler_view);
        await(() -> list.getAdapter().getItemCount() == 1);
        // Creates and binds a holder for row 0 by hand, so the check does not depend on the list
        // having laid out its rows.
        androidx.recyclerview.widget.RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(first, 0);
        // A row shows the sender's name, a colon and the content.
        assertEquals("Bob: hi Amy", ((TextView) first.itemView).getText().toString());

        ((EditText) activity.findViewById(R.id.chat_pad_input)).setText("hello Bob");
        activity.findViewById(R.id.chat_pad_send).performClick();
        // Bob must get Amy's text with her name as the sender.
        await(() -> bobGot.stream().anyMatch(m -> "hello Bob".equals(m.getContent()) && "Amy".equals(m.getFrom().getName())));
    }

    @Test
    public void aConnectedPadDrawsOnTheWhiteboardAndItsDisconnectIsReported() throws Exception {
        standIn.addEnterCode("padTeach", 7363, 1);
        standIn.addEnterCode("padStudy", 7363, 0);
        // The partner config for room 7363 turns on the hand-writing board before the screen
        // opens.
        standIn.getPartnerConfig(7363).addProperty("live_enable_use_hand_writing_board", true);
        LiveRoomSingleActivity activity = open("padTeach", "Tess");
        LiveRoom student = enter("padStudy", "Sven");
        List<LPResRoomShapeSingleModel> shapes = new ArrayList<>();
        ((LPBaseViewModel) student.getChatVM()).getLPSDKContext().getRoomServer().getObservableOfShapeAdd().subscribe(shapes::add);

        g_2.addDevice("AA:BB", "ZXY-pad");
        ZXYBVM pad = activity.getRouterViewModel().getLiveRoom().getZXYBVM();
        // Connects the room's pad view model to the address registered just above; idling the
        // looper lets the connection finish before any packets are fed.
        pad.connectZXYB("AA:BB");
        shadowOf(Looper.getMainLooper()).idle();
        // Feeds three packets with pen status 1, 2 and 3 and points scaled by status: (20,30),
        // (40,60), (60,90). The test then waits for at least one shape to reach the student.
        for (int status = 1; status <= 3; status++) {
            c packet = new c();
            packet.tx = 20 * status;
            packet.ty = 30 * status;
            packet.penStatus = status;
            g_2.feedPacket(packet);
        }
        await(() -> !shapes.isEmpty());

        pad.closeZXYB();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the pad must toast the disconnected string.
        assertEquals(activity.getString(R.string.live_zxyb_disconnected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTeachersPreviewStartsTheClass() throws Exception {
        standIn.addEnterCode("previewTeach", 7464, 1);
        // on an RTC engine this code has (TRTC); the stand-in's default type 1 has none
        standIn.getClassData(7464).addProperty("webrtc_type", 3);
        // Camera and audio are granted before open so that the preview can show the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LiveRoomSingleActivity activity = open("previewTeach", "Tilda");
        LiveRoom room = activity.getRouterViewModel().getLiveRoom();
        View camera = activity.findViewById(R.id.camera_view);
        await(() -> camera.getVisibility() == View.VISIBLE);
        // Opens the settings dialog from the preview; it is awaited until its camera-quality
        // switch exists, then dismissed before the class starts.
        activity.findViewById(R.id.camera_setting_tv).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.bjy_base_setting_camera_quality_switch) != null);
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.start_class_btn).performClick();
        // The start button leaves the view tree once the class has started.
        await(() -> activity.findViewById(R.id.start_class_btn) == null);
        assertTrue(room.isClassStarted());
        assertEquals(activity.getString(R.string.live_class_started),
                ((TextView) activity.findViewById(R.id.live_top_menu_class_status)).getText().toString());
        // the preview's camera choice is published once the class is on
        await(() -> room.getRecorder().isVideoAttached() && room.getRecorder().isAudioAttached());
    }

    @Test
    public void theTitleBarShowsTheClassStartAndItsEnd() throws Exception {
        standIn.addEnterCode("endStudy", 3341, 0);
        standIn.addEnterCode("endTeach", 3341, 1);
        LiveRoomSingleActivity activity = open("endStudy", "Eve");
        LiveRoom teacher = enter("endTeach", "Tom");
        TextView status = activity.findViewById(R.id.live_top_menu_class_status);
        // The start comes from another client; the status text follows it, then the class end sent
        // through the teacher's room server turns it back to not started.
        teacher.requestClassStart();
        await(() -> activity.getString(R.string.live_class_started).equals(status.getText().toString()));
        ((LPBaseViewModel) teacher.getChatVM()).getLPSDKContext().getRoomServer().requestClassEnd();
        await(() -> activity.getString(R.string.live_class_not_started).equals(status.getText().toString()));
    }

    @Test
    public void aWrongOrMissingCodeShowsWhyAndCloses() throws Exception {
        // A code that no room has: the screen finishes and toasts the server's message inside
        // live_room_enter_failed.
        controller = Robolectric.buildActivity(LiveRoomSingleActivity.class, new Intent(RuntimeEnvironment.getApplication(), LiveRoomSingleActivity.class)
                .putExtra(LiveRoomTripleActivity.EXTRA_ROOM_CODE, "e21none").putExtra(LiveRoomTripleActivity.EXTRA_USER_NAME, "Ann")).setup();
        LiveRoomSingleActivity wrong = controller.get();
        await(wrong::isFinishing);
        assertEquals(wrong.getString(R.string.live_room_enter_failed, "no room has the code e21none"), ShadowToast.getTextOfLatestToast());
        // Closed here, because controller is reassigned just below and tearDown only handles the
        // last one.
        controller.pause().stop().destroy();

        // With no extras at all, the screen is already finishing right after setup, and the toast
        // uses the code-missing string.
        controller = Robolectric.buildActivity(LiveRoomSingleActivity.class).setup();
        assertTrue(controller.get().isFinishing());
        assertEquals(wrong.getString(R.string.live_room_enter_failed, wrong.getString(R.string.live_room_code_missing)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForbiddenChatMessageShowsTheRoomsError() throws Exception {
        standIn.addEnterCode("e21chat", 9102, 0);
        standIn.addEnterCode("e21chatT", 9102, 1);
        LiveRoomSingleActivity activity = open("e21chat", "Fay");
        LiveRoom teacher = enter("e21chatT", "Tim");
        LiveRoom room = activity.getRouterViewModel().getLiveRoom();
        // record keeps only the true values, so the await below waits for the forbid to arrive.
        List<Boolean> forbidden = StandInRooms.record(room.getChatVM().getObservableOfIsSelfChatForbid().filter(f -> f));
        // The teacher forbids the screen's own user, with 60 as the duration argument.
        teacher.getChatVM().forbidChat(room.getCurrentUser(), 60);
        await(() -> !forbidden.isEmpty());

        ((EditText) activity.findViewById(R.id.chat_pad_input)).setText("hi");
        activity.findViewById(R.id.chat_pad_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sending while forbidden must toast this fixed text.
        assertEquals("您已经被禁言了", ShadowToast.getTextOfLatestToast());
    }

    /** Picks the tool from the top menu's toolbox. */
    private static void openTool(LiveRoomSingleActivity activity, int toolId) {
        // Clicking the toolbox shows a PopupMenu. The shadow's listener is called directly with
        // the item for toolId, as a tap would do, then the looper is idled.
        activity.findViewById(R.id.live_top_menu_toolbox).performClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(toolId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void afterTheRoomSocketDropsTheRoomLogsInAgainAndAClassStartReachesTheScreen() throws Exception {
        standIn.addEnterCode("e21drop", 9103, 0);
        standIn.addEnterCode("e21dropT", 9103, 1);
        // the answer card goes through the room server
        standIn.setSpecialEnvironment(9103, "standin");
        LiveRoomSingleActivity activity = open("e21dropT", "Ted");
        LiveRoom student = enter("e21drop", "Dora");
        // Recording starts before the drop, so the screen's entry after the reconnect is caught as
        // a user-in on the student.
        List<IUserInModel> cameIn = StandInRooms.record(student.getObservableOfUserIn());
        List<LPAnswerModel> cards = StandInRooms.record(student.getToolBoxVM().getObservableOfAnswerStart());
        LiveRoom room = activity.getRouterViewModel().getLiveRoom();
        // Opens the answer card before the drop.
        openTool(activity, R.id.live_tool_answerer);

        // Drops only the screen's socket, chosen by its user number.
        standIn.dropRoomSocket(9103, room.getCurrentUser().getNumber());
        await(() -> !cameIn.isEmpty());
        // The toast must show the network-failure string with the connection type name from
        // Connectivity.create.
        assertEquals(activity.getString(R.string.bjy_live_network_failure, Connectivity.create(activity).typeName()), ShadowToast.getTextOfLatestToast());
        room.requestClassStart();
        await(() -> activity.getString(R.string.live_class_started).equals(
                ((TextView) activity.findViewById(R.id.live_top_menu_class_status)).getText().toString()));
        // the chat logged in again too, and its panel shows what comes in
        student.getChatVM().sendMessage("back again");
        await(() -> "聊天(1)".equals(((TextView) activity.findViewById(R.id.tv_chat_name)).getText().toString()));
        // one PPT panel, with the room's whiteboard page
        List<Fragment> ppts = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PPTFragment).collect(Collectors.toList());
        assertEquals(1, ppts.size());
        PPTView ppt = ((PPTFragment) ppts.get(0)).getPptView();
        await(() -> ppt.docList.size() == 1 && ppt.getCurrentPageIndex() == 0);
        // the answer card, open before the drop, opens again and reaches the student
        openTool(activity, R.id.live_tool_answerer);
        activity.findViewById(com.baijiayun.liveuibase.R.id.tv_option).performClick();
        activity.findViewById(com.baijiayun.liveuibase.R.id.tv_publish).performClick();
        await(() -> !cards.isEmpty());
    }
}
