package com.baijiayun.bjyrtcengine.Defines;

/**
 * What BRTCSdkEventHandler knows about one BRTC user: whether audio and video are attached and
 * whether its publish result has been reported.
 */
public class BRTCPeer {
    private final int uid;
    private boolean audioAttach;
    private boolean videoAttach;
    private boolean hasFiredPublishResult;

    public BRTCPeer(int uid) {
        this.uid = uid;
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
}
