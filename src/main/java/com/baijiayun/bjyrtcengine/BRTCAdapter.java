/*
 * Adapts the engine-neutral RTC adapter calls onto the BLive/BRTC engine. initEngine obtains the
 * shared engine instance, registers a BRTCSdkEventHandler as its listener and pushes merged JSON
 * configuration; joinRoom then enters the room in the audience role. Publish, subscribe, mute,
 * render and screen-capture calls are translated into engine calls, with user ids converted by
 * Enums.convertUid and the remote stream type chosen per uid from a default plus a per-uid map.
 * Local render settings live in one shared renderParams object that mirror, rotation and
 * render-mode changes all modify, so each keeps what the others set. A local stream-quality
 * calculator starts on publish, is fed by pushLocalStreamStats, is reset on unpublish or dispose,
 * and reports through this class's freeze callbacks to the observer.
 */
package com.baijiayun.bjyrtcengine;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.EventHandler.BRTCSdkEventHandler;
import com.baijiayun.bjyrtcengine.Tools.StreamQualityCalculatorBase;
import com.baijiayun.bjyrtcengine.Tools.StreamQualityLocalCalculator;
import com.baijiayun.bjyrtcengine.Tools.Utility;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.bjyrtcsdk.VideoBaseProps;
import com.baijiayun.bjyrtcsdk.VideoEncConfig;
import com.baijiayun.blive.context.BLive;
import com.baijiayun.blive.context.BLiveDef;
import com.baijiayun.blive.player.BLiveRtmpEngine;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brtc.sdk.BRTCDef;
import org.brtc.sdk.BRTCListener;
import org.brtc.sdk.adapter.txcore.TRTCCore;

public class BRTCAdapter extends BaseAdapter implements StreamQualityCalculatorBase.StreamQualityEvent {
    private final static String TAG = "bjyrtc-BRTCAdapter";

    /**
     * Listener registered on the engine in initEngine; it also reports whether the room has been
     * joined, which dispose and phoneStateChanged consult.
     */
    private BRTCSdkEventHandler mBRTCSdkEventHandler;
    /**
     * Shared engine instance from BLive.sharedInstance; null before initEngine and after dispose,
     * which is why nearly every method checks it first.
     */
    private BLive mBRTCEngine;
    /**
     * Replaced in initEngine by the "engine_type" parameter and passed to the observer in freeze
     * callbacks and to the local calculator.
     */
    private BJYRtcCommon.BJYEngineType mEngineType = BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BRTC_TRTC;
    private String mAppId;
    private String mUid;
    private String mRoomId;

    private boolean mFrontCamera = true;
    /**
     * Microphone state saved when a phone call starts, so audio can be restored when the call
     * ends.
     */
    private boolean mOldStatus = false;
    /**
     * 后台下发的webrtcType
     */
    private int mWebrtcType = 1;
    /**
     * 当前发布的码率界别，1代表大流，2代表小流
     */
    private int mStreamType = 1;
    /**
     * 默认丢包率
     */
    private int[] mVideoLossRate = new int[]{20, 20};
    /**
     * Index 0 holds the big-stream value and index 1 the small-stream value, both filled from
     * setBlockConfig; publish reads only index 0 when it configures the local calculator.
     */
    private int[] mAudioLossRate = new int[]{30, 30};
    /**
     * Same index layout as the loss-rate arrays: 0 for the big stream, 1 for the small stream.
     */
    private int[] mPubFps = new int[]{5, 5};
    private int[] mSubFps = new int[]{5, 5};
    /**
     * Window value per stream level, passed as the last configuration argument of the local
     * calculator.
     */
    private int[] mWin = new int[]{6, 6};

    /**
     * Set true once firstPublishVideo has applied encoder parameters; no method here resets it, so
     * later publishes only unmute local video.
     */
    private boolean isStartLocalPreview = false;
    /**
     * Read whenever local audio starts, choosing music or default audio quality.
     */
    private boolean isMusicModeOn = false;

    /**
     * Built in joinRoom with the app id, room id, uid and token, and handed to enterRoom.
     */
    private BLiveDef.BLiveParams mBLiveParams;
    /**
     * Encoder parameters for the small stream used by enableDualStreamMode; joinRoom replaces this
     * default object when a matching small resolution is found.
     */
    private BRTCDef.BRTCVideoEncParam smallVideoParam = new BRTCDef.BRTCVideoEncParam();

    // 默认订阅VIDEO_STREAM_HIGH码流
    private BJYRtcCommon.DualStreamType defaultVideoStreamType = BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH;
    /**
     * Last local preview rotation, reapplied when the render mode of the local canvas changes so a
     * fill or fit switch does not drop the rotation.
     */
    private BRTCDef.BRTCVideoRotation localRotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_0;
    /**
     * Applied to encoder parameters in firstPublishVideo and updateVideoResolution; changing it
     * through setVideoResolutionMode has no effect until one of those runs.
     */
    private BRTCDef.BRTCVideoResolutionMode resolutionMode = BRTCDef.BRTCVideoResolutionMode.BRTCVideoResolutionModeLandscape;

    //自测
    private StreamQualityCalculatorBase mLocalCalculator;

    private Gson gson = new Gson();
    private JsonParser jsonParser = new JsonParser();
    /**
     * Keyed by the raw uid as given to setRemoteVideoStreamType, and looked up by the same raw uid
     * in play, subscribe and unsubscribe, so the session type plays no part in the key.
     */
    private Map<String, BJYRtcCommon.DualStreamType> streamTypeMap = new HashMap<>();//设置的流Id对应的高低流类型
    /**
     * Shared local render parameters: setLocalVideoMirror, setLocalViewRotation and the local
     * render-mode listener all mutate this one object before sending it, so each call also resends
     * the fields set by the others.
     */
    BRTCDef.BRTCRenderParams renderParams = new BRTCDef.BRTCRenderParams();

    public BRTCAdapter(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Applies the selected encoder profile with the current resolution mode before unmuting local
     * video, so the first published frames already use that profile; requires mVideoEncConfig from
     * initEngine.
     */
    private void firstPublishVideo() {
        BRTCDef.BRTCVideoEncParam params = ((BRTCVideoEncConfig.BRTCVideoProps) mVideoEncConfig.getSelectedVideoProp()).brtcVideoParam;
        params.resolutionMode = resolutionMode;
        mBRTCEngine.setVideoEncoderParam(params);
        mBRTCEngine.muteLocalVideo(false);
        isStartLocalPreview = true;
    }

    /**
     * Returns the per-uid override when one was set, otherwise the default; e.g. with default HIGH
     * and map {"u2": LOW}, "u1" gives HIGH and "u2" gives LOW.
     */
    private BJYRtcCommon.DualStreamType getStreamType(String uid) {
        BJYRtcCommon.DualStreamType streamType;
        streamType = defaultVideoStreamType;
        if (streamTypeMap.containsKey(uid)) {
            streamType = streamTypeMap.get(uid);
        }
        return streamType;
    }

    /**
     * Maps HIGH to the engine's big stream; every other value, including the LOW override, maps to
     * the small stream.
     */
    private BRTCDef.BRTCVideoStreamType getBRTCStreamType(String uid) {
        BJYRtcCommon.DualStreamType streamType = getStreamType(uid);
        BRTCDef.BRTCVideoStreamType brtcVideoStreamType = null;
        if (streamType == BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH) {
            brtcVideoStreamType = BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig;
        } else {
            brtcVideoStreamType = BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSmall;
        }
        return brtcVideoStreamType;
    }

    /**
     * 读取raw资源中的json配置文件
     */
    public static String getJson(int R_ID, Context mContext) {
        // Reads the raw resource line by line and appends '\n' after every line, so the result
        // ends with a newline even when the file does not; it returns "" if no stream is obtained
        // and null on a read error, both of which initEngine treats as empty.
        InputStream inputStream = mContext.getResources().openRawResource(R_ID);
        if (inputStream == null) {
            return "";
        }

        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder builder = new StringBuilder();
        String siteline;
        try {
            while ((siteline = bufferedReader.readLine()) != null) {
                builder.append(siteline).append('\n');
            }

        } catch (IOException e) {
            return null;
        } finally {
            try {
                // Closing the buffered reader also closes the wrapped reader and resource stream.
                bufferedReader.close();
            } catch (IOException ignored) {
            }
        }

        return builder.toString();

    }

    /**
     * Picks the API host from the private "brtc" preferences key "kDeployType": 1 and 2 select
     * alternate hosts, and any other value, including the absent-key default 0, selects the
     * default host. The host is sent as api_url under brtc.global.config, so mBRTCEngine must
     * already exist.
     */
    private void initDomain(Context context) {
        int type = context.getSharedPreferences("brtc", Context.MODE_PRIVATE)
                .getInt("kDeployType", 0);
        String domain;
        switch (type) {
            case 1:
                domain = "https://api-beta.example";
                break;
            case 2:
                domain = "https://api-test.example";
                break;
            default:
                domain = "https://api.example";
                break;
        }

        mBRTCEngine.callExperimentalAPI("{\"brtc.global.config\":{\"api_url\":\"" + domain + "\"}}");
    }

    /**
     * Accepts any non-empty text the Gson parser can read; a parse failure is reported as false
     * instead of propagating.
     */
    private boolean isGoodJsonString(String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        }
        try {
            new JsonParser().parse(string);
            return true;
        } catch (JsonParseException e) {
            return false;
        }
    }

    private void startLocalAudio() {
        // Capture quality follows isMusicModeOn at the moment audio starts, so a music-mode change
        // applies only on the next start.
        mBRTCEngine.startLocalAudio(isMusicModeOn ? BRTCDef.BRTCAudioQuality.BRTCAudioQualityMusic : BRTCDef.BRTCAudioQuality.BRTCAudioQualityDefault);
    }

    private void stopLocalAudio() {
        mBRTCEngine.stopLocalAudio();
    }

    // 切换分辨率，降码率
    private void updateVideoResolution(int videoWidth, int videoHeight) {
        // Nothing changes unless the config has a profile for the requested size and the engine
        // exists; a false return from selectVideoByResolution leaves the current encoder
        // untouched.
        if (mVideoEncConfig == null) return;

        boolean pret = mVideoEncConfig.selectVideoByResolution(videoWidth, videoHeight);
        if (!pret) return;

        BRTCVideoEncConfig.BRTCVideoProps videoProp = (BRTCVideoEncConfig.BRTCVideoProps) mVideoEncConfig.getSelectedVideoProp();
        if (videoProp == null || mBRTCEngine == null) return;

        BRTCDef.BRTCVideoEncParam param = videoProp.brtcVideoParam;
        if (param == null) return;

        LogUtil.i(TAG, "change video resolution: " +
                param.width + "x" + param.height + "@" + param.fps
                + ", bitrate_mode:" + param.bandWidth);

        // The stored portrait/landscape mode is written into the profile each time, because
        // profiles are shared objects that do not track it themselves.
        param.resolutionMode = resolutionMode;

        mBRTCEngine.setVideoEncoderParam(param);
        setEncVideoMirrorMode(mVideoEncMirrorMode);
    }

    //music sound mode
    @Override
    public void changeMusicMode(boolean on) {
        // Only stores the flag; it takes effect the next time local audio starts.
        isMusicModeOn = on;
    }

    @Override
    public void changeVideoResolutionByLevel(int level) {
        // Converts the level into a width and height, then goes through the same selection path as
        // the width/height overload.
        VideoBaseProps.VideoResolution videoResolution = Utility.getVideoResolutionByLevel(level);
        updateVideoResolution(videoResolution.width, videoResolution.height);
    }

    @Override
    public BJYRtcEngine.BJYVideoCanvas createVideoCanvas(String uid, boolean isFullScreenMode) {
        // The canvas is created with this adapter's engine type so it builds the matching engine
        // view.
        BJYRtcEngine.BJYVideoCanvas canvas = new BJYRtcEngine.BJYVideoCanvas(mContext, uid, true, mEngineType);

        canvas.addVideoRenderModeChangedListener((obj, renderMode) -> {
            // The local user's canvas updates the shared renderParams, keeping the saved rotation
            // and current mirror; a remote canvas gets fresh parameters each time.
            if (TextUtils.equals(mLocalUserId, obj.getUid())) {
                if (mBRTCEngine != null) {
                    renderParams.rotation = localRotation;//保证旋转和变换顺序
                    // A render mode other than Fill or Fit leaves fillMode as it was in the shared
                    // object.
                    if (renderMode == BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFill) {
                        renderParams.fillMode = BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fill;
                    } else if (renderMode == BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFit) {
                        renderParams.fillMode = BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fit;
                    }
                    mBRTCEngine.setLocalRenderParams(renderParams);
                }
            } else {
                int type = obj.getSessionType();
                // Remote render parameters are addressed by the converted engine id and always
                // target the big stream type.
                String id = Enums.convertUid(obj.getUid(), type);
                if (mBRTCEngine != null) {
                    BRTCDef.BRTCRenderParams renderParams = new BRTCDef.BRTCRenderParams();
                    if (renderMode == BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFill) {
                        renderParams.fillMode = BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fill;
                    } else if (renderMode == BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFit) {
                        renderParams.fillMode = BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fit;
                    }
                    mBRTCEngine.setRemoteRenderParams(id, BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig, renderParams);
                }
            }
        });
        return canvas;
    }

    @Override
    public void dispose() {
        if (mBRTCEngine != null) {
            // When a room was joined, local capture and all remote media are muted before leaving;
            // otherwise exitRoom is called only when the engine is not in pure-WebRTC mode.
            if (mBRTCSdkEventHandler != null && mBRTCSdkEventHandler.getJoinRoomState()) {
                mBRTCEngine.muteLocalVideo(true);
                mBRTCEngine.stopLocalAudio();
                mBRTCEngine.muteAllRemoteVideoStreams(true);
                mBRTCEngine.muteAllRemoteAudio(true);
                mBRTCEngine.exitRoom();
            } else {
                if (!mBRTCEngine.isPureWebrtc()) {
                    mBRTCEngine.exitRoom();
                }
            }
            //自测
            if (mLocalCalculator != null) {
                mLocalCalculator.toggleCheck(false);
                mLocalCalculator.reset();
            }
        }

        // After the engine runs its own shutdown, the observer is dropped, the shared instance
        // destroyed and the handler detached, so later calls fall into the null-engine branches.
        mRtcEventObserver = null;
        BLive.destroySharedInstance();
        mBRTCEngine = null;
        if (mBRTCSdkEventHandler != null) {
            mBRTCSdkEventHandler.setRtcEngineObserver(null);
        }
        mBRTCSdkEventHandler = null;
    }

    @Override
    public int enableDualStreamMode(boolean enable) {
        if (mBRTCEngine != null) {
            // Returns the engine's result, or -1 when there is no engine; the small-stream
            // parameters come from joinRoom or the default object.
            return mBRTCEngine.enableEncSmallVideoStream(enable, smallVideoParam);
        }

        return -1;
    }

    @Override
    public void enableLogReport(boolean enable) {
        super.enableLogReport(enable);
    }

    @Override
    public BJYRtcCommon.VideoMirrorMode getEncVideoMirrorMode() {
        return super.getEncVideoMirrorMode();
    }

    public BJYRtcCommon.BJYEngineType getEngineType() {
        return mEngineType;
    }

    @Override
    public String getSdkVersion() {
        // Reading the version creates the shared engine instance if none exists yet, as a side
        // effect.
        if (mBRTCEngine == null) {
            mBRTCEngine = BLive.sharedInstance(mContext);
        }

        return BLive.getSDKVersion();
    }

    @Override
    public boolean initEngine(Map<String, Object> engParams) {
        // A new event handler is created each time initEngine runs and bound to the shared engine
        // as its listener.
        mBRTCSdkEventHandler = new BRTCSdkEventHandler(this);
        mBRTCEngine = BLive.sharedInstance(mContext);
        Object object1 = engParams.get("support_blive");
        // support_blive true puts the engine out of pure-WebRTC mode, false puts it in; a missing
        // or non-Boolean value leaves the engine's current mode.
        if (object1 instanceof Boolean) {
            mBRTCEngine.setPureWebrtc(!((boolean) object1));
        }

        LogUtil.i(TAG, "BRTC instance: " + mBRTCEngine);
        mBRTCEngine.setListener(mBRTCSdkEventHandler);
        mBRTCEngine.setConsoleEnabled(true);

        mBRTCEngine.setLogLevel(BRTCDef.BRTCLogLevel.BRTCLogLevelDebug);

        mBRTCEngine.setLogDirPath(mContext.getExternalFilesDir(null) + "/bjyLogFile/log/brtc");
        mBRTCEngine.setSystemVolumeType(BRTCDef.BRTCSystemVolumeType.BRTCSystemVolumeTypeVOIP);

        // The bundled JSON is the base; when extra_params is valid JSON its keys are copied in
        // afterwards and override the base. Example: base {"a":1,"b":2} and extra {"b":3} give
        // {"a":1,"b":3}. If extra_params is missing or not valid JSON, the bundled text is sent
        // unchanged.
        String extraParams = getJson(R.raw.brtc_extra_params, mContext);
        if (engParams.get("extra_params") != null) {
            String data = String.valueOf(engParams.get("extra_params"));
            if (isGoodJsonString(data)) {
                JsonObject jsonObject = new JsonObject();
                if (!TextUtils.isEmpty(extraParams)) {
                    JsonObject ljsonObject = jsonParser.parse(extraParams).getAsJsonObject();
                    Set<Map.Entry<String, JsonElement>> entrySetL = ljsonObject.entrySet();
                    for (Map.Entry<String, JsonElement> entry : entrySetL) {
                        jsonObject.add(entry.getKey(), entry.getValue());
                    }
                }
                JsonObject jsonObject1 = jsonParser.parse(data).getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> entrySet = jsonObject1.entrySet();
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    jsonObject.add(entry.getKey(), entry.getValue());
                }

                extraParams = gson.toJson(jsonObject);
            }
        }
        // Skipped when the resource is empty or could not be read, since getJson then yields "" or
        // null.
        if (!TextUtils.isEmpty(extraParams)) mBRTCEngine.callExperimentalAPI(extraParams);

        mToken = String.valueOf(engParams.get("token"));
        mAppId = String.valueOf(engParams.get("appId"));
        // The cast keeps whatever engine type the caller supplied; an absent key leaves it null.
        mEngineType = (BJYRtcCommon.BJYEngineType) engParams.get("engine_type");
        mVideoEncConfig = new BRTCVideoEncConfig();
        com.baijiayun.utils.LogUtil.cleanLogFile();
        // Runs last so the API host is sent after the extra parameters.
        initDomain(mContext);
        return true;
    }

    @Override
    public boolean isAudioAttached() {
        return isAudioAttached;
    }

    @Override
    public boolean isFrontCamera() {
        return mFrontCamera;
    }

    @Override
    public boolean isMusicModeOn() {
        return isMusicModeOn;
    }

    @Override
    public boolean isPublished() {
        return super.isPublished();
    }

    @Override
    public boolean isVideoAttached() {
        return isVideoAttached;
    }

    @Override
    public int joinRoom(Map<String, Object> params) {
        // Returns 0 without entering a room when initEngine has not run or dispose has cleared the
        // engine.
        if (mBRTCEngine == null) return 0;

        mRoomId = String.valueOf(params.get("roomid"));
        mUid = String.valueOf(params.get("uid"));
        mLocalUserId = mUid;
        // The user always enters in the audience role; publishing rights come later through
        // switchRole.
        mBLiveParams = new BLiveDef.BLiveParams(mAppId, mRoomId, mLocalUserId, mToken, BLiveDef.BLiveRoleType.BLiveRoleAudience);

        Map<String, Object> webrtcInfo = (Map<String, Object>) params.get("webrtc_info");
        if (webrtcInfo != null) {
            // webrtc_ext is read only when both nested maps are present.
            Map<String, Object> webrtcExt = (Map<String, Object>) webrtcInfo.get("webrtc_ext");
            if (webrtcExt != null) {
                parseWebrtcExt(webrtcExt);
            }
        }

        Object objSmallStreamRatio = params.get("small_stream_ratio");
        Object objSmallStreamHeight = params.get("small_stream_height");
        // Both values are needed to derive the small-stream size; if no encoder profile matches
        // that size, smallVideoParam keeps its previous value.
        if (objSmallStreamRatio != null && objSmallStreamHeight != null) {
            mSmallStreamRatio = Integer.parseInt(String.valueOf(objSmallStreamRatio));
            mSmallStreamHeight = Integer.parseInt(String.valueOf(objSmallStreamHeight));
            VideoBaseProps.VideoResolution videoResolution = Utility.getSmallVideoResolution(mSmallStreamRatio, mSmallStreamHeight);
            BRTCVideoEncConfig.BRTCVideoProps item =
                    (BRTCVideoEncConfig.BRTCVideoProps) mVideoEncConfig.getVideoProp(videoResolution.width, videoResolution.height);
            if (item != null) {
                smallVideoParam = item.brtcVideoParam;
            }
        }

        if (mBRTCSdkEventHandler != null) mBRTCSdkEventHandler.setLocalUserId(mLocalUserId);

        if (params.containsKey("usernumber")) {
            String number = String.valueOf(params.get("usernumber"));
            LogUtil.d(TAG, "joinRoom. usernumber: " + number);
            if (!TextUtils.isEmpty(number)) {
                // The comment string is "user_number=" followed by the given number and a trailing
                // "0", sent as brtc.app.config before entering the room; the raw number is also
                // attached to the room parameters.
                String userNumber = "user_number=" + number + "0";
                LogUtil.d(TAG, "joinRoom. comments: " + userNumber);

                JsonObject jsonP = new JsonObject();
                jsonP.addProperty("comments", userNumber);

                JsonObject json = new JsonObject();
                json.add("brtc.app.config", jsonP);

                String jsonStr = json.toString();
                mBRTCEngine.callExperimentalAPI(jsonStr);

                BLiveDef.BLiveExtraParams extra = new BLiveDef.BLiveExtraParams();
                extra.setUserNumber(number);
                mBLiveParams.setExtra(extra);
            }
        }

        // Entering is asynchronous; the join result comes back through mBRTCSdkEventHandler, and
        // this method returns 0 once the request has been issued.
        mBRTCEngine.enterRoom(mBLiveParams);

        return 0;
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        if (mBRTCEngine != null) {
            mBRTCEngine.muteAllRemoteAudio(mute);
        }
    }

    @Override
    public void muteAllRemoteVideo(boolean mute) {
        if (mBRTCEngine != null) {
            mBRTCEngine.muteAllRemoteVideoStreams(mute);
        }
    }

    @Override
    public int muteLocalCamera(boolean mute) {
        if (mBRTCEngine == null) return -1;

        // The attached flag is updated before the engine call, so isVideoAttached reflects the
        // request even if the engine rejects it.
        isVideoAttached = !mute;
        mBRTCEngine.muteLocalVideo(mute);

        return 0;
    }

    @Override
    public int muteLocalMic(boolean mute) {
        if (mBRTCEngine == null) return -1;

        isAudioAttached = !mute;
        // Muting stops capture entirely and unmuting restarts capture with the current music-mode
        // quality, in addition to the engine mute flag set below.
        if (mute) {
            mBRTCEngine.stopLocalAudio();
        } else {
            mBRTCEngine.startLocalAudio(isMusicModeOn ? BRTCDef.BRTCAudioQuality.BRTCAudioQualityMusic : BRTCDef.BRTCAudioQuality.BRTCAudioQualityDefault);
        }
        mBRTCEngine.muteLocalAudio(mute);

        return 0;
    }

    @Override
    public void muteRemoteAudio(String uid, boolean mute, int type) {
        if (mBRTCEngine != null) {
            mBRTCEngine.muteRemoteAudio(uid, mute);
        }
    }

    @Override
    public void muteRemoteVideo(String uid, boolean mute, int type) {
        if (mBRTCEngine != null) {
            mBRTCEngine.muteRemoteVideoStream(uid, mute);
        }
    }

    @Override
    public void onDownLoadFreeze() {
        if (mRtcEventObserver != null) {
            // Download freezes are reported as publish freezes with the last flag false; uploads
            // pass true.
            mRtcEventObserver.onPublishFreeze(mEngineType, "BRTCAdapter", false);
        }
    }

    @Override
    public void onRemoteFrameFreeze(String uid) {
        if (mRtcEventObserver != null) {
            mRtcEventObserver.onRtcLag(uid);
        }
    }

    @Override
    public void onRemoteReportFreeze(String uid) {
        if (mRtcEventObserver != null) {
            mRtcEventObserver.onRtcLagV1(uid);
        }
    }

    @Override
    public void onUploadFreeze() {
        if (mRtcEventObserver != null) {
            mRtcEventObserver.onPublishFreeze(mEngineType, "BRTCAdapter", true);
        }
    }

    @Override
    public void pauseScreenCapture() {
        if (mBRTCEngine != null) {
            mBRTCEngine.pauseScreenCapture();
        }
    }

    @Override
    public void phoneStateChanged(boolean inCall) {
        // Returns early only when a handler exists and the room is not joined; with no handler the
        // phone-state handling still runs.
        if ((mBRTCSdkEventHandler != null) && (!mBRTCSdkEventHandler.getJoinRoomState())) return;

        LogUtil.d(TAG, "Phone state:" + inCall);

        if (inCall) {
            // During a call the microphone stops and all remote audio is muted, while the current
            // microphone state is saved.
            mOldStatus = isAudioAttached;
            if (mBRTCEngine != null) {
                stopLocalAudio();
                mBRTCEngine.muteAllRemoteAudio(true);
            }
        } else {
            if (mBRTCEngine != null) {
                // After the call the microphone restarts if it was on before the call or has been
                // turned on since; remote audio is unmuted in either case.
                if (mOldStatus || isAudioAttached) {
                    startLocalAudio();
                } else {
                    stopLocalAudio();
                }
                mBRTCEngine.muteAllRemoteAudio(false);
            }
        }

        // The RTMP engine is paused or restarted for the call regardless of whether the BRTC
        // engine exists.
        BLiveRtmpEngine liveRtmpEngine = BLiveRtmpEngine.getInstance(mContext);
        liveRtmpEngine.stopOrRestartAvStream(inCall, null);
    }

    @Override
    public void play(String stream, BJYRtcEngine.BJYVideoCanvas view, int type) {
        String brtcId = Enums.convertUid(stream, type);

        // The session type is stored on the canvas so the render-mode listener can rebuild the
        // same engine id later.
        view.setSessionType(type);
        if (mBRTCEngine != null) {
            LogUtil.i(TAG, "startRemoteView, id=" + brtcId);
            // The view subscribes to the stream type chosen for the raw uid, so a per-uid override
            // set earlier decides big or small.
            mBRTCEngine.startRemoteView(brtcId, getBRTCStreamType(stream), view.getBRTCCanvas());
        }
    }

    @Override
    public void publish(boolean audioAttached, boolean videoAttached) {
        if (mBRTCEngine != null) {
            if (videoAttached) {
                // The first video publish applies encoder parameters via firstPublishVideo; later
                // ones only unmute, keeping any resolution changed since.
                if (!isStartLocalPreview) {
                    firstPublishVideo();
                } else {
                    mBRTCEngine.muteLocalVideo(false);
                }
            }

            if (audioAttached) {
                startLocalAudio();
            }

            // These flags are set only when an engine exists, so a call before initEngine leaves
            // them unchanged.
            mSelfPublished = true;
            isVideoAttached = videoAttached;
            isAudioAttached = audioAttached;

            //自测
            if (mLocalCalculator == null) {
                // Created once and reused: its thresholds come from the big-stream slots at first
                // publish (defaults 5 fps, 20 video loss, 30 audio loss, window 6), so block
                // configs applied later do not change them.
                mLocalCalculator = new StreamQualityLocalCalculator();
                mLocalCalculator.addStreamQualityEvent(this);
                mLocalCalculator.setConfigurations(mPubFps[0], mVideoLossRate[0], mAudioLossRate[0], mWin[0]);
            }
            mLocalCalculator.toggleCheck(true);
            mLocalCalculator.startCheck(isVideoAttached, isAudioAttached);//端到端丢包

            if (mRtcEventObserver != null) {
                LogUtil.i(TAG, "[callback] onPublishResult, self publish, uid=" + mLocalUserId);
                mRtcEventObserver.onPublishResult(Enums.SessionTypeToInteger(Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER), mLocalUserId);
            }
        }
    }

    public void pushLocalStreamStats(BJYRtcEventObserver.LocalStreamStats localStreamStats) {
        if (mLocalCalculator != null) {
            // Ignored until the first publish creates the calculator.
            mLocalCalculator.addLocalStats(localStreamStats, mEngineType, false);//端到端丢包
        }
    }

    @Override
    public void rePubVideo() {
        if (mBRTCEngine != null) {
            // Local video is muted, then unmuted after 1000 ms on the main handler; the delayed
            // task checks the engine again because dispose may have cleared it in between.
            mBRTCEngine.muteLocalVideo(true);
            mainHandler.postDelayed(() -> {
                if (mBRTCEngine != null) {
                    mBRTCEngine.muteLocalVideo(false);
                }
            }, 1000);
        }
    }

    @Override
    public void resumeScreenCapture() {
        if (mBRTCEngine != null) {
            mBRTCEngine.resumeScreenCapture();
        }
    }

    @Override
    public void setAudioFrameListener(BRTCListener.BRTCAudioFrameListener listener) {
        mBRTCEngine.setAudioFrameListener(listener);
    }

    @Override
    public void setBeautyLevel(float level) {
        if (mBRTCEngine != null && mBRTCEngine.getBeautyManager() != null) {
            mBRTCEngine.getBeautyManager().setBeautyLevel(level);
        }
    }

    @Override
    public boolean setBlockConfig(List<Map<String, Object>> blockConfig) {
        // Items are applied in order, so a later item for the same stream level overwrites an
        // earlier one, and mWebrtcType and mStreamType end with the values of the last item that
        // parsed.
        for (int i = 0; i < blockConfig.size(); i++) {
            Map<String, Object> item = blockConfig.get(i);          //数组中的item是map
            try {
                // Values go through Double.parseDouble then an int cast, so "20" and "20.0" both
                // give 20 and "20.9" gives 20; a missing key becomes the text "null" and throws
                // NumberFormatException.
                mWebrtcType = (int) Double.parseDouble(String.valueOf(item.get("webrtcType")));
                mStreamType = (int) Double.parseDouble(String.valueOf(item.get("streamType")));//streamType:1大流，2小流, 0webrtc
                // Only items with webrtcType 2 change the thresholds; streamType 1 writes index 0
                // and 2 writes index 1.
                if (mWebrtcType == 2) {
                    if (mStreamType == 1) {
                        //大流的丢包率配置
                        mVideoLossRate[0] = (int) Double.parseDouble(String.valueOf(item.get("videoLossRate")));
                        mAudioLossRate[0] = (int) Double.parseDouble(String.valueOf(item.get("audioLossRate")));
                        mPubFps[0] = (int) Double.parseDouble(String.valueOf(item.get("pubFps")));
                        mSubFps[0] = (int) Double.parseDouble(String.valueOf(item.get("subFps")));
                        mWin[0] = (int) Double.parseDouble(String.valueOf(item.get("win")));
                    } else if (mStreamType == 2) {
                        //小流的丢包率配置
                        mVideoLossRate[1] = (int) Double.parseDouble(String.valueOf(item.get("videoLossRate")));
                        mAudioLossRate[1] = (int) Double.parseDouble(String.valueOf(item.get("audioLossRate")));
                        mPubFps[1] = (int) Double.parseDouble(String.valueOf(item.get("pubFps")));
                        mSubFps[1] = (int) Double.parseDouble(String.valueOf(item.get("subFps")));
                        mWin[1] = (int) Double.parseDouble(String.valueOf(item.get("win")));
                    }
                }
            } catch (NumberFormatException e) {
                // On a parse failure the current item stops at the failing key, fields already
                // written keep their new values, and mStreamType becomes 0.
                mStreamType = 0;
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        if (mBRTCEngine != null) {
            mBRTCEngine.setDefaultStreamRecvMode(autoRecvAudio, autoRecvVideo);
        }
    }

    @Override
    public void setEncVideoMirrorMode(BJYRtcCommon.VideoMirrorMode videoEncMirrorMode) {
        // Nothing is sent when the mode is unchanged or the config, selected profile or engine is
        // missing; the stored mode changes only after those checks pass, so a rejected call can be
        // repeated later.
        if (videoEncMirrorMode != mVideoEncMirrorMode && mVideoEncConfig != null) {
            BRTCVideoEncConfig.BRTCVideoProps selectedRtcVideoProp = (BRTCVideoEncConfig.BRTCVideoProps) mVideoEncConfig.getSelectedVideoProp();

            if (selectedRtcVideoProp == null || mBRTCEngine == null) return;

            mVideoEncMirrorMode = videoEncMirrorMode;

            // Encoded mirror is sent as a number: none 0, horizontal 1, vertical 2, both 3.
            int mirror = 0;
            if (videoEncMirrorMode == BJYRtcCommon.VideoMirrorMode.HORIZONTAL_MIRROR) {
                mirror = 1;
            } else if (videoEncMirrorMode == BJYRtcCommon.VideoMirrorMode.VERTICAL_MIRROR) {
                mirror = 2;
            } else if (videoEncMirrorMode == BJYRtcCommon.VideoMirrorMode.HORIZONTAL_VERTICAL_MIRROR) {
                mirror = 3;
            }

            String info = "{\"brtc.video.params\":{\"enc_mirror\":" + mirror + "}}";
            mBRTCEngine.callExperimentalAPI(info);
        }
    }

    @Override
    public void setEncVideoMirrorModeLandScape(boolean isMirror) {
        // Sets a static flag on the TRTC core class, so it affects every core instance in the
        // process.
        TRTCCore.isLandScape = isMirror;
    }

    @Override
    public void setLocalVideoMirror(BJYRtcCommon.VideoMirrorMode videoMirrorMode) {
        if (mBRTCEngine == null) return;

        // Rotation and mirror are reset first: horizontal enables mirroring, vertical combines a
        // 180-degree rotation with mirroring, and both rotates 180 without mirroring.
        renderParams.rotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_0;
        renderParams.mirrorType = BRTCDef.BRTCVideoMirrorType.BRTCVideoMirrorTypeDisable;

        if (videoMirrorMode == BJYRtcCommon.VideoMirrorMode.HORIZONTAL_MIRROR) {
            renderParams.mirrorType = BRTCDef.BRTCVideoMirrorType.BRTCVideoMirrorTypeEnable;
        } else if (videoMirrorMode == BJYRtcCommon.VideoMirrorMode.VERTICAL_MIRROR) {
            renderParams.rotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_180;
            renderParams.mirrorType = BRTCDef.BRTCVideoMirrorType.BRTCVideoMirrorTypeEnable;
        } else if (videoMirrorMode == BJYRtcCommon.VideoMirrorMode.HORIZONTAL_VERTICAL_MIRROR) {
            renderParams.rotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_180;
        }

        mBRTCEngine.setLocalRenderParams(renderParams);
    }

    //用于预览时手动旋转，不改变编码数据
    @Override
    public void setLocalViewRotation(BJYRtcCommon.VideoRotation videoRotation) {
        if (mBRTCEngine == null) return;

        // Only rotation is reset; mirrorType and fillMode stay as earlier calls left them in the
        // shared renderParams.
        renderParams.rotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_0;

        if (videoRotation == BJYRtcCommon.VideoRotation.Rotation_90) {
            renderParams.rotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_90;
        } else if (videoRotation == BJYRtcCommon.VideoRotation.Rotation_180) {
            renderParams.rotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_180;
        } else if (videoRotation == BJYRtcCommon.VideoRotation.Rotation_270) {
            renderParams.rotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_270;
        }

        localRotation = renderParams.rotation;//保存本地旋转角度，切换渲染模式时复用
        mBRTCEngine.setLocalRenderParams(renderParams);
    }

    @Override
    public void setPublished(boolean published) {
        super.setPublished(published);
    }

    @Override
    public int setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType streamType) {
        // Stored for getStreamType, which uses it for any uid without a per-uid override.
        this.defaultVideoStreamType = streamType;
        return super.setRemoteDefaultVideoStreamType(streamType);
    }

    @Override
    public int setRemoteVideoStreamType(String uid, int sessionType, BJYRtcCommon.DualStreamType streamType) {
        String streamId = uid;
        // The override is recorded even when the engine is absent, so a later play or subscribe
        // still uses it; the engine call uses the converted id, and the method returns -1 in both
        // cases.
        this.streamTypeMap.put(streamId, streamType);

        if (mBRTCEngine != null) {
            BRTCDef.BRTCVideoStreamType rtcStreamType = BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSmall;
            if (streamType == BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH) {
                rtcStreamType = BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig;
            }
            mBRTCEngine.setRemoteVideoStreamType(Enums.convertUid(uid, sessionType), rtcStreamType);
        }

        return -1;
    }

    @Override
    public void setRtcEngineObserver(BJYRtcEventObserver rtcEventObserver) {
        // Stored here for adapter callbacks and forwarded to the SDK event handler when one
        // exists; if initEngine runs later, the new handler does not receive it from this call.
        mRtcEventObserver = rtcEventObserver;

        if (mBRTCSdkEventHandler != null) {
            mBRTCSdkEventHandler.setRtcEngineObserver(mRtcEventObserver);
        }

    }

    @Override
    public void setVideoEncoderRotation(BJYRtcCommon.VideoRotation videoRotation) {
        if (mBRTCEngine == null) return;

        // Unlike setLocalViewRotation, this rotates the encoded video, so remote viewers see the
        // change.
        BRTCDef.BRTCVideoRotation rotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_0;//default
        if (videoRotation == BJYRtcCommon.VideoRotation.Rotation_90) {
            rotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_90;
        } else if (videoRotation == BJYRtcCommon.VideoRotation.Rotation_180) {
            rotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_180;
        } else if (videoRotation == BJYRtcCommon.VideoRotation.Rotation_270) {
            rotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_270;
        }

        mBRTCEngine.setVideoEncoderRotation(rotation);
    }

    @Override
    public void setVideoResolutionMode(BJYRtcCommon.VideoResolutionMode mode) {
        // Any mode other than landscape, including null, selects portrait.
        if (mode == BJYRtcCommon.VideoResolutionMode.VIDEO_MODE_LANDSCAPE) {
            resolutionMode = BRTCDef.BRTCVideoResolutionMode.BRTCVideoResolutionModeLandscape;
        } else {
            resolutionMode = BRTCDef.BRTCVideoResolutionMode.BRTCVideoResolutionModePortrait;
        }
    }

    @Override
    public void setWhitenessLevel(float level) {
        if (mBRTCEngine != null && mBRTCEngine.getBeautyManager() != null) {
            mBRTCEngine.getBeautyManager().setWhitenessLevel(level);
        }
    }

    @Override
    public void startPreview(boolean isFrontCam, BJYRtcEngine.BJYVideoCanvas view) {
        if (mBRTCEngine != null) {
            // The front-camera flag is recorded only when preview actually starts, so switchCamera
            // toggles from the camera last used.
            mFrontCamera = isFrontCam;
            mBRTCEngine.startLocalPreview(isFrontCam, view.getBRTCCanvas());
        }
    }

    @Override
    public void startScreenCapture(int screenCode, int resolution, View floatView) {
        if (mBRTCEngine != null) {
            // The level is converted to a size and matched against encoder profiles; without a
            // match no capture is started.
            VideoBaseProps.VideoResolution videoResolution = Utility.getVideoResolutionByLevel(resolution);
            BRTCVideoEncConfig.BRTCVideoProps videoProp = (BRTCVideoEncConfig.BRTCVideoProps) mVideoEncConfig.getVideoProp(videoResolution.width, videoResolution.height);

            if (videoProp != null) {
                BRTCDef.BRTCVideoEncParam videoEncParam = videoProp.brtcVideoParam;
                BRTCDef.BRTCScreenShareParams screenShareParams = new BRTCDef.BRTCScreenShareParams();
                screenShareParams.floatingView = floatView;

                mBRTCEngine.startScreenCapture(screenCode, null, videoEncParam, screenShareParams);
            }
        }
    }

    @Override
    public void stopPreview() {
        if (mBRTCEngine != null) {
            mBRTCEngine.stopLocalPreview();
        }
    }

    @Override
    public void stopScreenCapture() {
        if (mBRTCEngine != null) {
            mBRTCEngine.stopScreenCapture();
        }
    }

    @Override
    public void subscribe(String stream, boolean audioAttached, boolean videoAttached, int type) {
        if (mBRTCEngine != null) {
            // The raw stream id is converted for engine calls, while the stream-type lookup and
            // the observer callback use the raw id.
            String id = Enums.convertUid(stream, type);

            LogUtil.d(TAG, "subscribe uid: " + stream + " type: " + type + " brtcId: " + id);

            // Video and audio mute flags are the inverse of the attached flags, and the stream
            // type is set before audio is handled.
            mBRTCEngine.muteRemoteVideoStream(id, !videoAttached);
            mBRTCEngine.setRemoteVideoStreamType(id, getBRTCStreamType(stream));
            mBRTCEngine.muteRemoteAudio(id, !audioAttached);

            if (mRtcEventObserver != null) {
                // Success is reported at once with a null third argument, without waiting for the
                // engine.
                mRtcEventObserver.onSubscribeResult(type, stream, null);
            }
        }
    }

    @Override
    public int switchCamera() {
        if (mBRTCEngine != null) {
            // The flag is flipped first and the new value is passed to the engine; 0 is returned
            // even when there is no engine.
            mFrontCamera = !mFrontCamera;
            mBRTCEngine.getDeviceManager().switchCamera(mFrontCamera);
        }

        return 0;
    }

    @Override
    public void switchRole(BLiveDef.BLiveRoleType role) {
        if (mBRTCEngine != null) {
            mBRTCEngine.switchRole(role);
        }
    }

    @Override
    public void unmuteRemoteVideo(String uid, BJYRtcEngine.BJYVideoCanvas view, int type) {
        if (mBRTCEngine != null) {
            // The uid is passed to the engine as given, without Enums.convertUid.
            mBRTCEngine.muteRemoteVideoStream(uid, false);
        }
    }

    @Override
    public void unpublish() {
        if (mBRTCEngine != null) {
            // Video is muted and preview stopped before audio is muted and capture stopped; the
            // flags below are cleared even when there is no engine.
            mBRTCEngine.muteLocalVideo(true);
            mBRTCEngine.stopLocalPreview();
            mBRTCEngine.muteLocalAudio(true);
            mBRTCEngine.stopLocalAudio();
        }
        mSelfPublished = false;
        isVideoAttached = false;
        isAudioAttached = false;

        //自测
        if (mLocalCalculator != null) {
            mLocalCalculator.toggleCheck(false);
            mLocalCalculator.reset();
        }

        if (mRtcEventObserver != null) {
            LogUtil.i(TAG, "[callback] onUnpublishResult, uid=" + mLocalUserId);
            mRtcEventObserver.onUnpublishResult(Enums.SessionTypeToInteger(Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER), mLocalUserId);
        }
    }

    @Override
    public void unsubscribe(String uid, int type) {
        // The two-argument form always notifies the observer.
        unsubscribe(uid, type, true);
    }

    @Override
    public void unsubscribe(String id, int type, boolean needCallback) {
        if (mBRTCEngine != null) {
            // Audio is muted and the view stopped with the stream type that getBRTCStreamType
            // currently gives for the raw id, the same lookup play used.
            String brtcId = Enums.convertUid(id, type);

            mBRTCEngine.muteRemoteAudio(brtcId, true);
            mBRTCEngine.stopRemoteView(brtcId, getBRTCStreamType(id));

            if (mRtcEventObserver != null && needCallback) {
                LogUtil.d(TAG, "[callback] onUnsubscribeResult, uid=" + id + ", type=" + type);
                mRtcEventObserver.onUnsubscribeResult(type, id);
            }
        }
    }

    /**
     * 切换分辨率，降码率
     */
    @Override
    public void changeVideoResolutionByLevel(int videoWidth, int videoHeight) {
        // Shares the selection path of the level-based overload, which first converts a level into
        // this width and height.
        updateVideoResolution(videoWidth, videoHeight);
    }

    @Override
    public void startPreview(BJYRtcEngine.BJYVideoCanvas view) {
        // Defaults to the front camera.
        startPreview(true, view);
    }

    @Override
    public int enableSpeakerphone(boolean enableSpeaker) {
        // Returns 0 without any engine call.
        return 0;
    }

    /**
     * The three-argument publish makes no engine call and changes no state.
     */
    @Override
    public void publish(boolean audioAttached, boolean videoAttached, boolean isPublishFileOnly) {
    }

    @Override
    public String getMediaServers() {
        // No media server list is provided through this adapter; null is returned.
        return null;
    }

    @Override
    public boolean switchMediaServer(String id) {
        return false;
    }

    @Override
    public boolean getRemoteStreamStatus(String id, int type) {
        // Always reports false without querying the engine.
        return false;
    }

    @Override
    public boolean isH264VideoCodecSupported() {
        return false;
    }

    /**
     * Lag detection settings are accepted but not applied.
     */
    @Override
    public void setRtcLagConfigs(int enableVideoDetection, int stuckCheckInterval, int delayCheckInterval, int minSubDuration) {

    }

    /**
     * Makes no engine call and writes no file.
     */
    @Override
    public void saveScreenshot(String path, int uid) throws IOException {
    }
}
