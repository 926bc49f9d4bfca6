// Stand-in for the vendor's native live player (com.baijia.baijiashilian.liveplayer.LivePlayerImpl), a media engine this slice only calls.
package com.baijia.baijiashilian.liveplayer;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the state the room reads back (attached devices, publishing, open streams) without a
 * native engine: nothing is captured, sent or drawn, and the listener is never called.
 */
public class LivePlayerImpl implements LivePlayer {
    private final Set<Integer> playingStreams = new HashSet<>();
    private int nextStreamId = 1;
    private int publishStreamId = -1;
    private boolean videoAttached;
    private boolean audioAttached;

    public LivePlayerImpl(Context context) {
    }

    // Process-wide settings of the native engine; nothing here reads them.
    public static void setUpstreamSupportUdp(boolean support) {
    }

    public static void setParameter(JSONObject partnerConfig) {
    }

    @Override
    public void setLivePlayerListener(LivePlayerListener listener) {
    }

    @Override
    public void setLocalUserId(int userId) {
    }

    @Override
    public void setAudioMode(int voiceType) {
    }

    @Override
    public void setVolumeLevel(float level) {
    }

    @Override
    public void setOutputMute(boolean mute) {
    }

    @Override
    public int playAV(String url, boolean audioOnly, int userId, String ip, int port) {
        return openStream();
    }

    @Override
    public int playAV(String url, boolean audioOnly, int userId, String ip, int port, View holderView) {
        return openStream();
    }

    @Override
    public int playAVStart(String url, boolean audioOnly, int userId, String ip, int port, View holderView, int offset) {
        return openStream();
    }

    @Override
    public synchronized void playAVClose(int streamId) {
        playingStreams.remove(streamId);
    }

    @Override
    public void playDisplayFullRect(int mode, int userId) {
    }

    @Override
    public synchronized LivePlayerInfo getStreamInfo(int streamId) {
        if (streamId == publishStreamId || playingStreams.contains(streamId)) {
            return new LivePlayerInfo();
        }
        return null;
    }

    @Override
    public synchronized int publishAV(String url, int userId, String streamName) {
        publishStreamId = nextStreamId++;
        return publishStreamId;
    }

    @Override
    public synchronized void publishAVClose() {
        publishStreamId = -1;
    }

    @Override
    public synchronized boolean isPublishing() {
        return publishStreamId != -1;
    }

    @Override
    public void setLocalPreview(View preview) {
    }

    @Override
    public void setLocalDisplayMode(int mode) {
    }

    @Override
    public void attachVideo() {
        videoAttached = true;
    }

    @Override
    public void detachVideo() {
        videoAttached = false;
    }

    @Override
    public boolean isVideoAttached() {
        return videoAttached;
    }

    @Override
    public void attachAudio() {
        audioAttached = true;
    }

    @Override
    public void detachAudio() {
        audioAttached = false;
    }

    @Override
    public boolean isAudioAttached() {
        return audioAttached;
    }

    // Muting keeps the microphone attached and only silences what is sent.
    @Override
    public void muteAudio() {
    }

    @Override
    public void unmuteAudio() {
    }

    @Override
    public void setAudioPcmEnable(boolean enable) {
    }

    @Override
    public void switchCamera() {
    }

    @Override
    public void setCaptureVideoDefinition(int definition) {
    }

    @Override
    public void setBeautyLevel(int level) {
    }

    @Override
    public void setFlashLightStatus(boolean on) {
    }

    // No camera frames are captured, so the captured size stays 0x0.
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public synchronized void release() {
        playingStreams.clear();
        publishStreamId = -1;
        videoAttached = false;
        audioAttached = false;
    }

    private synchronized int openStream() {
        int streamId = nextStreamId++;
        playingStreams.add(streamId);
        return streamId;
    }
}
