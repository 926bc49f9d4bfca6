package com.baijiayun.liveuibase.widgets.courseware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInRooms.await;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.baijiayun.live.ui.LiveRoomSingleActivity;
import com.baijiayun.live.ui.LiveRoomTripleActivity;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPResponseWithProgressMergedModel;
import com.baijiayun.livecore.models.LPUploadHomeworkUserModel;
import com.baijiayun.livecore.models.file.homework.LPHomeworkModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkAllModel;
import com.baijiayun.livecore.models.file.homework.LPUploadHomeworkModel;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.toolbox.ToolboxTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInRooms;

/**
 * The courseware window, opened from the live-room screen's toolbox, on a room of the stand-in
 * servers with an assistant's client in the room.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseManagePresenterTest {

    /** The rows' names as the list shows them. */
    private static List<String> rows(ListView list) {
        // Each row's view is built afresh from the adapter with no recycled view, so the names
        // show the adapter's current data, including any label it appends after the name.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.courseware_item_name)).getText().toString());
        }
        return rows;
    }

    @Test
    public void aDocumentUploadsConvertsIsListedAndDeleted() throws Exception {
        // Both enter codes lead into room 6201 with different third arguments, so the screen's
        // user and the second client end up in the same room.
        StandInRooms.server().addEnterCode("courseT", 6201, 1);
        StandInRooms.server().addEnterCode("courseA", 6201, 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRoomSingleActivity.class)
                .putExtra(LiveRoomTripleActivity.EXTRA_ROOM_CODE, "courseT")
                .putExtra(LiveRoomTripleActivity.EXTRA_USER_NAME, "Teacher");
        // setup() takes the activity through create, start and resume, so the screen is live
        // before the wait for its toolbox menu.
        ActivityController<LiveRoomSingleActivity> controller = Robolectric.buildActivity(LiveRoomSingleActivity.class, intent).setup();
        LiveRoomSingleActivity screen = controller.get();
        await(() -> screen.findViewById(R.id.live_top_menu_toolbox) != null);
        // The second client joins only once the screen's menu exists, and its document list is
        // what shows that the upload reached the room rather than just this screen.
        LiveRoom other = StandInRooms.join("courseA", "Assistant");
        ToolboxTest.openTool(screen, R.id.live_tool_courseware);
        // A file of 2048 zero bytes with a .pdf suffix; only its name is compared later.
        File doc = File.createTempFile("lesson", ".pdf");
        Files.write(doc.toPath(), new byte[2048]);

        screen.findViewById(R.id.courseware_upload).performClick();
        // The upload button starts a picker for a result, which Robolectric records instead of
        // showing, and receiveResult then hands back the temp file's URI as if the user had picked
        // it.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        ListView list = screen.findViewById(R.id.courseware_list);
        // converted, the document is the room's: listed here and on the assistant's client
        await(() -> rows(list).contains(doc.getName() + "  " + screen.getString(R.string.base_courseware_translating)));
        await(() -> rows(list).equals(List.of(doc.getName())));
        await(() -> other.getDocListVM().getDocumentList().stream().anyMatch(d -> doc.getName().equals(d.name)));

        // Row 0 is the uploaded document, since the list holds only that one row at this point.
        list.getAdapter().getView(0, null, list).findViewById(R.id.courseware_item_delete).performClick();
        await(() -> rows(list).isEmpty());
        await(() -> other.getDocListVM().getDocumentList().stream().noneMatch(d -> doc.getName().equals(d.name)));
        controller.pause().stop().destroy();
        other.quitRoom();
    }

    @Test
    public void homeworkIsUploadedListedAndDownloaded() throws Exception {
        // Homework is switched on in partner 9702's config before anyone enters, and the student
        // waits for the support stream to report true before uploading.
        StandInRooms.server().getPartnerConfig(9702).addProperty("enable_use_home_work", 1);
        StandInRooms.server().addEnterCode("hw9702s", 9702, 0);
        StandInRooms.server().addEnterCode("hw9702t", 9702, 1);
        LiveRoom student = StandInRooms.join("hw9702s", "Stu");
        // record collects each value the stream emits into a list that the await conditions then
        // read.
        List<Boolean> support = StandInRooms.record(student.getDocListVM().getObservableOfHomeworkSupport().toObservable());
        student.getDocListVM().requestHomeworkSupport();
        await(() -> support.contains(true));
        File essay = File.createTempFile("essay", ".png");
        Files.write(essay.toPath(), "my essay".getBytes());
        // as the courseware presenter hands in a picture: uploaded, then added to the room
        List<LPResponseWithProgressMergedModel<?, LPUploadHomeworkModel>> upload = StandInRooms.record(student.getDocListVM()
                .getObservableOfUploadHomeworkWithProgress(essay.getPath(), new LPUploadHomeworkUserModel(student.getCurrentUser().getNumber(),
                        student.getCurrentUser().getName(), student.getCurrentUser().getType())).map(m -> m));
        // The upload stream emits progress items before one carrying the server's response; the
        // last recorded item's response becomes the homework model added to the room.
        await(() -> upload.stream().anyMatch(m -> m.response != null));
        student.getDocListVM().addHomework(LPHomeworkModel.copyValueFromUploadModel(upload.get(upload.size() - 1).response));

        // the teacher, entering later, gets the room's list from the server
        LiveRoom teacher = StandInRooms.join("hw9702t", "Tea");
        List<LPResHomeworkAllModel> lists = StandInRooms.record(teacher.getDocListVM().getObservableOfHomeworkListChanged().toObservable());
        teacher.getDocListVM().requestHomeworkAllList("");
        // Earlier emissions may come with an empty list, so the wait is for the latest one to hold
        // exactly the one homework.
        await(() -> !lists.isEmpty() && lists.get(lists.size() - 1).getHomeworkModelList().size() == 1);
        LPResHomeworkAllModel list = lists.get(lists.size() - 1);
        assertFalse(list.isHasMore());
        LPHomeworkModel homework = list.getHomeworkModelList().get(0);
        assertEquals(essay.getName(), homework.getName());
        assertEquals("Stu", homework.getUserName());

        // The nanoTime suffix gives a fresh target name beside the essay on every run.
        File saved = new File(essay.getParent(), "saved" + System.nanoTime());
        // Each progress item is mapped to its completion flag, and the saved file's text is
        // compared only after a true arrives.
        List<Boolean> done = StandInRooms.record(teacher.getDocListVM().downloadHomework(homework.getHomeworkId(), saved).map(p -> p.isComplete()));
        await(() -> done.contains(true));
        assertEquals("my essay", new String(Files.readAllBytes(saved.toPath())));
        student.quitRoom();
        teacher.quitRoom();
    }
}
