package com.baijiayun.livecore;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPConstants;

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
