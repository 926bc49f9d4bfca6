/*
 * Each test opens LiveRoomSingleActivity on a room with open, which builds the activity with the
 * room code and user name extras and waits until the top menu's toolbox shows; other clients join
 * the same room through StandInRooms.join. Tools are opened with openTool, and taps go through
 * click, both of which idle the main looper afterwards so posted work runs. Assertions read the
 * screen's views, toasts, started and stopped services and what the other clients' view models
 * emit. controller holds the test's activity, and tearDown takes it down; rooms joined on the side
 * are quit by the test itself.
 */
package com.baijiayun.liveuibase.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInRooms.await;
import static standin.StandInRooms.record;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.live.ui.LiveRoomSingleActivity;
import com.baijiayun.live.ui.LiveRoomTripleActivity;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerSheetOptionModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.toolbox.screenshare.ScreenShareDialog;
import com.baijiayun.liveuibase.toolbox.screenshare.ScreenShareService;
import com.baijiayun.liveuibase.widgets.FloatingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.LiveStandInServer;
import standin.StandInRooms;

/**
 * The teacher's tools, opened from the live-room screen's toolbox, on rooms of the stand-in
 * servers with a student's client in the room.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolboxTest {
    private static LiveStandInServer standIn;
    /**
     * Set by open; tearDown uses it, so every test must call open.
     */
    private ActivityController<LiveRoomSingleActivity> controller;

    @Before
    public void setUp() throws Exception {
        standIn = StandInRooms.server();
        standIn.addEnterCode("racerT", 6101, 1);
        standIn.addEnterCode("racerS", 6101, 0);
        standIn.addEnterCode("shareT", 6102, 1);
        // a room outside the default environment: the answer card goes through the room server
        standIn.setSpecialEnvironment(6103, "standin");
        // Room 6104 is set up the same way as 6103.
        standIn.setSpecialEnvironment(6104, "standin");
        standIn.addEnterCode("answerT", 6103, 1);
        standIn.addEnterCode("answerS", 6103, 0);
        standIn.addEnterCode("answerS2", 6103, 0);
        standIn.addEnterCode("runningT", 6104, 1);
        standIn.addEnterCode("runningA", 6104, 2);
        standIn.addEnterCode("runningS", 6104, 0);
        // The late-entry room is set up the same way.
        standIn.setSpecialEnvironment(9801, "standin");
        standIn.addEnterCode("lateT", 9801, 1);
        standIn.addEnterCode("lateA", 9801, 2);
    }

    @After
    public void tearDown() {
        // Throws on a null controller if the test never called open.
        controller.pause().stop().destroy();
    }

    /** The screen on the room of the code as the user, once its top menu shows. */
    private LiveRoomSingleActivity open(String code, String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRoomSingleActivity.class)
                .putExtra(LiveRoomTripleActivity.EXTRA_ROOM_CODE, code)
                .putExtra(LiveRoomTripleActivity.EXTRA_USER_NAME, name);
        // setup() runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(LiveRoomSingleActivity.class, intent).setup();
        await(() -> controller.get().findViewById(com.baijiayun.live.ui.R.id.live_top_menu_toolbox) != null);
        return controller.get();
    }

    /** Picks the tool from the top menu's toolbox. */
    public static void openTool(LiveRoomSingleActivity activity, int toolId) {
        // The click shows the toolbox popup; its item listener is then called directly with the
        // item of the given id, and the looper is idled so the tool's window opens.
        activity.findViewById(com.baijiayun.live.ui.R.id.live_top_menu_toolbox).performClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(toolId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The condition, read while the main looper's clock goes on (the RTC engine posts with delays). */
    private static BooleanSupplier ticking(BooleanSupplier condition) {
        // Each poll moves the main looper's clock on by 10 ms before reading, so delayed posts
        // come due.
        return () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        };
    }

    /** A tap; the windows take taps through Rx on the main thread. */
    private static void click(Activity screen, int id) {
        // The looper is idled after the tap so its posted work runs before the next step.
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        // Searches the whole decor view, so views outside the content view are found too.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The right or wrong icon of the detail row. */
    private static int answerIcon(ListView details, int row) {
        // Builds the row anew with a null convert view and reads which drawable resource its icon
        // was created from.
        ImageView icon = details.getAdapter().getView(row, null, details).findViewById(R.id.iv_answer_true_or_false);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static String text(View view, int id) {
        // Throws if no view has the id or it is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void responderShowsTheFirstToAnswerAndInvitesHimToSpeak() throws Exception {
        LiveRoomSingleActivity screen = open("racerT", "Tom");
        LiveRoom student = StandInRooms.join("racerS", "Bob");
        // The invite is recorded on the student, who must receive it for his own user id.
        List<LPSpeakInviteModel> invites = record(student.getSpeakQueueVM().getObservableOfSpeakInvite());
        openTool(screen, com.baijiayun.live.ui.R.id.live_tool_responder);

        // Publishing starts the round; the wait ends when the publish area is gone.
        click(screen, R.id.responder_publish_btn);
        // the round is on: the window shows it publishing
        await(() -> screen.findViewById(R.id.responder_to_publish_ll).getVisibility() == View.GONE);
        // The student joins the race, and his name must show as the winner.
        student.getToolBoxVM().requestAnswerRacerParticipate(student.getCurrentUser());
        await(() -> text(screen, R.id.responder_bingo_user_tv).equals("Bob"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_responder_winner_container).getVisibility());
        click(screen, R.id.responder_invite_answer_btn);
        await(() -> !invites.isEmpty());
        assertEquals(student.getCurrentUser().getUserId(), invites.get(0).to);
        // Closing the window removes its views, so the publish button is no longer found.
        click(screen, R.id.base_window_title_close);
        await(() -> screen.findViewById(R.id.responder_publish_btn) == null);
        student.quitRoom();
    }

    @Test
    public void answerCardPublishesCountsDownCountsTheAnswersRanksAndEnds() throws Exception {
        // Amy is in before the teacher, Ben comes after him
        LiveRoom student = StandInRooms.join("answerS", "Amy");
        LiveRoomSingleActivity screen = open("answerT", "Tom");
        LiveRoom other = StandInRooms.join("answerS2", "Ben");
        // Amy answers A in both rounds, Ben answers B in the first alone
        for (LiveRoom each : new LiveRoom[]{student, other}) {
            // take limits Amy to two starts and Ben to one; on each start the student marks index
            // 0 (A) for Amy or 1 (B) for Ben as his pick and submits the start.
            each.getToolBoxVM().getObservableOfAnswerStart().take(each == student ? 2 : 1).subscribe(start -> {
                for (int i = 0; i < start.options.size(); i++) {
                    start.options.get(i).isRight = i == (each == student ? 0 : 1);
                }
                each.getToolBoxVM().submitAnswers(start);
            });
        }
        // The teacher's own client records the starts it sees.
        List<LPAnswerModel> starts = record(screen.getLiveRoom().getToolBoxVM().getObservableOfAnswerStart());
        openTool(screen, com.baijiayun.live.ui.R.id.live_tool_answerer);

        // Publishing with no option chosen shows only the toast.
        click(screen, R.id.tv_publish);
        assertEquals(screen.getString(R.string.base_timer_setting_answer), ShadowToast.getTextOfLatestToast());
        // Chooses the right option and pauses 600 ms in real time before publishing again.
        click(screen, R.id.tv_option);
        Thread.sleep(600);
        click(screen, R.id.tv_publish);
        await(() -> !starts.isEmpty());
        // the first start is the second publish: the one without a right answer sent nothing
        assertTrue(starts.get(0).options.get(0).isRight);
        // Both students' submissions must be counted.
        await(() -> text(screen, R.id.tv_submit_count).equals("已提交 2/2"));
        String left = text(screen, R.id.tv_endtime_tip);
        // The countdown text must change from the value read just before.
        await(() -> !text(screen, R.id.tv_endtime_tip).equals(left));

        click(screen, R.id.tv_end);
        // the result: how many took part and the time the round took, then the ranking
        await(() -> text(screen, R.id.tv_publish_count).equals("参与人数：2"));
        // The round must have taken one to nine seconds.
        assertTrue(text(screen, R.id.tv_use_time), text(screen, R.id.tv_use_time).matches("用时00:0[1-9]"));
        // the details: each student with a right (A) or a wrong (B) answer, once the records come
        screen.findViewById(R.id.ll_result_container).findViewById(R.id.tv_detail).performClick();
        ListView details = screen.findViewById(R.id.listView);
        // The wait ends once both rows are there with different icons, right for one and wrong for
        // the other.
        await(() -> details.getAdapter().getCount() == 2 && answerIcon(details, 0) != answerIcon(details, 1));
        for (int i = 0; i < 2; i++) {
            String name = text(details.getAdapter().getView(i, null, details), R.id.tv_name);
            // Amy's row must have the right icon and answer A, Ben's the wrong icon and answer B,
            // whatever the order of the rows.
            assertEquals(name, name.equals("Amy") ? R.drawable.base_answer_true_icon : R.drawable.base_answer_false_icon, answerIcon(details, i));
            assertEquals(name.equals("Amy") ? "A" : "B", text(details.getAdapter().getView(i, null, details), R.id.tv_answer));
        }
        click(screen, R.id.tv_return);
        click(screen, R.id.tv_ranking);
        RecyclerView ranking = screen.findViewById(R.id.recycler_view_group);
        // The ranking must list both students.
        await(() -> ranking.getAdapter().getItemCount() == 2);
        // the second round, where Amy alone answers: both still have a row, Ben's without options
        screen.findViewById(R.id.ll_result_container).findViewById(R.id.tv_reedit).performClick();
        click(screen, R.id.tv_option);
        Thread.sleep(600);
        click(screen, R.id.tv_publish);
        // Only Amy answers the second round, so one of two is counted.
        await(() -> text(screen, R.id.tv_submit_count).equals("已提交 1/2"));
        click(screen, R.id.tv_end);
        await(() -> !screen.findViewById(R.id.tv_end).isShown());
        screen.findViewById(R.id.ll_result_container).findViewById(R.id.tv_detail).performClick();
        // The two answer texts joined must be exactly A: Amy's A and Ben's empty text, in either
        // order.
        await(() -> details.getAdapter().getCount() == 2 && (text(details.getAdapter().getView(0, null, details), R.id.tv_answer)
                + text(details.getAdapter().getView(1, null, details), R.id.tv_answer)).equals("A"));
        for (int i = 0; i < 2; i++) {
            String name = text(details.getAdapter().getView(i, null, details), R.id.tv_name);
            assertEquals(name, name.equals("Amy") ? "A" : "", text(details.getAdapter().getView(i, null, details), R.id.tv_answer));
        }
        click(screen, R.id.iv_close);
        // Closing the window must leave the toolbox container empty.
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.activity_live_toolbox)).getChildCount());
        student.quitRoom();
        other.quitRoom();
    }

    @Test
    public void aCardStartedByAnotherTeacherShowsRunning() throws Exception {
        LiveRoomSingleActivity screen = open("runningT", "Tom");
        LiveRoom assistant = StandInRooms.join("runningA", "Ada");
        LiveRoom student = StandInRooms.join("runningS", "Sue");
        List<LPAnswerModel> starts = record(student.getToolBoxVM().getObservableOfAnswerStart());
        // Nine empty options and a 60 duration, started by the assistant rather than by the
        // teacher's screen.
        LPAnswerModel card = new LPAnswerModel();
        card.options = new java.util.ArrayList<>();
        for (int i = 0; i < 9; i++) {
            card.options.add(new LPAnswerSheetOptionModel());
        }
        card.duration = 60;
        assistant.getToolBoxVM().requestAnswerStart(card);
        // The teacher's screen shows the running card: the parent of the end button is shown.
        await(() -> screen.findViewById(R.id.tv_end) != null && ((View) screen.findViewById(R.id.tv_end).getParent()).isShown());
        // nine options make three rows; the student's pick of the ninth counts on the third row
        await(() -> !starts.isEmpty());
        // Index 8 is the ninth option, picked by the student.
        starts.get(0).options.get(8).isRight = true;
        student.getToolBoxVM().submitAnswers(starts.get(0));
        ViewGroup rows = ((View) screen.findViewById(R.id.tv_end).getParent()).findViewById(R.id.ll_options_container);
        await(() -> text(screen, R.id.tv_submit_count).equals("已提交 1/1"));
        // The first child of the third row must show the count text formatted with 1.
        assertEquals(screen.getString(R.string.base_answerer_count, 1), text(((ViewGroup) rows.getChildAt(2)).getChildAt(0), R.id.tv_count));
        assistant.quitRoom();
        student.quitRoom();
    }

    @Test
    public void aCardRunningWhenTheTeacherEntersShowsRunning() throws Exception {
        LiveRoom assistant = StandInRooms.join("lateA", "Ada");
        List<LPAnswerModel> starts = record(assistant.getToolBoxVM().getObservableOfAnswerStart());
        // A card with no options, started and seen by the assistant before the teacher opens the
        // screen.
        LPAnswerModel card = new LPAnswerModel();
        card.options = new java.util.ArrayList<>();
        card.duration = 60;
        assistant.getToolBoxVM().requestAnswerStart(card);
        await(() -> !starts.isEmpty());
        LiveRoomSingleActivity screen = open("lateT", "Tom");
        // On entering, the teacher's screen must already show the card running.
        await(() -> screen.findViewById(R.id.tv_end) != null && ((View) screen.findViewById(R.id.tv_end).getParent()).isShown());
        assistant.quitRoom();
    }

    @Test
    public void screenShareStartsWithItsControlsAndStopsFromThem() throws Exception {
        // Type 3 is written before the screen opens, then class is started and awaited.
        standIn.getClassData(6102).addProperty("webrtc_type", 3);
        LiveRoomSingleActivity screen = open("shareT", "Tom");
        LiveRoom teacher = screen.getLiveRoom();
        teacher.requestClassStart();
        await(teacher::isClassStarted);
        // Allows drawing over other apps, which the floating controls need.
        ShadowSettings.setCanDrawOverlays(true);
        Application app = RuntimeEnvironment.getApplication();

        openTool(screen, com.baijiayun.live.ui.R.id.live_tool_screen_share);
        // Opening the tool must start ScreenShareService first.
        assertEquals(ScreenShareService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Waits, with the clock moving on, until the dialog is attached under its tag, after which
        // the recorder must be sharing.
        await(ticking(() -> screen.getSupportFragmentManager().findFragmentByTag("screenShareDialog") != null));
        assertTrue(teacher.getRecorder().isScreenSharing());
        // in the background the floating controls stand in for the dialog
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        // Stopping the screen must add a FloatingView to the window manager, and bringing it back
        // must remove it.
        controller.pause().stop();
        assertTrue(windows.getViews().stream().anyMatch(v -> v instanceof FloatingView));
        controller.restart().resume();
        assertTrue(windows.getViews().stream().noneMatch(v -> v instanceof FloatingView));
        // The dialog is found again by its tag, and its stop button is tapped once its view
        // exists.
        ScreenShareDialog dialog = (ScreenShareDialog) screen.getSupportFragmentManager().findFragmentByTag("screenShareDialog");
        await(() -> dialog.getView() != null);
        dialog.getView().findViewById(R.id.screen_share_stop_iv).performClick();
        // Waits until sharing has stopped and the dialog is removed; the service must be the next
        // one stopped.
        await(ticking(() -> !teacher.getRecorder().isScreenSharing() && !dialog.isAdded()));
        assertEquals(ScreenShareService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
