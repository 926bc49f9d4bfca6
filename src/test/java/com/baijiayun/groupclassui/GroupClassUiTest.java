package com.baijiayun.groupclassui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baijiayun.groupclassui.dialog.NoteDialog;
import com.baijiayun.groupclassui.dialog.QRcodeDialog;
import com.baijiayun.groupclassui.dialog.StudyHangDialog;
import com.baijiayun.groupclassui.dialog.StudyRankDialog;
import com.baijiayun.groupclassui.dialog.TimerNoteDialog;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.widget.PictureWatcherFragment;
import com.baijiayun.groupclassui.window.study.StudyModeWindow;
import com.baijiayun.groupclassui.window.toolbox.turntable.TurntableWindow;
import com.baijiayun.groupclassui.window.video.StudyVideoWindow;
import com.baijiayun.groupclassui.window.video.VideoWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.OnCountDownListener;
import com.baijiayun.livecore.models.LPStudyUserStatus;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The group-class windows and dialogs in rooms of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupClassUiTest extends GroupClassTestBase {

    @Test
    public void theStudyRoomFollowsTheModeItSwitchesTo() throws Exception {
        JsonObject classData = standIn.getClassData(6464);
        classData.addProperty("sub_type", 1);
        classData.addProperty("enable_self_study_tutor", 1);
        classData.addProperty("enable_self_study_discuss", 1);
        standIn.addEnterCode("gstudy1", 6464, 1);
        standIn.addEnterCode("gstudy1s", 6464, 0);
        LiveRoom tutor = enter("gstudy1", "Tim");
        LiveRoom student = enter("gstudy1s", "Sam");
        Host host = host(student);
        assertTrue(VideoWindow.newInstance(host, host) instanceof StudyVideoWindow);

        tutor.getStudyRoomVM().switchStudyRoomMode(LPConstants.StudyRoomMode.Discuss);
        await(() -> student.getStudyRoomVM().getStudyRoomMode() == LPConstants.StudyRoomMode.Discuss);
        List<LPConstants.StudyRoomMode> chosen = new ArrayList<>();
        StudyModeWindow modeWindow = new StudyModeWindow(host, host);
        modeWindow.setItemClickListener(chosen::add);
        ViewGroup rows = (ViewGroup) modeWindow.getContentView();
        // tutor, discuss and self study, each with its divider; the current mode fires nothing
        assertEquals(6, rows.getChildCount());
        rows.getChildAt(2).performClick();
        rows.getChildAt(4).performClick();
        assertEquals(Arrays.asList(LPConstants.StudyRoomMode.SelfStudy), chosen);

        StudyHangDialog hang = new StudyHangDialog();
        hang.setRouter(host);
        hang.show(host.getSupportFragmentManager(), "hang");
        await(() -> hang.getView() != null && "00:00:00".equals(((TextView) hang.requireView().findViewById(R.id.tvHangDuration)).getText().toString()));

        LPStudyUserStatus first = new LPStudyUserStatus();
        first.rank = 1;
        first.userName = "Sam";
        first.duration = 3725;
        StudyRankDialog rank = new StudyRankDialog();
        rank.setStudyRankList(Arrays.asList(first));
        host.getSubjectByKey(EventKey.StudyRankList).onNext(Arrays.asList(first));
        rank.show(host.getSupportFragmentManager(), "rank");
        await(() -> rank.getView() != null);
        assertEquals(1, ((ListView) rank.requireView().findViewById(R.id.listView)).getAdapter().getCount());
        tutor.quitRoom();
        student.quitRoom();
    }

    @Test
    public void theTurntableSpinsToTheDrawnSectorAndCloses() throws Exception {
        Host host = host(null);
        TurntableWindow turntable = new TurntableWindow(host);
        boolean[] closed = new boolean[1];
        turntable.setCloseListener(() -> {
            closed[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        int drawn = turntable.teacherTurn();
        assertTrue(drawn >= 1 && drawn <= 6);
        turntable.getView().findViewById(R.id.bjy_group_turntable_close).performClick();
        assertTrue(closed[0]);
        turntable.onDestroy();
    }

    @Test
    public void dialogsShowTheirContentAndReportTheChoice() throws Exception {
        Host host = host(null);
        Boolean[] checked = new Boolean[1];
        boolean[] timedOut = new boolean[1];
        TimerNoteDialog note = new TimerNoteDialog();
        note.setMainText("class is over");
        note.setHasTimer(true);
        note.setTimerCount(0);
        note.setCountDownListener(new OnCountDownListener() {
            @Override
            public void onTimeCountDown(int counter, int timeOut) {
            }

            @Override
            public void onTimeOut() {
                timedOut[0] = true;
            }
        });
        note.setOnPositiveClickListener((dialog, isCheck) -> checked[0] = isCheck);
        note.show(host.getSupportFragmentManager(), "note");
        await(() -> timedOut[0]);
        assertEquals("class is over", ((TextView) note.requireView().findViewById(R.id.tvMainText)).getText().toString());
        note.requireView().findViewById(R.id.tvPositive).performClick();
        assertEquals(Boolean.FALSE, checked[0]);

        QRcodeDialog qrcode = new QRcodeDialog();
        Bundle arguments = new Bundle();
        arguments.putString("url", "https://example.com/assist-camera");
        qrcode.setArguments(arguments);
        qrcode.show(host.getSupportFragmentManager(), "qrcode");
        await(() -> qrcode.getView() != null && ((ImageView) qrcode.requireView().findViewById(R.id.ivQRcode)).getDrawable() != null);

        PictureWatcherFragment pictures = new PictureWatcherFragment(Arrays.asList("a.png", "b.png", "c.png"), 1, true, null);
        pictures.show(host.getSupportFragmentManager(), "pictures");
        await(() -> pictures.getView() != null);
        assertEquals("2/3", ((TextView) pictures.requireView().findViewById(R.id.tv_page)).getText().toString());
        assertNotNull(((androidx.viewpager.widget.ViewPager) pictures.requireView().findViewById(R.id.picture_view_page)).getAdapter());
    }
}
