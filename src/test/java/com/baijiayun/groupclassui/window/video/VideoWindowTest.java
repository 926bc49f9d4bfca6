package com.baijiayun.groupclassui.window.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiayun.groupclassui.GroupClassActivity;
import com.baijiayun.groupclassui.GroupClassTestBase;
import com.baijiayun.groupclassui.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.imodels.IMediaControlModel;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInRooms;

/**
 * Video tiles of the group-class screen on the stand-in: the RTC engine is one per process, so the
 * teacher publishes over TRTC (webrtc_type 3) and the students play on the native player (type 0),
 * in a study room, as a group class refuses clients without RTC.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoWindowTest extends GroupClassTestBase {

    private static int micLevel(VideoWindow tile) {
        return ((ImageView) tile.getView().findViewById(R.id.window_video_mic)).getDrawable().getLevel();
    }

    @Test
    public void theTeacherPublishesTheStudentsPlayAndAHandUpIsAgreedAndAnAwardGivenFromATile() throws Exception {
        standIn.addEnterCode("gvideo1", 7171, 1);
        standIn.addEnterCode("gvideo1s", 7171, 0);
        standIn.getClassData(7171).addProperty("sub_type", 1);
        standIn.getClassData(7171).addProperty("webrtc_type", 0);
        standIn.getPartnerConfig(7171).add("award_config", JsonParser.parseString("[{\"key\":\"praise\",\"is_enable\":1}]"));
        GroupClassActivity sue = open("gvideo1s", "Sue");
        GroupClassActivity sam = open("gvideo1s", "Sam");
        List<IMediaControlModel> answers = StandInRooms.record(sue.getLiveRoom().getSpeakQueueVM().getObservableOfSpeakResponse());
        standIn.getClassData(7171).addProperty("webrtc_type", 3);
        GroupClassActivity tom = open("gvideo1", "Tom");
        LiveRoom teacher = tom.getLiveRoom();
        String teacherId = teacher.getCurrentUser().getUserId();
        teacher.requestClassStart();

        VideoWindow own = tom.getTiles().get(teacherId);
        await(() -> teacher.getRecorder().isVideoAttached() && teacher.getRecorder().isAudioAttached());
        await(() -> own.isVideoOn() && micLevel(own) == 1);
        assertEquals(View.VISIBLE, own.getView().findViewById(R.id.window_video_camera_view).getVisibility());

        for (GroupClassActivity student : new GroupClassActivity[]{sue, sam}) {
            await(() -> student.getTiles().containsKey(teacherId) && student.getLiveRoom().getPlayer().isVideoPlaying(teacherId));
            VideoWindow tile = student.getTiles().get(teacherId);
            assertEquals(View.VISIBLE, tile.getView().findViewById(R.id.window_video_video_view).getVisibility());
            assertEquals(1, micLevel(tile));
        }

        // hands up: the teacher agrees on the student's tile
        sue.getLiveRoom().getSpeakQueueVM().requestSpeakApply();
        String sueId = sue.getLiveRoom().getCurrentUser().getUserId();
        await(() -> tom.getTiles().containsKey(sueId)
                && tom.getTiles().get(sueId).getView().findViewById(R.id.window_video_hands_up).getVisibility() == View.VISIBLE);
        View raised = tom.getTiles().get(sueId).getView();
        raised.findViewById(R.id.window_video_hands_up).performClick();
        raised.findViewById(R.id.window_video_agree).performClick();
        assertEquals(View.GONE, raised.findViewById(R.id.window_video_hands_up_control).getVisibility());
        await(() -> answers.stream().anyMatch(IMediaControlModel::isApplyAgreed));
        // she publishes: the teacher's tile of her shows her video, not the cover, until she stops it
        VideoWindow sueTile = tom.getTiles().get(sueId);
        await(() -> sueTile.isVideoOn() && sueTile.getView().findViewById(R.id.iv_video_placeholder).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, sueTile.getView().findViewById(R.id.window_video_video_view).getVisibility());
        // a native player (webrtc_type 0) plays her from where the stand-in's subscribe reply says
        await(() -> sam.getLiveRoom().getPlayer().isRemoteVideoAvailable(sueId));
        // her mic shows on; the teacher's taps on it turn her audio off on her client, then on again
        await(() -> micLevel(sueTile) == 1);
        raised.findViewById(R.id.window_video_mic).performClick();
        await(() -> !sue.getLiveRoom().getRecorder().isAudioAttached() && micLevel(sueTile) == 0);
        raised.findViewById(R.id.window_video_mic).performClick();
        await(() -> sue.getLiveRoom().getRecorder().isAudioAttached() && micLevel(sueTile) == 1);
        sue.getLiveRoom().getRecorder().detachVideo();
        await(() -> !sueTile.isVideoOn() && sueTile.getView().findViewById(R.id.iv_video_placeholder).getVisibility() == View.VISIBLE);

        // the teacher awards her from her tile: the count shows on her own tile
        raised.findViewById(R.id.window_video_awards).performClick();
        TextView count = sue.getTiles().get(sueId).getView().findViewById(R.id.window_video_awards_count);
        await(() -> "1".equals(count.getText().toString()));
    }

    @Test
    public void aGroupClassOpensOnTheGroupClassScreen() throws Exception {
        standIn.addEnterCode("gvideo2", 9401, 1);
        standIn.getClassData(9401).addProperty("type", 4);
        standIn.getClassData(9401).addProperty("webrtc_type", 3);
        GroupClassActivity tom = open("gvideo2", "Tom");
        assertEquals(LPConstants.LPRoomType.NewSmallGroup, tom.getLiveRoom().getRoomInfo().roomType);
        tom.getLiveRoom().requestClassStart();
        await(() -> tom.getLiveRoom().getRecorder().isVideoAttached());
        assertTrue(tom.getTiles().get(tom.getLiveRoom().getCurrentUser().getUserId()).isVideoOn());
    }
}
