package com.baijiayun.bjyrtcengine.Defines;

/**
 * Definitions shared by the RTC facade, its engine adapters and the live core.
 */
public class BJYRtcCommon {

    /**
     * The engine behind the facade. LPAVManagerImpl picks it from the room's rtcType: 3 Tencent,
     * 4 BRTC over TRTC, 5 BRTC over Vloud, anything else the BJY engine.
     */
    public enum BJYEngineType {
        BJY_ENGINE_TYPE_BJY,
        BJY_ENGINE_TYPE_TENCENT,
        BJY_ENGINE_TYPE_BRTC_TRTC,
        BJY_ENGINE_TYPE_BRTC_VLOUD
    }

    public enum BJYRtcRenderMode {
        BJYRtcRenderModeFill,
        BJYRtcRenderModeFit
    }

    /**
     * Session (stream) kind of a local or remote stream; the SDK's BACKUP types map to SLAVE.
     */
    public enum BJYSessionType {
        BJY_SESSION_TYPE_UNKNOWN,
        BJY_SESSION_CAMERA_MASTER,
        BJY_SESSION_CAMERA_SLAVE,
        BJY_SESSION_SCREEN_MASTER,
        BJY_SESSION_SCREEN_SLAVE,
        BJY_SESSION_FILE_MASTER,
        BJY_SESSION_FILE_SLAVE
    }

    /**
     * Video preview state passed to onVideoPreviewStateChanged_BJY. No engine in this slice
     * reports one, so it has no constants yet.
     */
    public enum BJYStateCode {
    }

    public enum BJYStreamState {
        CONNECTED,
        FAILED
    }

    public enum DualStreamType {
        VIDEO_STREAM_HIGH,
        VIDEO_STREAM_LOW
    }

    public enum VideoMirrorMode {
        AUTO_MIRROR,
        HORIZONTAL_MIRROR,
        VERTICAL_MIRROR,
        HORIZONTAL_VERTICAL_MIRROR
    }

    /**
     * getMode() is the TRTC resolution mode code: 0 landscape, 1 portrait.
     */
    public enum VideoResolutionMode {
        VIDEO_MODE_LANDSCAPE(0),
        VIDEO_MODE_PORTRAIT(1);

        private final int mode;

        VideoResolutionMode(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }
    }

    /**
     * TcAdapter passes ordinal() as the TRTC rotation code (0: 0, 1: 90, 2: 180, 3: 270), so the
     * order matters. ROTATION_NULL means "leave the engine's rotation alone"; callers check for
     * it before setting a rotation.
     */
    public enum VideoRotation {
        ROTATION_NULL,
        Rotation_90,
        Rotation_180,
        Rotation_270
    }

    /**
     * Warning code carried by BJYRtcEventObserver.WarningInfo. No engine in this slice raises a
     * warning, so it has no constants yet.
     */
    public enum WarningCode {
    }
}
