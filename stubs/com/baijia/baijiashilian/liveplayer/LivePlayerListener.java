// Stand-in for the vendor's native live player callbacks (com.baijia.baijiashilian.liveplayer.LivePlayerListener).
package com.baijia.baijiashilian.liveplayer;

/**
 * Device and stream events of a LivePlayer. The stand-in players have no device or stream, so
 * they never call it.
 */
public interface LivePlayerListener {

    void onOpenAudioRecordSuccess();

    void onOpenAudioRecordFailed(boolean inPhone);

    void onOpenCameraSuccess();

    void onOpenCameraFailed(boolean inPhone);

    void onStreamVideoSizeChanged(int streamId, int width, int height);

    void onAVAudioData(byte[] data);

    void onAVConnectSuccess(int streamId);

    void onAVConnectFailed(int streamId);

    void onAVPlaySuccess(int streamId);

    void onAVPlayFailed(int streamId);

    void onAVPlayLag(int streamId, int flag);

    void onAVPlaySwitch(int streamId);

    void onAVSpeechLevelReport(int level);

    void onDownserverDisconnect(int streamId);

    void onUpserverDisconnect(int streamId);
}
