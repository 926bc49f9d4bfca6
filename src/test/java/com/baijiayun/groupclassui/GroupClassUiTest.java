/*
 * Runs one long scenario in a study room. A tutor and a student open the same room, and the test
 * checks the entry tip and a mode switch from the tutor's menu that reaches both screens. It then
 * checks the away timer, the rank dialog with an empty rank and with one that arrives later, and
 * the turntable shown on the student's screen. Each step waits on UI state with await before
 * asserting.
 */
package com.baijiayun.groupclassui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baijiayun.groupclassui.dialog.StudyHangDialog;
import com.baijiayun.groupclassui.dialog.StudyNoteDialog;
import com.baijiayun.groupclassui.dialog.StudyRankDialog;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.video.StudyVideoWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPStudyUserStatus;
import com.baijiayun.liveuibase.widgets.TurntableView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * The group-class screen's study-room tools and turntable on a room of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupClassUiTest extends GroupClassTestBase {

    @Test
    public void theStudyRoomShowsItsTipSwitchesModeForAllHangsShowsItsRankAndSpinsTheTurntable() throws Exception {
        // Class 6464's data is edited before anyone enters, so both clients get these settings,
        // including the tip checked below.
        JsonObject classData = standIn.getClassData(6464);
        classData.addProperty("sub_type", 1);
        classData.addProperty("enable_self_study_tutor", 1);
        classData.addProperty("enable_self_study_discuss", 1);
        JsonObject tip = new JsonObject();
        tip.addProperty("title", "Rules");
        tip.addProperty("content", "Keep quiet");
        classData.add("self_study_tip", tip);
        // Two codes for class 6464 that differ only in the last argument; Tim opens the first and
        // Sam the second.
        standIn.addEnterCode("gstudy1", 6464, 1);
        standIn.addEnterCode("gstudy1s", 6464, 0);
        GroupClassActivity tim = open("gstudy1", "Tim");
        GroupClassActivity sam = open("gstudy1s", "Sam");
        // Sam's own tile, keyed by his user id, must be the study-room video window.
        assertTrue(sam.getTiles().get(sam.getLiveRoom().getCurrentUser().getUserId()) instanceof StudyVideoWindow);
        // the room's tip shows on entering
        await(() -> sam.getSupportFragmentManager().findFragmentByTag("note") instanceof StudyNoteDialog
                && ((StudyNoteDialog) sam.getSupportFragmentManager().findFragmentByTag("note")).getView() != null);
        View note = ((StudyNoteDialog) sam.getSupportFragmentManager().findFragmentByTag("note")).requireView();
        assertEquals("Keep quiet", ((TextView) note.findViewById(R.id.tvContent)).getText().toString());

        // the tutor picks discussion in the mode menu: both clients follow
        tim.findViewById(R.id.bjy_group_study_mode).performClick();
        // The mode menu is the latest popup window, and its content view holds the rows.
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // tutor, discuss and self study, each with its divider
        assertEquals(6, rows.getChildCount());
        // Child 2 is the discuss row: rows and dividers alternate, so index 0 is tutor, 1 a
        // divider and 2 discuss.
        rows.getChildAt(2).performClick();
        String discuss = sam.getString(R.string.bjysc_study_room_mode_discuss);
        // Both screens must show Discuss in three places: the room state, the mode button's label
        // and the StudyRoomSwitch subject.
        for (GroupClassActivity screen : new GroupClassActivity[]{tim, sam}) {
            await(() -> screen.getLiveRoom().getStudyRoomVM().getStudyRoomMode() == LPConstants.StudyRoomMode.Discuss
                    && discuss.equals(((TextView) screen.findViewById(R.id.bjy_group_study_mode)).getText().toString()));
            assertEquals(LPConstants.StudyRoomMode.Discuss, screen.getSubjectValueByKey(EventKey.StudyRoomSwitch, LPConstants.StudyRoomMode.class, null));
        }

        // away from the seat: the timer runs until the user ends it
        sam.findViewById(R.id.bjy_group_study_hang).performClick();
        await(() -> sam.getSupportFragmentManager().findFragmentByTag("hang") instanceof StudyHangDialog);
        StudyHangDialog hang = (StudyHangDialog) sam.getSupportFragmentManager().findFragmentByTag("hang");
        // The timer starts at 00:00:00; the await waits until the dialog's view exists and shows
        // that text.
        await(() -> hang.getView() != null && "00:00:00".equals(((TextView) hang.requireView().findViewById(R.id.tvHangDuration)).getText().toString()));
        hang.requireView().findViewById(R.id.tvEndHang).performClick();
        // Ending the away state removes the dialog tagged hang.
        await(() -> sam.getSupportFragmentManager().findFragmentByTag("hang") == null);

        // the rank the room sent shows in the rank dialog
        List<?> rank = sam.getSubjectValueByKey(EventKey.StudyRankList, List.class, null);
        assertNotNull(rank);
        sam.findViewById(R.id.bjy_group_study_rank).performClick();
        await(() -> sam.getSupportFragmentManager().findFragmentByTag("rank") instanceof StudyRankDialog);
        StudyRankDialog dialog = (StudyRankDialog) sam.getSupportFragmentManager().findFragmentByTag("rank");
        await(() -> dialog.getView() != null);
        // Whatever rank the room sent, the empty layout shows exactly when the rank is empty, and
        // the list holds one row per entry; a missing adapter counts as zero rows.
        assertEquals(rank.isEmpty() ? View.VISIBLE : View.GONE, dialog.requireView().findViewById(R.id.layoutEmpty).getVisibility());
        ListView list = dialog.requireView().findViewById(R.id.listView);
        assertEquals(rank.size(), list.getAdapter() == null ? 0 : list.getAdapter().getCount());
        // opened on an empty rank, the dialog shows the rank the router sends next
        dialog.requireView().findViewById(R.id.ivClose).performClick();
        await(() -> sam.getSupportFragmentManager().findFragmentByTag("rank") == null);
        // Pushes an empty rank into the subject so that the reopened dialog starts empty.
        sam.<List<LPStudyUserStatus>>getSubjectByKey(EventKey.StudyRankList).onNext(Collections.emptyList());
        sam.findViewById(R.id.bjy_group_study_rank).performClick();
        await(() -> sam.getSupportFragmentManager().findFragmentByTag("rank") instanceof StudyRankDialog
                && sam.getSupportFragmentManager().findFragmentByTag("rank").getView() != null);
        View emptyRank = sam.getSupportFragmentManager().findFragmentByTag("rank").requireView();
        // emptyRank keeps this dialog's view, so the checks below watch the same dialog update in
        // place when a one-entry rank is pushed.
        await(() -> emptyRank.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE);
        LPStudyUserStatus first = new LPStudyUserStatus();
        first.userName = "Tim";
        first.rank = 1;
        sam.<List<LPStudyUserStatus>>getSubjectByKey(EventKey.StudyRankList).onNext(Collections.singletonList(first));
        await(() -> emptyRank.findViewById(R.id.layoutEmpty).getVisibility() == View.GONE);
        ListView rankRows = emptyRank.findViewById(R.id.listView);
        assertEquals(1, rankRows.getAdapter() == null ? 0 : rankRows.getAdapter().getCount());

        // the tutor spins the turntable: it shows on the student's screen too, until closed there
        tim.findViewById(R.id.bjy_group_turntable).performClick();
        // The tutor's click shows the turntable on Sam's screen; closing it there removes the view
        // at once, with no await.
        await(() -> sam.findViewById(R.id.bjy_group_turntable_view) instanceof TurntableView);
        sam.findViewById(R.id.bjy_group_turntable_close).performClick();
        assertNull(sam.findViewById(R.id.bjy_group_turntable_view));
    }
}
