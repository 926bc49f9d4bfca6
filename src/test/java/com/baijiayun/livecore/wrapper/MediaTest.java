package com.baijiayun.livecore.wrapper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPUserModel;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.LiveStandInServer;

/**
 * Publishing and playing over the Tencent RTC engine (webrtc_type 3) in rooms on the stand-in
 * servers. The RTC engine is one per process, so each room has one client on it; the other side
 * is a second stand-in TRTC engine, or a client on the native player (webrtc_type 0).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private static LiveStandInServer standIn;

    /** A second TRTC engine in a room: what it hears of the others, and its own video and audio. */
    static class RemoteUser extends TRTCCloudListener {
        final TRTCCloud engine = TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication()).createSubCloud();
        final List<String> video = new ArrayList<>();
        final List<String> audio = new ArrayList<>();

        RemoteUser(long roomId, String userId, int role) {
            engine.setListener(this);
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
        if (standIn != null) {
            return;
        }
        standIn = new LiveStandInServer().start();
        System.setProperty("javax.net.ssl.trustStore", standIn.writeTrustStore());
        System.setProperty("javax.net.ssl.trustStorePassword", LiveStandInServer.TRUST_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", LiveStandInServer.TRUST_STORE_TYPE);
        String[] host = standIn.getHostParts();
        LiveSDK.customEnvironmentPrefix = host[0];
        LiveSDK.customEnvironmentInfix = host[1];
        LiveSDK.customEnvironmentSuffix = host[2];
        standIn.addEnterCode("pubTeacher", 4343, 1);
        standIn.addEnterCode("pubStudent", 4343, 0);
        standIn.addEnterCode("playTeacher", 4545, 1);
    }

    /** Runs the main looper, its clock going with the real one, until the condition holds, for up to ten seconds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Enters with the room's webrtc_type set first; a started class for a teacher. */
    private static LiveRoom enter(String code, long roomId, int webrtcType) throws InterruptedException {
        standIn.getClassData(roomId).addProperty("webrtc_type", webrtcType);
        LPUserModel user = new LPUserModel();
        user.name = code;
        LiveRoom[] room = new LiveRoom[1];
        LPError[] error = new LPError[1];
        LiveSDK.enterRoom(RuntimeEnvironment.getApplication(), code, user, new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int totalStep) {
            }

            @Override
            public void onLaunchError(LPError launchError) {
                error[0] = launchError;
            }

            @Override
            public void onLaunchSuccess(LiveRoom liveRoom) {
                room[0] = liveRoom;
            }
        });
        await(() -> room[0] != null || error[0] != null);
        assertNotNull(error[0] == null ? "" : error[0].getMessage(), room[0]);
        if (code.endsWith("Teacher")) {
            room[0].requestClassStart();
            await(room[0]::isClassStarted);
        }
        return room[0];
    }

    @Test
    public void publishWithCameraAndMicReachesTheRtcRoomAndTheOtherClient() throws Exception {
        LiveRoom student = enter("pubStudent", 4343, 0);
        LiveRoom teacher = enter("pubTeacher", 4343, 3);
        RemoteUser watcher = new RemoteUser(4343, "90001", TRTCCloudDef.TRTCRoleAudience);
        List<IMediaModel> published = new ArrayList<>();
        student.getSpeakQueueVM().getObservableOfMediaPublish().subscribe(published::add);
        String teacherId = teacher.getCurrentUser().getUserId();

        LPRecorder recorder = teacher.getRecorder();
        recorder.setPreview(new LPCameraView(RuntimeEnvironment.getApplication()));
        recorder.attachVideo();
        recorder.attachAudio();
        recorder.publish();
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
        RemoteUser student = new RemoteUser(4545, "7000", TRTCCloudDef.TRTCRoleAnchor);
        student.engine.startLocalPreview(true, null);
        student.engine.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
        ReadyListener listener = new ReadyListener();
        teacher.getPlayer().addPlayerListener(listener);

        Application app = RuntimeEnvironment.getApplication();
        LPVideoView videoView = new LPVideoView(app);
        teacher.getPlayer().playVideo("7000", videoView);
        await(() -> listener.ready.contains("7000"));
        assertTrue(teacher.getPlayer().isVideoPlaying("7000"));
        assertNotNull(videoView.getHolderView());
        assertSame(videoView, videoView.getHolderView().getParent());

        student.engine.exitRoom();
        teacher.quitRoom();
    }
}
