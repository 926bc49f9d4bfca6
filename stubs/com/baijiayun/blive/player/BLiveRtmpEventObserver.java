// Stand-in for the vendor BLive SDK's RTMP engine callbacks (com.baijiayun.blive.player.BLiveRtmpEventObserver).
package com.baijiayun.blive.player;

import com.baijiayun.blive.context.BLiveError;

/**
 * Events of the streams a BLiveRtmpEngine plays, each keyed by the uid the stream was started
 * with. The stand-in engine decodes nothing, so it never calls these.
 */
public interface BLiveRtmpEventObserver {

    void onFirstFrameAvailable(String uid, int sessionType);

    void onBufferingUpdate(String uid, int percent, int sessionType);

    void onOccurError(BLiveError error, String playUrl);

    // offset in milliseconds
    void onSeekComplete(String uid, int offset);

    void onFrameResolutionChanged(int width, int height, int frameRate, int sessionType, String uid);

    void onCompletion(String uid, int sessionType);

    void onRtmpLag(String uid);

    void onRemoteVideoAvailable(String uid, int isValidate);
}
