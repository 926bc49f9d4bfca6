package com.baijiayun.livecore.wrapper.model;

import java.util.LinkedList;
import java.util.Queue;

/**
 * The state of one remote RTC stream: its subscription status, the play requests waiting for it,
 * what the publisher sends, what is muted and what is playing.
 */
public class LPRTCStreamModel {
    public LPRTCDownStreamStatus status = LPRTCDownStreamStatus.UNPUBLISHED;
    public final Queue<LPRTCUserAction> actionQueue = new LinkedList<>();
    public boolean publisherAudioAvailable;
    public boolean publisherVideoAvailable;
    public boolean muteAudio;
    public boolean muteVideo;
    public boolean isAudioPlaying;
    public boolean isVideoPlaying;
}
