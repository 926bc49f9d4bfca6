package com.baijiayun.liveuibase.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInRooms.await;
import static standin.StandInRooms.record;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.base.RouterListener;
import com.baijiayun.liveuibase.toolbox.answerer.AdminAnswererWindow;
import com.baijiayun.liveuibase.toolbox.responder.ResponderWindow;
import com.baijiayun.liveuibase.toolbox.screenshare.ScreenShareDialog;
import com.baijiayun.liveuibase.toolbox.screenshare.ScreenShareHelper;
import com.baijiayun.liveuibase.toolbox.screenshare.ScreenShareService;
import com.baijiayun.liveuibase.widgets.FloatingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.LiveStandInServer;
import standin.StandInRooms;

/**
 * The teacher's toolbox windows in a room host, on rooms of the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolboxTest {

    /** The live room's host as the windows see it. */
    public static class Host extends AppCompatActivity implements RouterListener {
        static LiveRoom room;

        @Override
        public LiveRoom getLiveRoom() {
            return room;
        }

        @Override
        public void onDismissAnswerer() {
        }

        @Override
        public void inviteToSpeak(IUserModel user) {
            room.getSpeakQueueVM().sendSpeakInviteReq(user.getUserId(), true);
        }
    }

    private static LiveStandInServer standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandInRooms.server();
        standIn.addEnterCode("racerT", 6101, 1);
        standIn.addEnterCode("racerS", 6101, 0);
        standIn.addEnterCode("shareT", 6102, 1);
        standIn.addEnterCode("answerT", 6103, 1);
        standIn.addEnterCode("answerS", 6103, 0);
    }

    private static Host host(LiveRoom room) {
        Host.room = room;
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    /** The condition, read while the main looper's clock goes on (the RTC engine posts with delays). */
    private static BooleanSupplier ticking(BooleanSupplier condition) {
        return () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        };
    }

    /** A tap; the windows take taps through Rx on the main thread. */
    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void responderShowsTheFirstToAnswerAndInvitesHimToSpeak() throws Exception {
        LiveRoom teacher = StandInRooms.join("racerT", "Tom");
        LiveRoom student = StandInRooms.join("racerS", "Bob");
        student.getToolBoxVM().getObservableOfAnswerRacerStart()
                .subscribe(start -> student.getToolBoxVM().requestAnswerRacerParticipate(student.getCurrentUser()));
        List<LPSpeakInviteModel> invites = record(student.getSpeakQueueVM().getObservableOfSpeakInvite());
        View view = new ResponderWindow(host(teacher)).getView();

        view.findViewById(R.id.responder_publish_btn).performClick();
        await(() -> text(view, R.id.responder_bingo_user_tv).equals("Bob"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_responder_winner_container).getVisibility());
        view.findViewById(R.id.responder_invite_answer_btn).performClick();
        await(() -> !invites.isEmpty());
        assertEquals(student.getCurrentUser().getUserId(), invites.get(0).to);
        teacher.quitRoom();
        student.quitRoom();
    }

    @Test
    public void answerCardPublishesCountsDownCountsTheAnswersRanksAndEnds() throws Exception {
        standIn.getClassData(6103).addProperty("type", 4);
        LiveRoom teacher = StandInRooms.join("answerT", "Tom");
        LiveRoom student = StandInRooms.join("answerS", "Amy");
        // Amy answers A
        student.getToolBoxVM().getObservableOfAnswerStart().subscribe(start -> {
            for (int i = 0; i < start.options.size(); i++) {
                start.options.get(i).isRight = i == 0;
            }
            student.getToolBoxVM().submitAnswers(start);
        });
        List<LPAnswerModel> starts = record(teacher.getToolBoxVM().getObservableOfAnswerStart());
        Context context = host(teacher);
        View view = new AdminAnswererWindow(context).getView();

        click(view, R.id.tv_publish);
        assertEquals(context.getString(R.string.base_timer_setting_answer), ShadowToast.getTextOfLatestToast());
        click(view, R.id.tv_option);
        Thread.sleep(600);
        click(view, R.id.tv_publish);
        await(() -> !starts.isEmpty());
        // the first start is the second publish: the one without a right answer sent nothing
        assertTrue(starts.get(0).options.get(0).isRight);
        await(() -> text(view, R.id.tv_submit_count).equals("已提交 1/1"));
        String left = text(view, R.id.tv_endtime_tip);
        await(() -> !text(view, R.id.tv_endtime_tip).equals(left));

        click(view, R.id.tv_end);
        // the result: how many took part, then the ranking
        await(() -> text(view, R.id.tv_publish_count).equals("参与人数：1"));
        click(view, R.id.tv_ranking);
        RecyclerView ranking = view.findViewById(R.id.recycler_view_group);
        await(() -> ranking.getAdapter().getItemCount() == 1);
        teacher.quitRoom();
        student.quitRoom();
    }

    @Test
    public void screenShareStartsWithItsControlsAndStopsFromThem() throws Exception {
        standIn.getClassData(6102).addProperty("webrtc_type", 3);
        LiveRoom teacher = StandInRooms.join("shareT", "Tom");
        teacher.requestClassStart();
        await(teacher::isClassStarted);
        Host host = host(teacher);
        ScreenShareHelper helper = new ScreenShareHelper(host, teacher);
        helper.setScreenShareListener(new ScreenShareHelper.ScreenShareListener() {
            @Override
            public void onScreenShareState(com.baijiayun.livecore.context.LPConstants.LPScreenShareState state) {
            }

            @Override
            public void onScreenShareStop() {
                helper.stopScreenCapture();
            }
        });
        ShadowSettings.setCanDrawOverlays(true);
        Application app = RuntimeEnvironment.getApplication();

        assertTrue(helper.startScreenCapture());
        assertEquals(ScreenShareService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        await(ticking(() -> host.getSupportFragmentManager().findFragmentByTag("screenShareDialog") != null));
        assertTrue(teacher.getRecorder().isScreenSharing());
        // in the background the floating controls stand in for the dialog
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        helper.onStop();
        assertTrue(windows.getViews().stream().anyMatch(v -> v instanceof FloatingView));
        helper.onResume();
        assertTrue(windows.getViews().stream().noneMatch(v -> v instanceof FloatingView));
        ScreenShareDialog dialog = (ScreenShareDialog) host.getSupportFragmentManager().findFragmentByTag("screenShareDialog");
        await(() -> dialog.getView() != null);
        dialog.getView().findViewById(R.id.screen_share_stop_iv).performClick();
        await(ticking(() -> !teacher.getRecorder().isScreenSharing() && !dialog.isAdded()));
        assertEquals(ScreenShareService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        teacher.quitRoom();
    }
}
