package com.baijiayun.livecore;

import android.content.Context;
import android.text.TextUtils;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.context.RoomContextImpl;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.listener.LPRoomStatusListener;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.launch.LPRoomInfo;
import com.baijiayun.livecore.utils.LPSDKTaskQueue;

import java.util.UUID;

/**
 * SDK-wide settings, read by the room code when it builds hosts, players and engines. They are
 * plain static fields so that an app (or a test) sets them before entering a room.
 */
public class LiveSDK {

    /**
     * Selects the test, beta or production entry of every per-environment host list.
     */
    public static LPConstants.LPDeployType deployType = LPConstants.LPDeployType.Product;

    /**
     * Web API host parts. Without a customEnvironmentPrefix the API host is
     * customAPIPrefix.customEnvironmentSuffix (with "test-" / "beta-" in front for "www");
     * with one it is customEnvironmentPrefix.customEnvironmentInfix.customEnvironmentSuffix.
     * See RoomContextImpl.initWebHosts.
     */
    public static String customAPIPrefix = "www";
    public static String customEnvironmentPrefix;
    public static String customEnvironmentInfix = "at";
    public static String customEnvironmentSuffix = "sdk.example";

    /**
     * Pull TCP streams with the ijk player; the player switches it as the link type changes.
     */
    public static boolean USE_IJK_PULL_STREAM = false;

    /**
     * true: shared screens and media replace the presenter's video (LPRTCPlayerReplaceImpl);
     * false: every stream plays on its own (LPRTCPlayerMultiImpl). Read when the player is made.
     */
    public static boolean AUTO_PLAY_SHARING_SCREEN_AND_MEDIA = false;

    public static boolean IS_TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = false;

    /**
     * ROTATION_NULL leaves the engine's rotation alone.
     */
    public static BJYRtcCommon.VideoRotation localVideoRotation = BJYRtcCommon.VideoRotation.ROTATION_NULL;
    public static BJYRtcCommon.VideoRotation remoteVideoRotation = BJYRtcCommon.VideoRotation.ROTATION_NULL;

    /**
     * Keep playing audio while the app is in the background.
     */
    public static boolean isAudioBackOpen = false;

    /**
     * Sent with a teacher's room login so the server refuses a second teacher; cleared for other
     * roles.
     */
    public static boolean checkTeacherUnique = true;

    public static boolean ENABLE_AUTO_LOAD_AWARD_DRAWABLE = true;

    public static AudioOutput audioOutput = AudioOutput.SPEAKER;

    private static String deviceUnique;

    public static LPConstants.LPDeployType getDeployType() {
        return deployType;
    }

    public static AudioOutput getAudioOutput() {
        return audioOutput;
    }

    /**
     * An id for this installation run, made on first use.
     */
    public static synchronized String getDeviceUnique() {
        if (deviceUnique == null) {
            deviceUnique = UUID.randomUUID().toString();
        }
        return deviceUnique;
    }

    /**
     * Enters a room with the partner's signature for this room and user. The user needs at least
     * a number, a name and a type; groupId -1 leaves the group to the server. The room is handed
     * out at once (quitRoom cancels the launch) and again through onLaunchSuccess.
     */
    public static LiveRoom enterRoom(Context context, long roomId, LPUserModel user, String sign, LPLaunchListener listener) {
        RoomContextImpl roomContext = new RoomContextImpl(context, deployType);
        LPRoomInfo roomInfo = new LPRoomInfo();
        roomInfo.roomId = roomId;
        roomContext.setRoomInfoValue(roomInfo);
        roomContext.bindCurrentUser(user, null);
        roomContext.setUserToken(sign);
        return launch(roomContext, listener);
    }

    /**
     * Enters the room that a participation code names; the user gives the name and avatar.
     */
    public static LiveRoom enterRoom(Context context, String code, LPUserModel user, LPLaunchListener listener) {
        RoomContextImpl roomContext = new RoomContextImpl(context, deployType);
        roomContext.bindCurrentUser(user, null);
        roomContext.setEnterCode(code);
        // without a code the launch fails at once, as a wrong code fails
        if (TextUtils.isEmpty(code)) {
            if (listener != null) {
                listener.onLaunchError(LPError.getNewError(-4, context.getString(R.string.live_room_code_missing)));
            }
            return new LiveRoomImpl(roomContext);
        }
        return launch(roomContext, listener);
    }

    private static LiveRoom launch(RoomContextImpl roomContext, LPLaunchListener listener) {
        LiveRoomImpl liveRoom = new LiveRoomImpl(roomContext);
        LaunchListener launchListener = new LaunchListener(roomContext, liveRoom, listener);
        roomContext.setRoomStatusListener(launchListener);
        roomContext.createInitialTaskQueue(launchListener).start();
        return liveRoom;
    }

    /**
     * Runs the initial task queue, and the room task queue of a reconnect: a step per finished
     * task, the first error (a failed task pauses the queue), and success once the room server has
     * logged in. Errors that tasks report themselves and through the queue reach the caller once.
     */
    private static class LaunchListener implements LPSDKTaskQueue.LPTaskQueueListener, LPRoomStatusListener {
        private static final int LAUNCH_STEPS = 4;

        private final RoomContextImpl roomContext;
        private final LiveRoomImpl liveRoom;
        private final LPLaunchListener listener;
        private int step;
        private boolean errorReported;

        LaunchListener(RoomContextImpl roomContext, LiveRoomImpl liveRoom, LPLaunchListener listener) {
            this.roomContext = roomContext;
            this.liveRoom = liveRoom;
            this.listener = listener;
        }

        /**
         * A reconnect's room queue: the room's own view models go with the lost server, as the
         * context's do (the first queue finds none).
         */
        @Override
        public void onTaskQueueShouldStart(LPSDKTaskQueue taskQueue) {
            step = 0;
            liveRoom.destroyViewModels();
        }

        @Override
        public boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem taskItem) {
            if (taskItem.getError() != null) {
                roomContext.onLaunchError(taskItem.getError());
                return true;
            }
            step++;
            // A switch to the parent room adds a master and a room step.
            roomContext.onLaunchSteps(step, Math.max(step, LAUNCH_STEPS));
            return false;
        }

        @Override
        public void onTaskQueueFinished(LPSDKTaskQueue taskQueue) {
            roomContext.getHubbleManager().initLiveRoom(liveRoom);
            roomContext.getHubbleManager().enterRoom();
            roomContext.getGlobalVM().onRoomLaunchSuccess();
            roomContext.onLaunchSuccess(liveRoom);
            // Asks for the cached view states once the caller has subscribed in onLaunchSuccess.
            roomContext.getGlobalVM().onPostRoomLaunchSuccess();
        }

        @Override
        public void onLaunchSteps(int step, int totalStep) {
            if (listener != null) {
                listener.onLaunchSteps(step, totalStep);
            }
        }

        @Override
        public void onLaunchError(LPError error) {
            if (listener != null && !errorReported) {
                errorReported = true;
                listener.onLaunchError(error);
            }
        }

        @Override
        public void onLaunchSuccess(LiveRoom liveRoom) {
            if (listener != null) {
                listener.onLaunchSuccess(liveRoom);
            }
        }

        @Override
        public void onQuitRoom() {
            if (listener instanceof LPRoomStatusListener) {
                ((LPRoomStatusListener) listener).onQuitRoom();
            }
        }
    }

    /**
     * Where the player sends room audio; the voice type is the player's audio mode.
     */
    public enum AudioOutput {
        SPEAKER(0);

        private final int voiceType;

        AudioOutput(int voiceType) {
            this.voiceType = voiceType;
        }

        public int getVoiceType() {
            return voiceType;
        }
    }
}
