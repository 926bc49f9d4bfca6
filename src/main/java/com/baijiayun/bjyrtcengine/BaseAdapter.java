/*
 * Abstract base for the RTC engine adapters. It holds the state every adapter shares: context,
 * local user identifiers, attach and publish flags, encoder configuration and token. It also
 * declares the engine operations each subclass must implement. The constructor binds a Handler to
 * the main looper so subclasses can post work onto the UI thread. parseWebrtcExt turns room
 * parameters into WebRTCExtParams and, only when mVideoEncConfig is already assigned, pushes each
 * supplied resolution into it, so that field must be set before the call for those overrides to
 * reach the encoder. Several optional features have default bodies that do nothing or return 0.
 */
package com.baijiayun.bjyrtcengine;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.WebRTCExtParams;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.bjyrtcsdk.VideoBaseProps;
import com.baijiayun.bjyrtcsdk.VideoEncConfig;
import com.baijiayun.blive.context.BLiveDef;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brtc.sdk.BRTCListener;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseAdapter {
    private static final String TAG = "bjyrtc-BaseAdapter";

    protected Context mContext;
    protected String mLocalUserId;
    protected String mUserNumber;
    protected boolean isVideoAttached;
    protected boolean isAudioAttached;
    /**
     * Created in the constructor and filled by parseWebrtcExt, which only adds entries and never
     * clears them, so parsing the same room parameters twice adds them again.
     */
    protected WebRTCExtParams mWebRTCExtParams;
    protected BJYRtcEventObserver mRtcEventObserver = null;
    /**
     * Starts as AUTO_MIRROR and is what getEncVideoMirrorMode returns.
     */
    protected BJYRtcCommon.VideoMirrorMode mVideoEncMirrorMode = BJYRtcCommon.VideoMirrorMode.AUTO_MIRROR;
    protected int mSmallStreamRatio = 0;
    protected int mSmallStreamHeight = 180;
    protected boolean mSelfPublished;
    protected String adapterName = "BaseAdapter";
    protected Handler mainHandler;
    protected VideoEncConfig mVideoEncConfig;
    protected String mToken;

    protected BaseAdapter(Context context) {
        mContext = context;
        mWebRTCExtParams = new WebRTCExtParams();
        // getMainLooper is called on the context, so a null context fails here with a
        // NullPointerException; anything posted to mainHandler runs on the main thread.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    public BJYRtcCommon.VideoMirrorMode getEncVideoMirrorMode() {
        return mVideoEncMirrorMode;
    }

    public String getName() {
        return adapterName;
    }

    /**
     * Each subclass answers the video question itself, while isAudioAttached below simply reports
     * the isAudioAttached field.
     */
    public abstract boolean isVideoAttached();

    /**
     * Returns null until mVideoEncConfig is set; otherwise it copies the width and height of
     * whichever prop the config reports as selected, e.g. a selected 640x480 prop yields a 640x480
     * resolution.
     */
    public BJYRtcEngine.BJYVideoResolution getVideoResolution() {
        if (mVideoEncConfig != null) {
            VideoBaseProps videoProps = mVideoEncConfig.getSelectedVideoProp();
            return new BJYRtcEngine.BJYVideoResolution(videoProps.resolution.width, videoProps.resolution.height);
        }
        return null;
    }

    public boolean isAudioAttached() {
        return isAudioAttached;
    }

    public boolean isPublished() {
        return mSelfPublished;
    }

    /**
     * Reads four optional keys: resolution, webrtc_log_url, video_keyframe_interval and
     * auto_switch. Any JSON error, such as a resolution entry lacking one of its seven required
     * fields, jumps to the catch at the end and skips every later key, while entries already added
     * stay in place.
     */
    protected void parseWebrtcExt(Map<String, Object> roomParams) {
        if (mWebRTCExtParams == null) {
            return;
        }
        try {
            Map<String, String> resolutionMap = new HashMap<>();
            JSONObject jsonObject = new JSONObject(roomParams);
            if (jsonObject.has("resolution")) {
                // The value is turned into a string and parsed again, so "resolution" may arrive
                // either as a nested map or JSON object, or as JSON text.
                JSONObject resolutionJson = new JSONObject(jsonObject.get("resolution").toString());
                Iterator<String> iteratorStr = resolutionJson.keys();
                while (iteratorStr.hasNext()) {
                    String key = iteratorStr.next();
                    // Each entry is kept as text here and parsed back into an object below;
                    // because resolutionMap is a HashMap, entries are then processed in hash order
                    // rather than JSON order.
                    String value = resolutionJson.getString(key);
                    resolutionMap.put(key, value);
                }

                if (!resolutionMap.isEmpty()) {
                    Iterator<Map.Entry<String, String>> iteratorRes = resolutionMap.entrySet().iterator();
                    while (iteratorRes.hasNext()) {
                        Map.Entry<String, String> resEntry = iteratorRes.next();
                        // Example:
                        // {"name":"mobileHD","width":1280,"height":720,"max_framerate":15,"min_bitrate":600,"max_bitrate":1200,"audio_max_bitrate":64}
                        // becomes one AVParams. When a config exists it also becomes
                        // updateVideoPropByName("mobileHD", 1280, 720, 1200, 15, 600), where max
                        // bitrate comes before frame rate and min bitrate comes last.
                        JSONObject resProps = new JSONObject(resEntry.getValue());
                        WebRTCExtParams.AVParams avParams = new WebRTCExtParams.AVParams();
                        avParams.resolutionName = String.valueOf(resProps.get("name"));
                        avParams.width = resProps.getInt("width");
                        avParams.height = resProps.getInt("height");
                        avParams.frameRate = resProps.getInt("max_framerate");
                        avParams.minBitrate = resProps.getInt("min_bitrate");
                        avParams.maxBitrate = resProps.getInt("max_bitrate");
                        avParams.audioBitrate = resProps.getInt("audio_max_bitrate");
                        mWebRTCExtParams.mAVParams.add(avParams);
                        if (mVideoEncConfig != null) {
                            mVideoEncConfig.updateVideoPropByName(avParams.resolutionName, avParams.width, avParams.height, avParams.maxBitrate, avParams.frameRate, avParams.minBitrate);
                        }
                    }

                    // Printed once, after every resolution entry has been applied.
                    if (mVideoEncConfig != null) {
                        mVideoEncConfig.printSupportedVideoProps();
                    }
                }
            }

            if (jsonObject.has("webrtc_log_url")) {
                JSONArray jsonArray = jsonObject.getJSONArray("webrtc_log_url");

                // Every URL is logged with its index, but only non-empty ones are kept.
                for (int i = 0; i < jsonArray.length(); i++) {
                    final String logUrl = jsonArray.getString(i);
                    LogUtil.i(TAG, "Log server[" + i + "]:" + logUrl);
                    if (!logUrl.isEmpty()) {
                        mWebRTCExtParams.mLogServersUrl.add(logUrl);
                    }
                }
            }

            if (jsonObject.has("video_keyframe_interval")) {
                // Overwrites the current value only when the key is present; otherwise the
                // existing interval is left alone.
                mWebRTCExtParams.videoKeyframeInterval = jsonObject.getInt("video_keyframe_interval");
            }

            if (jsonObject.has("auto_switch")) {
                JSONObject autoSwitchJson = jsonObject.getJSONObject("auto_switch");
                if (autoSwitchJson.has("enable")) {
                    // Any non-zero integer enables switching, e.g. 1 or 2 gives true and 0 gives
                    // false; a non-integer value throws and ends parsing.
                    mWebRTCExtParams.enableAutoSwitch = autoSwitchJson.getInt("enable") != 0;
                }
                if (autoSwitchJson.has("thresholds")) {
                    String thresholds = autoSwitchJson.getString("thresholds");
                    // An empty thresholds string keeps the previous autoSwitchThreshold instead of
                    // clearing it.
                    if (thresholds != null && !thresholds.isEmpty()) {
                        mWebRTCExtParams.autoSwitchThreshold = thresholds;
                    }
                }
            }
        } catch (Exception exc) {
            // Errors are only printed, so the caller gets no signal of whether parsing finished.
            exc.printStackTrace();
        }
    }

    /**
     * The publish state is only recorded here, and isPublished reads it back.
     */
    public void setPublished(boolean published) {
        mSelfPublished = published;
    }

    public abstract void setRtcEngineObserver(BJYRtcEventObserver observer);

    public abstract void setBeautyLevel(float level);

    public abstract void setWhitenessLevel(float level);

    public abstract void setVideoResolutionMode(BJYRtcCommon.VideoResolutionMode videoResolutionMode);

    public abstract void startScreenCapture(int fps, int quality, View view);

    public abstract void stopScreenCapture();

    public abstract void pauseScreenCapture();

    public abstract void resumeScreenCapture();

    public abstract void rePubVideo();

    public abstract void changeVideoResolutionByLevel(int index);

    public abstract void changeVideoResolutionByLevel(int index, int iceLevel);

    public abstract void changeMusicMode(final boolean isOn);

    public abstract boolean isFrontCamera();

    public abstract void phoneStateChanged(boolean isCalling);

    public abstract boolean isMusicModeOn();

    public abstract void publish(boolean ignoreMedia, boolean closeVpu);

    public abstract void publish(boolean ignoreMedia, boolean closeVpu, boolean closeOrientation);

    public abstract void unpublish();

    public abstract void subscribe(String subUserId, boolean bVideo, boolean bAudio, int streamIndex);

    public abstract void unsubscribe(String subUserId, int streamIndex);

    public abstract void unsubscribe(String subUserId, int streamIndex, boolean subVideo);

    public abstract void setLocalViewRotation(BJYRtcCommon.VideoRotation degree);

    public abstract void setEncVideoMirrorModeLandScape(boolean mirror);

    public abstract void setLocalVideoMirror(BJYRtcCommon.VideoMirrorMode videoMirrorMode);

    public abstract void setVideoEncoderRotation(BJYRtcCommon.VideoRotation degree);

    /**
     * The base body is empty, so mVideoEncMirrorMode keeps its AUTO_MIRROR default unless a
     * subclass overrides this or assigns the field.
     */
    public void setEncVideoMirrorMode(BJYRtcCommon.VideoMirrorMode mode) {

    }

    public abstract void dispose();

    public abstract boolean initEngine(Map<String, Object> roomParams);

    public abstract void switchRole(BLiveDef.BLiveRoleType bLiveRole);

    public abstract String getMediaServers();

    public abstract boolean switchMediaServer(String mediaServer);

    /**
     * The default reports 0 without changing any stream state.
     */
    public int enableDualStreamMode(boolean isOpen) {
        return 0;
    }

    public abstract int joinRoom(Map<String, Object> roomParams);

    public abstract int muteLocalCamera(boolean closeLocalCamera);

    public abstract int muteLocalMic(boolean closeLocalMic);

    public abstract void muteAllRemoteAudio(boolean mute);

    public abstract void muteAllRemoteVideo(boolean mute);

    public abstract void muteRemoteAudio(String userId, boolean mute, int streamType);

    public abstract void muteRemoteVideo(String userId, boolean mute, int streamType);

    public abstract int switchCamera();

    public abstract int enableSpeakerphone(boolean enable);

    /**
     * Returns 0 and ignores the mode unless overridden.
     */
    public int setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType mode) {
        return 0;
    }

    /**
     * Like the method above: the default ignores all arguments and returns 0.
     */
    public int setRemoteVideoStreamType(String userId, int streamType, BJYRtcCommon.DualStreamType mode) {
        return 0;
    }

    public abstract String getSdkVersion();

    /**
     * The default does nothing with the flag.
     */
    public void enableLogReport(boolean enable) {

    }

    public abstract void setDefaultStreamRecvMode(boolean defaultAutoRecvAudio, boolean defaultAutoRecvVideo);

    public abstract void setRtcLagConfigs(int decreaseThreshold, int increaseThreshold, int minimumLevel, int maximumLevel);

    public abstract boolean setBlockConfig(List<Map<String, Object>> list);

    public abstract boolean isH264VideoCodecSupported();

    public abstract void startPreview(BJYRtcEngine.BJYVideoCanvas videoCanvas);

    public abstract void startPreview(boolean mirror, BJYRtcEngine.BJYVideoCanvas videoCanvas);

    public abstract void stopPreview();

    public abstract BJYRtcEngine.BJYVideoCanvas createVideoCanvas(String sessionId, boolean renderView);

    public abstract void play(String userId, BJYRtcEngine.BJYVideoCanvas videoCanvas, int streamType);

    /**
     * play accepts the same user, canvas and stream type arguments.
     */
    @Deprecated
    public abstract void unmuteRemoteVideo(String userId, BJYRtcEngine.BJYVideoCanvas videoCanvas, int streamType);

    public abstract void setAudioFrameListener(BRTCListener.BRTCAudioFrameListener brtcAudioFrameListener);

    /**
     * Callers must handle the IOException this declaration allows implementations to throw.
     */
    public abstract void saveScreenshot(String filename, int streamType) throws IOException;

    public abstract boolean getRemoteStreamStatus(String userId, int streamType);

}
