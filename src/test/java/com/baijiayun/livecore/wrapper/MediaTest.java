/*
 * Tests enter rooms through enter, which writes webrtc_type into the room's class data before
 * entering and starts class for codes ending in Teacher. RemoteUser puts a second TRTC engine, a
 * sub cloud of the shared TRTCCloud, into the same RTC room and records every user id whose video
 * or audio availability changes; ReadyListener records the media ids the player reports ready.
 * Each test acts through the LiveRoom's recorder or player, awaits those recordings or the
 * recorder and player state, and exits the engine and quits its rooms at its end.
 */
package com.baijiayun.livecore.wrapper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInRooms.await;

import android.app.Application;
import android.os.Looper;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.LiveStandInServer;
import standin.StandInRooms;

/**
 * Publishing and playing over the Tencent RTC engine (webrtc_type 3) in rooms on the stand-in
 * servers. The RTC engine is one per process, so each room has one client on it; the other side
 * is a second stand-in TRTC engine, or a client on the native player (webrtc_type 0).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Set by setUp before each test; static so the static enter can write to its class data.
     */
    private static LiveStandInServer standIn;

    /** A second TRTC engine in a room: what it hears of the others, and its own video and audio. */
    static class RemoteUser extends TRTCCloudListener {
        /**
         * A sub cloud of the shared instance, so a second engine can sit in the same process.
         */
        final TRTCCloud engine = TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication()).createSubCloud();
        final List<String> video = new ArrayList<>();
        final List<String> audio = new ArrayList<>();

        RemoteUser(long roomId, String userId, int role) {
            // The listener is set before enterRoom, so no availability callback from the room is
            // missed.
            engine.setListener(this);
            // The room goes into strRoomId as the room's number in text; the role is set before
            // entering.
            TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams(1, userId, "", -1, "", "");
            params.strRoomId = String.valueOf(roomId);
            params.role = role;
            engine.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            video.add(userId);
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            audio.add(userId);
        }
    }

    /**
     * Records only the ready callback; the others do nothing.
     */
    static class ReadyListener implements LPPlayerListener {
        final List<String> ready = new ArrayList<>();

        @Override
        public void onReadyToPlay(String mediaId) {
            ready.add(mediaId);
        }

        @Override
        public void onStreamConnectionChange(String mediaId, boolean isConnect) {
        }

        @Override
        public void onPlayVideoSuccess(String mediaId) {
        }

        @Override
        public void onPlayAudioSuccess(String mediaId) {
        }

        @Override
        public void onPlayClose(String mediaId) {
        }
    }

    @Before
    public void setUp() throws Exception {
        standIn = StandInRooms.server();
        standIn.addEnterCode("pubTeacher", 4343, 1);
        standIn.addEnterCode("pubStudent", 4343, 0);
        standIn.addEnterCode("playTeacher", 4545, 1);
    }

    /** Enters with the room's webrtc_type set first; a started class for a teacher. */
    private static LiveRoom enter(String code, long roomId, int webrtcType) throws Exception {
        // Written before entering, so the client takes this value as it enters; a later enter into
        // the same room may write another value.
        standIn.getClassData(roomId).addProperty("webrtc_type", webrtcType);
        StandInRooms.Launch launch = StandInRooms.enter(code, code);
        // The enter error, described, is the failure message when no room came back.
        assertNotNull(StandInRooms.describe(launch.error), launch.room);
        // Only codes ending in Teacher start class, and wait until the room reports it started.
        if (code.endsWith("Teacher")) {
            launch.room.requestClassStart();
            await(launch.room::isClassStarted);
        }
        return launch.room;
    }

    @Test
    public void publishWithCameraAndMicReachesTheRtcRoomAndTheOtherClient() throws Exception {
        // The student enters with type 0 and the teacher then with type 3, so the two clients in
        // room 4343 enter on different types.
        LiveRoom student = enter("pubStudent", 4343, 0);
        LiveRoom teacher = enter("pubTeacher", 4343, 3);
        // An audience engine under id 90001 that only watches.
        RemoteUser watcher = new RemoteUser(4343, "90001", TRTCCloudDef.TRTCRoleAudience);
        List<IMediaModel> published = new ArrayList<>();
        student.getSpeakQueueVM().getObservableOfMediaPublish().subscribe(published::add);
        String teacherId = teacher.getCurrentUser().getUserId();

        // A camera preview, then video, then audio are attached before publishing.
        LPRecorder recorder = teacher.getRecorder();
        recorder.setPreview(new LPCameraView(RuntimeEnvironment.getApplication()));
        recorder.attachVideo();
        recorder.attachAudio();
        recorder.publish();
        // The teacher's video and audio must reach the RTC room and, as media on with both, the
        // student client too.
        await(() -> watcher.video.contains(teacherId) && watcher.audio.contains(teacherId));
        await(() -> published.stream().anyMatch(media -> teacherId.equals(media.getUser().getUserId())
                && media.isVideoOn() && media.isAudioOn()));
        assertTrue(recorder.isVideoAttached() && recorder.isAudioAttached());

        watcher.engine.exitRoom();
        teacher.quitRoom();
        student.quitRoom();
    }

    @Test
    public void aRemoteStreamPlaysIntoTheVideoView() throws Exception {
        LiveRoom teacher = enter("playTeacher", 4545, 3);
        // on stage, the teacher is in the RTC room
        teacher.getRecorder().publish();
        // The remote anchor starts preview and local audio, so its video and audio become
        // available in the room.
        RemoteUser student = new RemoteUser(4545, "7000", TRTCCloudDef.TRTCRoleAnchor);
        student.engine.startLocalPreview(true, null);
        student.engine.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
        ReadyListener listener = new ReadyListener();
        teacher.getPlayer().addPlayerListener(listener);

        Application app = RuntimeEnvironment.getApplication();
        LPVideoView videoView = new LPVideoView(app);
        // Plays the remote engine's user id, 7000, into the video view.
        teacher.getPlayer().playVideo("7000", videoView);
        await(() -> listener.ready.contains("7000"));
        assertTrue(teacher.getPlayer().isVideoPlaying("7000"));
        assertNotNull(videoView.getHolderView());
        // The view that renders the stream must have been added inside the video view.
        assertSame(videoView, videoView.getHolderView().getParent());

        student.engine.exitRoom();
        teacher.quitRoom();
    }

    @Test
    public void videoAskedForWhileAnAudioOnlySubscribeIsUnderWayStillPlays() throws Exception {
        standIn.addEnterCode("queueTeacher", 3300, 1);
        LiveRoom teacher = enter("queueTeacher", 3300, 3);
        teacher.getRecorder().publish();
        RemoteUser student = new RemoteUser(3300, "7000", TRTCCloudDef.TRTCRoleAnchor);
        student.engine.startLocalPreview(true, null);
        student.engine.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
        LPPlayer player = teacher.getPlayer();
        player.playAudio("7000");
        await(() -> player.isAudioPlaying("7000"));
        // Closes after audio played and idles the main looper so the work posted by the close
        // runs.
        player.playAVClose("7000");
        shadowOf(Looper.getMainLooper()).idle();

        // the audio-only subscribe is still under way when video is asked for
        player.playAudio("7000");
        player.playVideo("7000", new LPVideoView(RuntimeEnvironment.getApplication()));
        await(() -> player.isVideoPlaying("7000"));

        student.engine.exitRoom();
        teacher.quitRoom();
    }

    @Test
    public void theTeachersMicOpensOnTheNativeRecorderWhileAllStudentsMicsAreForbidden() throws Exception {
        standIn.addEnterCode("muteTeacher", 3301, 1);
        // Type 0, so the recorder here is the native one.
        LiveRoom teacher = enter("muteTeacher", 3301, 0);
        // Forbids all students' audio and waits until the status is on; the teacher's own audio
        // must still attach after publishing.
        teacher.requestForbidAllAudio(true);
        await(teacher::getForbidAllAudioStatus);

        LPRecorder recorder = teacher.getRecorder();
        recorder.publish();
        recorder.attachAudio();
        await(recorder::isAudioAttached);

        teacher.quitRoom();
    }
}
