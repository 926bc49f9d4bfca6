/*
 * Holds one remote user's flags as plain fields with no locking; the constructor fixes uid, and
 * each flag starts false until its setter changes it.
 */
package com.baijiayun.bjyrtcengine.Defines;

/**
 * What TcEngineEventListenerImpl knows about one TRTC user: attached audio and video, and whether
 * its publish result and first video frame have been reported.
 */
public class TencentPeer {
    private final int uid;
    private boolean audioAttach;
    private boolean videoAttach;
    private boolean hasFiredPublishResult;
    /**
     * Cleared only by calling its setter with false; nothing in this class resets it when video
     * detaches.
     */
    private boolean mHasFiredFirstVideoFrame;

    public TencentPeer(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    public boolean isAudioAttach() {
        return audioAttach;
    }

    public void setAudioAttach(boolean audioAttach) {
        this.audioAttach = audioAttach;
    }

    public boolean isVideoAttach() {
        return videoAttach;
    }

    public void setVideoAttach(boolean videoAttach) {
        this.videoAttach = videoAttach;
    }

    public boolean hasFiredPublishResult() {
        return hasFiredPublishResult;
    }

    public void setHasFiredPublishResult(boolean hasFiredPublishResult) {
        this.hasFiredPublishResult = hasFiredPublishResult;
    }

    public boolean hasFiredFirstVideoFrame() {
        return mHasFiredFirstVideoFrame;
    }

    /**
     * The setter keeps the field's m prefix, while its getter, hasFiredFirstVideoFrame, drops it.
     */
    public void setmHasFiredFirstVideoFrame(boolean hasFiredFirstVideoFrame) {
        this.mHasFiredFirstVideoFrame = hasFiredFirstVideoFrame;
    }
}
