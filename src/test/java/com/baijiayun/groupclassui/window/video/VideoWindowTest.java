package com.baijiayun.groupclassui.window.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.baijiayun.groupclassui.GroupClassTestBase;
import com.baijiayun.groupclassui.R;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IMediaControlModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInRooms;

/**
 * Video tiles in a group class on the stand-in: the RTC engine is one per process, so the teacher
 * publishes over TRTC (webrtc_type 3) and the student plays on the native player (type 0).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoWindowTest extends GroupClassTestBase {

    private static int micLevel(VideoWindow tile) {
        return ((ImageView) tile.getView().findViewById(R.id.window_video_mic)).getDrawable().getLevel();
    }

    @Test
    public void theTeachersTilePublishesAndTheStudentsTilePlaysIt() throws Exception {
        standIn.addEnterCode("gvideo1", 7171, 1);
        standIn.addEnterCode("gvideo1s", 7171, 0);
        standIn.getClassData(7171).addProperty("webrtc_type", 0);
        LiveRoom student = enter("gvideo1s", "Sue");
        List<IMediaModel> published = StandInRooms.record(student.getSpeakQueueVM().getObservableOfMediaPublish());
        List<IMediaControlModel> answers = StandInRooms.record(student.getSpeakQueueVM().getObservableOfSpeakResponse());
        standIn.getClassData(7171).addProperty("webrtc_type", 3);
        LiveRoom teacher = enter("gvideo1", "Tom");
        List<IMediaModel> applies = StandInRooms.record(teacher.getSpeakQueueVM().getObservableOfSpeakApply());
        teacher.requestClassStart();
        await(teacher::isClassStarted);
        String teacherId = teacher.getCurrentUser().getUserId();

        Host teacherHost = host(teacher);
        VideoWindow own = VideoWindow.newInstance(teacherHost, teacherHost);
        teacherHost.setContentView(own.getView());
        LPMediaModel ownMedia = new LPMediaModel();
        ownMedia.user = (LPUserModel) teacher.getCurrentUser();
        own.setMediaModel(ownMedia);
        own.publishLocalStream();
        await(() -> teacher.getRecorder().isVideoAttached() && teacher.getRecorder().isAudioAttached());
        await(() -> own.isVideoOn() && micLevel(own) == 1);
        assertEquals(View.VISIBLE, own.getView().findViewById(R.id.window_video_camera_view).getVisibility());

        await(() -> published.stream().anyMatch(media -> teacherId.equals(media.getUser().getUserId()) && media.isVideoOn()));
        IMediaModel media = published.stream().filter(m -> teacherId.equals(m.getUser().getUserId())).reduce((a, b) -> b).get();
        Host studentHost = host(student);
        VideoWindow tile = VideoWindow.newInstance(studentHost, studentHost);
        studentHost.setContentView(tile.getView());
        tile.setMediaModel(media);
        tile.changeVideoState(media);
        assertTrue(student.getPlayer().isVideoPlaying(teacherId));
        assertEquals(View.VISIBLE, tile.getView().findViewById(R.id.window_video_video_view).getVisibility());
        assertEquals(1, micLevel(tile));

        // hands up: the teacher's tile for the student agrees
        student.getSpeakQueueVM().requestSpeakApply();
        await(() -> !applies.isEmpty());
        VideoWindow raised = VideoWindow.newInstance(teacherHost, teacherHost);
        raised.setMediaModel(applies.get(0));
        raised.showHandsUpIcon(true);
        raised.getView().findViewById(R.id.window_video_hands_up).performClick();
        raised.getView().findViewById(R.id.window_video_agree).performClick();
        assertEquals(View.GONE, raised.getView().findViewById(R.id.window_video_hands_up_control).getVisibility());
        await(() -> answers.stream().anyMatch(IMediaControlModel::isApplyAgreed));

        teacher.quitRoom();
        student.quitRoom();
    }
}
