/*
 * Adapts the engine-neutral calls inherited from BaseAdapter onto one shared TRTCCloud instance.
 * initEngine creates the cloud and a live player and reads the app id and signature. joinRoom
 * enters as an audience member, and publish switches to anchor and starts local audio. Remote
 * calls use an id that Enums.convertUid builds from a uid and a session type, and that id also
 * keys the quality-calculator map and the stream-type map. Calculators take stats through
 * pushLoaclStreamStats and pushRemoteStreamStats and report freezes back through the
 * StreamQualityEvent callbacks, which go on to the listener. initEngine must run before joinRoom,
 * and dispose destroys the shared instance.
 */
package com.baijiayun.bjyrtcengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.EventHandler.TcEngineEventListenerImpl;
import com.baijiayun.bjyrtcengine.Tools.StreamQualityCalculatorBase;
import com.baijiayun.bjyrtcengine.Tools.StreamQualityLocalCalculator;
import com.baijiayun.bjyrtcengine.Tools.StreamQualityRemoteCalculator;
import com.baijiayun.bjyrtcengine.Tools.Utility;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.bjyrtcsdk.VideoBaseProps;
import com.baijiayun.blive.context.BLiveDef;
import com.baijiayun.blive.player.BLiveRtmpEngine;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brtc.sdk.BRTCListener;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps publish, attach, mute and camera state in fields, so later calls such as phone
 * interruptions, stopping screen capture and freeze checks can restore or consult what was set
 * earlier.
 */
public class TcAdapter extends BaseAdapter implements StreamQualityCalculatorBase.StreamQualityEvent {
    private static final String TAG = "TcAdapter";
    /**
     * Null until initEngine succeeds and again after dispose; most methods check it and do nothing
     * (or return -1) while it is null.
     */
    private TRTCCloud mTcEngine = null;
    private TcEngineEventListenerImpl mTCCloudListener;
    /**
     * Stays -1 until initEngine parses the appId, and joinRoom passes whatever value it holds to
     * TRTCParams.
     */
    private int mAppID = -1;
    private String mUserSig;
    private boolean mFrontCamera = true;
    private boolean isPublishingVideo = false;
    private boolean isPublishingAudio = false;
    /**
     * Holds whether the mic was attached when a call arrived, not whether a call is in progress;
     * phoneStateChanged uses it to decide whether to unmute afterwards.
     */
    private boolean isPhoneCallIn = false;
    private boolean isMusicModeOn  = false;
    private BJYRtcEventObserver rtcEventObserver;
    /**
     * Converted ids that already have a remote calculator, so a repeated subscribe does not create
     * a second one; entries are removed only by dispose.
     */
    private List<String> mRemoteStreamUids = new ArrayList<>();
    /**
     * Keyed by the converted id, so pushRemoteStreamStats, updateRemoteStreamDimension and
     * EnableCheckFreezed must be given that id rather than the raw uid.
     */
    private ConcurrentHashMap<String, StreamQualityCalculatorBase> mRemoteCalculator = new ConcurrentHashMap<>();
    private StreamQualityCalculatorBase mLocalCalculator;
    /**
     * Scratch values written by setBlockConfig while it walks its entries.
     */
    private int mStreamType = 0;
    private int mWebrtcType = 1;
    /**
     * In each pair, index 0 holds block-config settings for streamType 1 and index 1 those for
     * streamType 2; subscribe picks index 1 only for session type 2, and publish always uses index
     * 0.
     */
    private int[] mVideoLossRate = {20, 20};
    private int[] mAudioLossRate = {30, 30};
    private int[] mPubFps = {5, 5};
    private int[] mSubFps = {5, 5};
    private int[] mWin = {6, 6};
    /**
     * One flag pair for all remote users: each per-user mute call overwrites it, and
     * EnableCheckFreezed uses the latest value when it restarts a check.
     */
    private boolean mMuteVideo = false;
    private boolean mMuteAudio = false;
    private TXCloudVideoView localView;
    /**
     * Zero means no override; any other value replaces the bitrate of each encoder profile applied
     * in joinRoom or updateVideoResolution.
     */
    private int mForcedVideoSendBps = 0;
    private static final String mScreenShotPath = "/TXSnapshot";
    /**
     * The last camera encoder parameters sent to the SDK; stopScreenCapture re-applies them after
     * screen sharing has used its own.
     */
    private TRTCCloudDef.TRTCVideoEncParam encParam;
    /**
     * Parameters for the small stream used by enableDualStreamMode; joinRoom replaces them when
     * small-stream ratio and height are given and a profile matches.
     */
    private TRTCCloudDef.TRTCVideoEncParam smallVideoParam = new TRTCCloudDef.TRTCVideoEncParam();
    private TXLivePlayer mTXLivePlayer;
    private BJYRtcCommon.DualStreamType defaultDualStreamType = BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH;
    /**
     * Read only by setEncVideoMirrorMode to pick encoder rotations, so it must be set before that
     * call.
     */
    private boolean isLandScape = true;//default true

    /**
     * Shared by the local render-mode listener and setLocalVideoMirror; each sends the whole
     * object, so a fill mode set by one survives calls to the other.
     */
    private TRTCCloudDef.TRTCRenderParams renderParams = new TRTCCloudDef.TRTCRenderParams();
    /**
     * Per converted id overrides of defaultDualStreamType; getTRTCStreamType falls back to the
     * default for ids not present.
     */
    private Map<String, BJYRtcCommon.DualStreamType> streamTypeMap = new HashMap<>();

    public TcAdapter(Context context){
        super(context);
        adapterName = "TRTCAdapter";
        mTCCloudListener = new TcEngineEventListenerImpl(this);
    }

    /**
     * Only the fill mode maps to TRTC fill; every other value, including null, maps to fit.
     */
    private int bjyRenderModeToTencentMode(BJYRtcCommon.BJYRtcRenderMode bjyRtcRenderMode) {
        if (bjyRtcRenderMode == BJYRtcCommon.BJYRtcRenderMode.BJYRtcRenderModeFill) {
            return TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
        }
        return TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT;
    }

    /**
     * For example, with the default HIGH and an entry of LOW for this id, the result is the small
     * stream; with no entry it is the big stream.
     */
    private int getTRTCStreamType(String uid) {
        BJYRtcCommon.DualStreamType type = defaultDualStreamType;
        if (streamTypeMap.containsKey(uid)) {
            type = streamTypeMap.get(uid);
        }
        return type == BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH ?
                TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL;
    }

    private int gettingRenderModeThroughType(int videoType, BJYRtcEngine.BJYVideoCanvas bjyVideoCanvas) {
        // session types 2 and 3 are always fitted, type 1 always filled
        if (videoType == 2 || videoType == 3)
            return TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT;
        else if (videoType == 1)
            return TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
        else {
            // Other session types follow the canvas, and a canvas without a mode falls back to
            // fill, unlike bjyRenderModeToTencentMode, which gives fit for unknown modes.
            BJYRtcCommon.BJYRtcRenderMode mode = bjyVideoCanvas.getRenderMode();
            return mode != null ? bjyRenderModeToTencentMode(mode) : TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
        }
    }

    private void setLogPath() {
        //设置log文件路径
        String path;
        // Prefers the app's external files directory and falls back to the external storage root
        // when that directory is null or does not exist.
        File logDir = mContext.getExternalFilesDir(null);
        if (logDir != null && logDir.exists()) {
            path = logDir.getPath();
        }else {
            path = Environment.getExternalStorageDirectory().getPath();
        }
        File file = new File(path + "/bjyLogFile");
        if (!file.exists()) {
            // 文件夹不存在，创建文件夹
            if (!file.mkdir()) {
                LogUtil.d(TAG, "Log File can not create, save local log in  /app私有目录/files/log/tencent/liteav/");
                return;
            }
        }
        TRTCCloud.setLogDirPath(path + "/bjyLogFile");
    }

    private void updateVideoResolution(int width, int height) {
        if (mVideoEncConfig == null) {
            return;
        }
        // A false result means no profile was selected, and the encoder is left unchanged.
        if (!mVideoEncConfig.selectVideoByResolution(width, height)) {
            return;
        }
        TcVideoEncConfig.TcVideoProps videoProp = (TcVideoEncConfig.TcVideoProps) mVideoEncConfig.getSelectedVideoProp();
        if (videoProp != null && mTcEngine != null) {
            LogUtil.i(TAG, "updateVideoResolution to [" + videoProp.encParam.videoResolution + ", "
                    + videoProp.encParam.videoBitrate + "kbps, fps:" + videoProp.encParam.videoFps + "]");
            if (mForcedVideoSendBps != 0) {
                LogUtil.d(TAG, "##### use forced video send bps: " + mForcedVideoSendBps);
                // The forced bitrate is written into the selected profile's encParam object, and
                // encParam below refers to that same object.
                videoProp.encParam.videoBitrate = mForcedVideoSendBps;
            }
            encParam = videoProp.encParam;
            // The resolution mode comes from the static value set by setVideoResolutionMode, so
            // that call only takes effect at the next encoder update.
            encParam.videoResolutionMode = TcVideoEncConfig.mode;
            mTcEngine.setVideoEncoderParam(encParam);
        }
    }

    @Override
    public boolean initEngine(Map<String, Object> joinInfo){
        LogUtil.d(TAG, "init TcAdapter.");

        Object appid = joinInfo.get("appId");
        // Without an appId the method fails before any SDK object is created.
        if(appid == null){
            LogUtil.e(TAG, "Not set AppId, cannot init RtcEngine");
            return false;
        }


        // DemoUI decides how appId is read: as an Integer when true, otherwise as a Double; a
        // value of the other type throws ClassCastException, which the catch below turns into
        // false.
        boolean isUIKit = joinInfo.get("DemoUI") != null && (boolean)joinInfo.get("DemoUI");
        try {
            setLogPath();
            mVideoEncConfig = new TcVideoEncConfig();
            // sharedInstance yields one cloud per process; dispose destroys it, so a new
            // initEngine is needed before the adapter is used again.
            mTcEngine = TRTCCloud.sharedInstance(mContext);
            mTcEngine.setListener(mTCCloudListener);

            mTXLivePlayer = new TXLivePlayer(mContext);
            TXLivePlayConfig mTXPlayConfig = new TXLivePlayConfig();
            mTXPlayConfig.setEnableMessage(true);
            mTXLivePlayer.setConfig(mTXPlayConfig);

            mTCCloudListener.setTcAdapter(this);
            if (isUIKit) {
                mAppID = (int)appid;
            }else {
                mAppID = ((Double)joinInfo.get("appId")).intValue();
            }
            mUserSig = (String)joinInfo.get("token");
            LogUtil.d(TAG, "AppID id [" + mAppID + "]." + "initEngine done.");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int joinRoom(Map<String, Object> joinInfo) {
        LogUtil.d(TAG, "Begine to join room");
        // The uid is cast directly, so joinInfo must hold it as a String; it becomes the local id
        // used for publish results and screenshot names.
        mLocalUserId = (String)joinInfo.get("uid");
        // String.valueOf accepts a numeric or string room id; a missing key yields the text
        // "null".
        String strRoomId = String.valueOf(joinInfo.get("roomid"));
        JSONObject roomIdJson = new JSONObject();
        try {
            // The room id travels inside a JSON string under strGroupId, while the numeric room
            // argument of TRTCParams is -1.
            roomIdJson.put("strGroupId", strRoomId);
            Map<String, Object> webRtcInfo = (Map<String, Object>) joinInfo.get("webrtc_info");
            if (webRtcInfo!=null){
                Map<String, Object> webRtcExt = (Map<String, Object>)webRtcInfo.get("webrtc_ext");
                if (webRtcExt!=null){
                    parseWebrtcExt(webRtcExt);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Both keys must be present; they are parsed from their string form, so 2 or "2" work,
        // while 2.0 throws NumberFormatException, which is not caught here.
        Object smallStreamRatioJson = joinInfo.get("small_stream_ratio");
        Object samllStreamHeightJson = joinInfo.get("small_stream_height");
        if (smallStreamRatioJson != null && samllStreamHeightJson != null) {
            mSmallStreamRatio = Integer.parseInt(String.valueOf(smallStreamRatioJson));
            mSmallStreamHeight = Integer.parseInt(String.valueOf(samllStreamHeightJson));
            VideoBaseProps.VideoResolution resolution = Utility.getSmallVideoResolution(mSmallStreamRatio, mSmallStreamHeight);
            // mVideoEncConfig is dereferenced without a check, so initEngine must have run; when
            // no profile matches, smallVideoParam keeps its earlier value.
            TcVideoEncConfig.TcVideoProps videoProp = (TcVideoEncConfig.TcVideoProps) mVideoEncConfig.getVideoProp(resolution.width, resolution.height);
            if (videoProp != null)
                smallVideoParam = videoProp.encParam;
        }


        TRTCCloudDef.TRTCParams trcParams = new TRTCCloudDef.TRTCParams(mAppID, mLocalUserId, mUserSig, -1, "", roomIdJson.toString());
        // Joining as audience means nothing is sent until publish switches the role to anchor.
        trcParams.role = TRTCCloudDef.TRTCRoleAudience;
        mTCCloudListener.setLocalUserId(mLocalUserId);

        if(mVideoEncConfig != null){
            Object object = joinInfo.get("video_send_bps");
            if (object != null) {
                // The forced bitrate is kept in a field and also applies to later
                // updateVideoResolution calls.
                mForcedVideoSendBps = Integer.parseInt(String.valueOf(joinInfo.get("video_send_bps")));
            }
            TcVideoEncConfig.TcVideoProps videoProp = (TcVideoEncConfig.TcVideoProps)mVideoEncConfig.getSelectedVideoProp();
            if(videoProp != null){
                if (mForcedVideoSendBps != 0) {
                    LogUtil.d(TAG, "##### use forced video send bps: " + mForcedVideoSendBps);
                    videoProp.encParam.videoBitrate = mForcedVideoSendBps;
                }
                encParam = videoProp.encParam;
                encParam.videoResolutionMode = TcVideoEncConfig.mode;
                mTcEngine.setVideoEncoderParam(encParam);
            }
        }
        if(mTcEngine != null){
            // The return value is always 0; the outcome of entering the room arrives later through
            // the listener.
            mTcEngine.enterRoom(trcParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
            LogUtil.d(TAG, "Enter room done, mLocalUser id is " + mLocalUserId + ", roomId is " + strRoomId);
        }

        return 0;
    }
    @Override
    public void publish(boolean publishAudio, boolean publishVideo) {
        LogUtil.d(TAG, "Begine to publish");
        mSelfPublished = true;
        // The local calculator is created once and reused, and it reads the index-0 limits only at
        // creation, so setBlockConfig after the first publish does not change it.
        if(mLocalCalculator == null) {
            mLocalCalculator = new StreamQualityLocalCalculator();
            mLocalCalculator.setConfigurations(mPubFps[0], mVideoLossRate[0], mAudioLossRate[0],  mWin[0]);
            mLocalCalculator.addStreamQualityEvent(this);
        }
        mLocalCalculator.toggleCheck(true);
        mLocalCalculator.startCheck(publishAudio, publishVideo);
        if(mTcEngine != null){
            mTcEngine.switchRole(TRTCCloudDef.TRTCRoleAnchor);
            // Music quality is used only if changeMusicMode(true) was called before this publish.
            int scenario = isMusicModeOn? TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC:TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT;
            mTcEngine.startLocalAudio(scenario);
            // Mute flags are the inverse of the publish flags, so publishing with video off still
            // switches to anchor but keeps the camera stream muted.
            mTcEngine.muteLocalVideo(!publishVideo);
            mTcEngine.muteLocalAudio(!publishAudio);
        }
        isAudioAttached = publishAudio;
        isPublishingVideo = publishVideo;
        if(mTCCloudListener != null){
            // The publish result is reported right after these calls, not from an SDK callback,
            // and always for the camera master session type.
            mTCCloudListener.onPublishResult(Enums.SessionTypeToInteger(Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER), mLocalUserId);
        }
    }

    @Override
    public void unpublish() {
        LogUtil.d(TAG, "unpublish called !");
        if(mLocalCalculator != null) {
            // The calculator is stopped and reset but kept, so the next publish reuses it.
            mLocalCalculator.toggleCheck(false);
            mLocalCalculator.reset();
        }
        if (mTcEngine != null) {
            // Video is muted and audio stopped, but the role is not switched back to audience.
            mTcEngine.muteLocalVideo(true);
            mTcEngine.stopLocalAudio();
        }
        mSelfPublished = false;
        isPublishingVideo = false;
        isAudioAttached = false;
        if(mTCCloudListener != null){
            mTCCloudListener.onUnpublishResult(Enums.SessionTypeToInteger(Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER), mLocalUserId);
        }
    }

    @Override
    public void subscribe(String uid, boolean withAudio, boolean withVideo, int vType) {
        String tcUid = Enums.convertUid(uid, vType);
        LogUtil.d(TAG, "[remote stream] subscribe " + " subscribe Begine to subscribe, call remote VideoAvailable." + "The Uid :[" + uid + "] type： " + vType + " tencentId：" + tcUid);
        int mPubFpsParam = 0, mVideoLoss = 0, mAudioLoss = 0, mWinParam = 0;
        // Session type 2 uses the index-1 limits; every other type uses index 0.
        if (vType == 2) {
            mPubFpsParam = mSubFps[1];
            mVideoLoss = mVideoLossRate[1];
            mAudioLoss = mAudioLossRate[1];
            mWinParam = mWin[1];
        }else {
            mPubFpsParam = mSubFps[0];
            mVideoLoss = mVideoLossRate[0];
            mAudioLoss = mAudioLossRate[0];
            mWinParam = mWin[0];
        }
        // The calculator is keyed by the converted id but constructed with the raw uid, and it is
        // created only on the first subscribe of that id.
        if (!mRemoteStreamUids.contains(tcUid)) {
            StreamQualityCalculatorBase temp;
                temp = new StreamQualityRemoteCalculator(uid);

            temp.setConfigurations(mPubFpsParam, mVideoLoss, mAudioLoss,  mWinParam);
            temp.addStreamQualityEvent(this);
            mRemoteCalculator.put(tcUid, temp);
            mRemoteStreamUids.add(tcUid);
            LogUtil.d(TAG, "[remote stream] subscribe uid add:"+uid);
        }
        if(mTcEngine != null){
            // Audio and video are muted per stream as the inverse of the requested flags, so
            // subscribing with withVideo false keeps video blocked.
            mTcEngine.muteRemoteAudio(tcUid, !withAudio);
            mTcEngine.muteRemoteVideoStream(tcUid, !withVideo);

        }
        if(mTCCloudListener != null){
            // The subscribed result is reported immediately with the raw uid and session type.
            mTCCloudListener.onSubscribedResult(vType, uid);
        }
    }

    @Override
    public void unsubscribe(String uid, int vType) {
        unsubscribe(uid, vType, true);
    }

    @Override
    public void unsubscribe(String uid, int vType, boolean needNotify) {
        LogUtil.d(TAG, "[remote stream] Unsubscribe remote stream : uid is [" + uid + "] sessionType is [" + vType + "]");
        String tcUid = Enums.convertUid(uid, vType);
        if (mTcEngine != null) {
            mTcEngine.muteRemoteAudio(tcUid, true);
            // The stopped stream type comes from streamTypeMap or the default, matching what play
            // started; the calculator and uid list entry stay in place.
            mTcEngine.stopRemoteView(tcUid, getTRTCStreamType(tcUid));
            // The notification is sent only when needNotify is true and the engine exists.
            if (needNotify) {
                mTCCloudListener.unsubscribed(vType, uid);
            }
        }  
    }

    @Override
    public void saveScreenshot(final String uid, int i) throws IOException {
        String tcUid = Enums.convertUid(uid, i);
        // The session type i is passed unchanged as the snapshot stream type, and the bitmap
        // arrives in the callback below.
        mTcEngine.snapshotVideo(tcUid, i, new TRTCCloudListener.TRTCSnapshotListener() {
            @Override
            public void onSnapshotComplete(Bitmap bitmap) {
                // The file is named with the local user id followed by the current time in
                // milliseconds and a .png suffix, inside TXSnapshot under the app's external files
                // directory.
                String path = mContext.getExternalFilesDir(null).getAbsolutePath() + mScreenShotPath + "/" + mLocalUserId + System.currentTimeMillis() + ".png";
                File dir = new File(mContext.getExternalFilesDir(null).getAbsolutePath() + mScreenShotPath);
                if (!dir.exists()) {
                    // Only one directory level is created, and its result is not checked; a
                    // failure shows up as FileNotFoundException below.
                    dir.mkdir();
                }
                File file = new File(path);
                FileOutputStream fos = null;
                boolean saved = false;
                try {
                    fos = new FileOutputStream(file);
                    boolean compressed = false;
                    if (bitmap != null) {
                        compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    }
                    fos.flush();
                    fos.close();
                    // The stream is closed here and set to null so the finally block does not
                    // close it a second time.
                    fos = null;
                    // Only a successful compress counts; a null bitmap still leaves an empty file,
                    // but no callback is made.
                    saved = compressed;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The observer gets the path only when the bitmap was written to the file.
                if (saved) {
                    mRtcEventObserver.onScreenshotReady(uid, path);
                }
            }
        });
    }

    @Override
    public String getSdkVersion() {
        return TRTCCloud.getSDKVersion();
    }

    @Override
    public boolean switchMediaServer(String strFLV) {
        return false;
    }

    @Override
    public void changeVideoResolutionByLevel(int level) {
        VideoBaseProps.VideoResolution resolution = Utility.getVideoResolutionByLevel(level);
        updateVideoResolution(resolution.width, resolution.height);

    }

    @Override
    public void changeVideoResolutionByLevel(int width, int height) {
        updateVideoResolution(width, height);
    }

    @Override
    public void phoneStateChanged(boolean isPhoneCallIn) {
        if (isPhoneCallIn) {
            // Records whether the mic was attached when the call arrived. For example, with the
            // mic on, the flag becomes true and the later call-ended branch unmutes it; with the
            // mic off, it stays muted.
            this.isPhoneCallIn = isAudioAttached;
            if (mTcEngine != null) {
                mTcEngine.muteLocalAudio(true);
                mTcEngine.muteAllRemoteAudio(true);
            }
        } else {
            if (mTcEngine != null) {
                mTcEngine.muteLocalAudio(!this.isPhoneCallIn);
                mTcEngine.muteAllRemoteAudio(false);
            }
        }
        // The RTMP engine is paused or resumed with the same flag, whether or not the TRTC engine
        // exists.
        BLiveRtmpEngine.getInstance(mContext).stopOrRestartAvStream(isPhoneCallIn, null);
    }

    @Override
    public void play(String tid, BJYRtcEngine.BJYVideoCanvas canvas, int vType) {
        // The log shows true when getVideoType maps the session type to the big stream.
        LogUtil.d(TAG, "playRemoteVideo, uid is [" + tid + "] and the sType is " + (getVideoType(vType) == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG));
        String uid = Enums.convertUid(tid, vType);
        // Storing the session type lets the canvas's render-mode listener rebuild the converted id
        // later.
        canvas.setSessionType(vType);
        if (mTcEngine != null) {
            LogUtil.d(TAG, "startRemoteView");
            // The fill mode is set before the view starts, so the first frame already uses the
            // session-type rule.
            mTcEngine.setRemoteViewFillMode(uid, gettingRenderModeThroughType(vType, canvas));
            mTcEngine.startRemoteView(uid, getTRTCStreamType(uid), canvas.getTXCloudVideoView());

            // The first-frame event is posted 5 seconds later on the main handler, with the raw
            // id, whether or not frames arrived; dispose removes posts still pending.
            mainHandler.postDelayed(()->{
                rtcEventObserver.onFirstFrameAvailable(tid, vType);
            },5000); //report the first frame after a fixed delay
        }
    }

    @Override
    public void unmuteRemoteVideo(String atid, BJYRtcEngine.BJYVideoCanvas bvcanvas, int vType) {
        LogUtil.d(TAG, "unMuteRemoteVideo, uid is [" + atid + "] type is [" + vType + "]");
        String uid = Enums.convertUid(atid, vType);
        if (mTcEngine != null) {
            // The view restarts with the current stream type but without re-applying the fill
            // mode, and the same delayed first-frame report follows.
            mTcEngine.startRemoteView(uid, getTRTCStreamType(uid), bvcanvas.getTXCloudVideoView());

            mainHandler.postDelayed(()->{
                rtcEventObserver.onFirstFrameAvailable(atid, vType);
            },5000); //report the first frame after a fixed delay
        }
    }

    @Override
    public BJYRtcEngine.BJYVideoCanvas createVideoCanvas(String atid, boolean isLocal) {
        LogUtil.d(TAG, "create Video canvas.");
        final String uid = atid;
        BJYRtcEngine.BJYVideoCanvas videoCanvas = new BJYRtcEngine.BJYVideoCanvas(mContext, uid, isLocal, BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT);
        // The listener tells local from remote by comparing the canvas uid with mLocalUserId:
        // local changes go through the shared renderParams, and remote ones use the session type
        // that play stored on the canvas.
        videoCanvas.addVideoRenderModeChangedListener(new BJYRtcEngine.BJYVideoCanvas.onVideoRenderModeChangedListener() {
            @Override
            public void onRenderModeChanged(BJYRtcEngine.BJYVideoCanvas videoCanvas, BJYRtcCommon.BJYRtcRenderMode bjyRtcRenderMode) {
                if (TextUtils.equals(uid, mLocalUserId)) {
                    if (mTcEngine != null) {
                        renderParams.fillMode = bjyRenderModeToTencentMode(bjyRtcRenderMode);
                        mTcEngine.setLocalRenderParams(renderParams);
                    }
                } else {
                    String tcUid = Enums.convertUid(uid, videoCanvas.getSessionType());
                    if (mTcEngine != null) {
                        mTcEngine.setRemoteViewFillMode(tcUid, bjyRenderModeToTencentMode(bjyRtcRenderMode));
                    }
                }
            }
        });
        return videoCanvas;
    }

    @Override
    public void startPreview(BJYRtcEngine.BJYVideoCanvas canvas) {
        startPreview(true, canvas);
    }

    @Override
    public void startPreview(boolean isFront, BJYRtcEngine.BJYVideoCanvas canvas){
        LogUtil.d(TAG, "startPreview : canvas is " + canvas + "isFrontCamera:" + isFront);
        if (mTcEngine != null) {
            // The camera choice and view are kept so stopScreenCapture can restart the same
            // preview.
            mFrontCamera = isFront;
            localView = canvas.getTXCloudVideoView();
            mTcEngine.startLocalPreview(isFront, localView);
        }
    }

    @Override
    public int enableSpeakerphone(boolean enable) {
        return 0;
    }

    @Override
    public void stopPreview(){
        LogUtil.d(TAG, "stopPreview");
        if (mTcEngine != null) {
            mTcEngine.stopLocalPreview();
        }
    }

    @Override
    public int switchCamera(){
        LogUtil.d(TAG, "switchCamera");
        if (mTcEngine != null) {
            // The flag is toggled without checking the SDK result, so isFrontCamera reflects only
            // the number of successful calls here.
            mFrontCamera = !mFrontCamera;
            mTcEngine.switchCamera();
        }
        return 0;
    }

    @Override
    public boolean isFrontCamera(){
        return mFrontCamera;
    }

    @Override
    public boolean isVideoAttached() {
        return isPublishingVideo;
    }

    @Override
    public int muteLocalCamera(boolean on) {
        LogUtil.d(TAG, "muteLocalCamera: " + (on?"true":"false"));
        if (mTcEngine == null) {
            return -1;
        }
        // isPublishingVideo is the inverse of the mute flag, so isVideoAttached reports false
        // after muting.
        isPublishingVideo = !on;
        mTcEngine.muteLocalVideo(on);
        return 0;
    }

    @Override
    public void muteAllRemoteVideo(boolean on){
        LogUtil.d(TAG, "muteAllRemoteVideo :" + on);
        if (mTcEngine != null) {
            mTcEngine.muteAllRemoteVideoStreams(on);
        }
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        LogUtil.d(TAG, "muteAllRemoteAudio :" + mute);
        if (mTcEngine != null) {
            mTcEngine.muteAllRemoteAudio(mute);
        }
    }

    @Override
    public void muteRemoteAudio(String uid, boolean mute, int sessionType){
        // A single field is overwritten whatever the uid, so it holds the last value set for any
        // user.
        mMuteAudio = mute;
        LogUtil.d(TAG, "muteRemoteAudio :" + mute);
        String tcUid = Enums.convertUid(uid, sessionType);
        if (mTcEngine != null) {
            mTcEngine.muteRemoteAudio(tcUid, mute);
        }
    }

    @Override
    public void muteRemoteVideo(String uid, boolean mute, int streamType){
        LogUtil.d(TAG, "muteRemoteVideo :" + mute);
        mMuteVideo = mute;
        String tcUid = Enums.convertUid(uid, streamType);
        if (mTcEngine != null) {
            mTcEngine.muteRemoteVideoStream(tcUid, mute);
        }
    }


    @Override
    public int muteLocalMic(boolean on){
        LogUtil.d(TAG, "muteLocalMic: " + (on?"true":"false"));
        if (mTcEngine == null) {
            return -1;
        }
        isAudioAttached = !on;
        mTcEngine.muteLocalAudio(on);
        return 0;
    }

    @Override
    public int setRemoteVideoStreamType(String uid, int vType, BJYRtcCommon.DualStreamType type) {
        if (mTcEngine != null) {
            String userId= Enums.convertUid(uid, vType);
            // The override is stored only when the engine exists, and getTRTCStreamType then reads
            // it back for the SDK call.
            streamTypeMap.put(userId, type);
            LogUtil.v(TAG, "setRemoteVideoStreamType, [" + uid + ", " + userId + ", " + vType + ", " + type+ "]");
            mTcEngine.setRemoteVideoStreamType(userId, getTRTCStreamType(userId));
        }
        return 0;
    }

    /**
     * Only "screen_token" maps to the sub stream; "token" and every other session name give the
     * big stream. Here it is used only in play's log line.
     */
    private int getVideoType(int vType) {
        String sessionType = Enums.SessionIntegerTypeToString(vType);
        if (sessionType.equals("token")) {
            return TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        }else if(sessionType.equals("screen_token")){
            return TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB;
        }
        return TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
    }

    @Override
    public void setVideoResolutionMode(BJYRtcCommon.VideoResolutionMode resolutionMode) {
        // The mode is static and is read at the next encoder update, not applied immediately.
        TcVideoEncConfig.mode = resolutionMode.getMode();
    }

    @Override
    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        // mTcEngine is dereferenced without a check, so initEngine must have succeeded first.
        mTcEngine.setDefaultStreamRecvMode(autoRecvAudio, autoRecvVideo);
    }

    @Override
    public void publish(boolean audio, boolean video, boolean reset_pash){
    }

    @Override
    public void setRtcEngineObserver(BJYRtcEventObserver bjyRtcEventObserver) {
        // The observer is kept in this adapter's field, in the base field and in the listener;
        // play uses this field, screenshots use the base one, and dispose clears only the base
        // one.
        rtcEventObserver = bjyRtcEventObserver;
        mTCCloudListener.setEngineObserver(rtcEventObserver);
        mRtcEventObserver = rtcEventObserver;
    }

    public void pushLoaclStreamStats(BJYRtcEventObserver.LocalStreamStats localStreamStats) {
        // Stats are ignored until the first publish creates the local calculator.
        if (mLocalCalculator != null) {
            mLocalCalculator.addLocalStats(localStreamStats, BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT, false);
        }
    }

    public void pushRemoteStreamStats(String uid, BJYRtcEventObserver.RemoteStreamStats remoteStreamStats,
                                      boolean result, boolean checkIn) {
        // The uid must be the converted id used as the map key; unknown ids are ignored.
        StreamQualityCalculatorBase calculator = mRemoteCalculator.get(uid);
        if (calculator != null) {
            calculator.addRemoteStats(remoteStreamStats, checkIn, result, BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT, false, false);
        }
    }

    @Override
    public boolean setBlockConfig(List<Map<String, Object>> configs) {

        // Each entry is parsed through Double, so 3, "3" and 3.0 are all accepted; a missing key
        // becomes "null" and throws NumberFormatException.
        for (int i=0; i<configs.size(); i++){
            Map<String, Object> config = configs.get(i);
            try{
                mStreamType = (int) Double.parseDouble(String.valueOf(config.get("streamType")));
                mWebrtcType = (int) Double.parseDouble(String.valueOf(config.get("webrtcType")));

                // Only entries with webrtcType 3 are applied; streamType 1 writes index 0,
                // streamType 2 writes index 1, and other stream types are skipped.
                if(mWebrtcType == 3){
                    if(mStreamType == 1){
                        mVideoLossRate[0] = (int) Double.parseDouble(String.valueOf(config.get("videoLossRate")));
                        mAudioLossRate[0] = (int) Double.parseDouble(String.valueOf(config.get("audioLossRate")));
                        mPubFps[0] = (int) Double.parseDouble(String.valueOf(config.get("pubFps")));
                        mSubFps[0] = (int) Double.parseDouble(String.valueOf(config.get("subFps")));
                        mWin[0] = (int) Double.parseDouble(String.valueOf(config.get("win")));
                    }else if(mStreamType == 2){
                        mVideoLossRate[1] = (int) Double.parseDouble(String.valueOf(config.get("videoLossRate")));
                        mAudioLossRate[1] = (int) Double.parseDouble(String.valueOf(config.get("audioLossRate")));
                        mPubFps[1] = (int) Double.parseDouble(String.valueOf(config.get("pubFps")));
                        mSubFps[1] = (int) Double.parseDouble(String.valueOf(config.get("subFps")));
                        mWin[1] = (int) Double.parseDouble(String.valueOf(config.get("win")));
                    }
                }
            }catch (NumberFormatException e){
                // After a bad value, fields already written from that entry keep their new values,
                // and the loop continues with the next entry.
                mStreamType = 0;
                e.printStackTrace();
            }
        }

        // The result is always true, and the new limits reach only calculators created after this
        // call.
        return true;
    }

    @Override
    public int setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType type) {
        if (mTcEngine != null) {
            // The default is recorded only when the engine exists, so a call made before
            // initEngine is lost.
            defaultDualStreamType = type;
            LogUtil.v(TAG, "setRemoteDefaultVideoStreamType, [" + defaultDualStreamType+ "]");
            mTcEngine.setPriorRemoteVideoStreamType(defaultDualStreamType ==
                    BJYRtcCommon.DualStreamType.VIDEO_STREAM_HIGH ? TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG : TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL);
        }
        return 0;
    }

    @Override
    public boolean getRemoteStreamStatus(String uid, int vType) {
        return false;
    }

    @Override
    public int enableDualStreamMode(boolean enabled) {
        // Returns -1 without an engine, otherwise the SDK's result; the small stream uses
        // smallVideoParam from joinRoom or the default-constructed value.
        int error = -1;
        if (mTcEngine != null) {
            LogUtil.w(TAG, "Dual stream mode only support Windows, macOS or high performance iPad");
            error = mTcEngine.enableEncSmallVideoStream(enabled, smallVideoParam);
        }
        return error;
    }

    @Override
    public void rePubVideo() {
        if(mTcEngine != null) {
            // Video is muted and unmuted 1000 ms later on the main handler; dispose removes the
            // unmute if it is still pending.
            mTcEngine.muteLocalVideo(true);
            mainHandler.postDelayed(()-> mTcEngine.muteLocalVideo(false),1000);
        }
    }

    @Override
    public String getMediaServers() {
        return null;
    }

    @Override
    public void startScreenCapture(int cameraId, int bitrateLevel, View floatingView) {
        if (mTcEngine != null) {
            // bitrateLevel selects a resolution through Utility; when no profile matches, screen
            // capture does not start and the camera preview keeps running.
            VideoBaseProps.VideoResolution resolution = Utility.getVideoResolutionByLevel(bitrateLevel);
            TcVideoEncConfig.TcVideoProps videoProp = (TcVideoEncConfig.TcVideoProps) mVideoEncConfig.getVideoProp(resolution.width, resolution.height);
            if (videoProp != null) {
                TRTCCloudDef.TRTCVideoEncParam mVideoEncParam = videoProp.encParam;
                TRTCCloudDef.TRTCScreenShareParams screenShareParams = new TRTCCloudDef.TRTCScreenShareParams();
                screenShareParams.floatingView = floatingView;
                // the camera preview is kept only for stream type 2
                if(cameraId != 2)
                    mTcEngine.stopLocalPreview();
                mTcEngine.startScreenCapture(cameraId, mVideoEncParam, screenShareParams);
            }
        }
    }

    @Override
    public void stopScreenCapture() {
        if (mTcEngine != null)
            mTcEngine.stopScreenCapture();
        // Re-applies the camera encoder parameters, which screen capture replaced with its own
        // profile.
        if (encParam != null)
            mTcEngine.setVideoEncoderParam(encParam);
        // The preview restarts on the camera that mFrontCamera names.
        if (localView != null)
            mTcEngine.startLocalPreview(mFrontCamera, localView);
    }

    public boolean updateRemoteStreamDimension(String atid, int width, int height) {
        StreamQualityCalculatorBase calculator = mRemoteCalculator.get(atid);
        if (calculator != null) {
            // Returns the calculator's answer; the result is false when no calculator is
            // registered under that converted id.
            return calculator.updateVideoDimension(width, height);
        }
        return false;
    }

    @Override
    public void onRemoteFrameFreeze(String atid) {
        LogUtil.i(TAG, "tc [onRemoteFrameFreeze] .............");
        // A remote frame freeze from a calculator is reported to the listener as a lag for that
        // id.
        if (mTCCloudListener != null) {
            mTCCloudListener.onRtcLag(atid);
        }
    }

    @Override
    public void onRemoteReportFreeze(String atid) {
    }

    @Override
    public void onUploadFreeze() {
        LogUtil.w(TAG, "[callback] :onPublishFreeze");
        if (mTCCloudListener != null) {
            // Upload and download freezes go through the same listener method and differ only in
            // the final boolean, true for upload.
            mTCCloudListener.onPublishFreeze(BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT, "TencentAdapter", true);
        }
    }

    @Override
    public void onDownLoadFreeze() {
        LogUtil.w(TAG, "[callback] :onDownLoadFreeze");
        if (mTCCloudListener != null) {
            mTCCloudListener.onPublishFreeze(BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_TENCENT, "TencentAdapter", false);
        }
    }

    public void EnableCheckFreezed(boolean bEnble, String uid) {
        Log.d(TAG, "[callback] EnableCheckFreezed enter bEnble:" + bEnble +" uid: " + uid);
        if (mRemoteCalculator == null) {
            return;
        }
        // Every entry is scanned, and only the one whose key equals uid is toggled; uid is
        // dereferenced, so it must not be null.
        Iterator iterator = mRemoteCalculator.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry entry = (Map.Entry) iterator.next();
            StreamQualityCalculatorBase temp = (StreamQualityCalculatorBase) entry.getValue();
            if(uid.equals(entry.getKey())){
                temp.toggleCheck(bEnble);
                if(!bEnble) {
                    temp.reset();
                }else{
                    // Restarting uses the global remote mute flags, so the last muteRemoteVideo or
                    // muteRemoteAudio call for any user decides what is checked.
                    temp.startCheck(!mMuteVideo, !mMuteAudio);
                }
                LogUtil.i(TAG,"EnableCheckFreezed user id: " + (String)entry.getKey() + " bEnble: " + bEnble);
            }
        }
    }

    @Override
    public void dispose() {
        LogUtil.d(TAG, "dispose TcAdapter");
        if(mRemoteStreamUids != null) {
            mRemoteStreamUids.clear();
        }
        if(mLocalCalculator != null){
            mLocalCalculator.reset();
        }
        // Calculators are stopped and reset but stay in the map, while the uid list is cleared, so
        // a later subscribe would put a new calculator under the same key.
        if(mRemoteCalculator != null){
            for(Map.Entry<String, StreamQualityCalculatorBase> entry: mRemoteCalculator.entrySet()){
                StreamQualityCalculatorBase temp = (StreamQualityCalculatorBase) entry.getValue();
                temp.toggleCheck(false);
                temp.reset();
            }
        }
        if (mTcEngine != null) {
            mTcEngine.exitRoom();
            // Destroying the shared instance means a fresh initEngine is needed before the adapter
            // is used again.
            TRTCCloud.destroySharedInstance();
            mTcEngine = null;
        }
        // Methods that check mTCCloudListener stop notifying from here on.
        mTCCloudListener = null;
        mRtcEventObserver = null;
        // Removes the pending first-frame reports and delayed video unmutes posted earlier.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isH264VideoCodecSupported() {
        return true;
    }

    @Override
    public void pauseScreenCapture() {
        if(mTcEngine!=null){
            mTcEngine.pauseScreenCapture();
        }
    }

    @Override
    public void resumeScreenCapture() {
        if(mTcEngine!=null){
            mTcEngine.resumeScreenCapture();
        }
    }

    @Override
    public void setWhitenessLevel(float level) {
        if (mTcEngine !=  null) {
            // The level is clamped to 0..0.9 and scaled by 10: 0.5 gives 5.0, 1.2 gives 9.0 and -1
            // gives 0.
            level = Math.min(0.9f, Math.min(1.0f, Math.max(0.0f, level))) *  10;
            mTcEngine.getBeautyManager().setWhitenessLevel(level);
        }
    }

    @Override
    public void setBeautyLevel(float level) {
        if (mTcEngine !=  null) {
            // Uses the same clamp and scale as the whiteness level, so the SDK receives 0 to 9.
            level = Math.min(0.9f, Math.min(1.0f, Math.max(0.0f, level))) *  10;
            mTcEngine.getBeautyManager().setBeautyLevel(level);
        }
    }

    @Override
    public void setEncVideoMirrorMode(BJYRtcCommon.VideoMirrorMode encVideoMirrorMode) {
        // A mode equal to the last applied one returns at once, so calling
        // setEncVideoMirrorModeLandScape alone does not re-apply rotation for the current mode.
        if (encVideoMirrorMode == mVideoEncMirrorMode||mVideoEncConfig==null)
            return;
        if (((TcVideoEncConfig.TcVideoProps)mVideoEncConfig.getSelectedVideoProp()) == null||mTcEngine == null)
            return;
        LogUtil.v(TAG,"Success set encode video mirror mode to " + encVideoMirrorMode);
        // The mode is recorded only after the encoder profile and engine checks pass.
        mVideoEncMirrorMode =encVideoMirrorMode;
        mTcEngine.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);//关闭重力感应，编码方向由下方手动设置
        boolean mirror = false;
        int rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
        // Without mirroring, landscape uses 0 and portrait 270; the branches below adjust these
        // per mirror mode.
        if(isLandScape)
            rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
        else
            rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_270;
        // Vertical mirror: mirroring on, with rotation 0 in landscape and 90 in portrait.
        if(mVideoEncMirrorMode == BJYRtcCommon.VideoMirrorMode.VERTICAL_MIRROR) //竖镜像
        {
            mirror = true;
            if(isLandScape)
                rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
            else
                rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_90;
        } else if(mVideoEncMirrorMode == BJYRtcCommon.VideoMirrorMode.HORIZONTAL_MIRROR) {//横镜像
            // Horizontal mirror: mirroring on, with rotation 180 in landscape while portrait keeps
            // 270.
            mirror = true;
            if(isLandScape)
                rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
        } else if (mVideoEncMirrorMode == BJYRtcCommon.VideoMirrorMode.HORIZONTAL_VERTICAL_MIRROR) {
            // Both-axes mode: no mirroring, with rotation 180 in landscape and 90 in portrait.
            if(isLandScape)
                rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
            else
                rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_90;
        }
        mTcEngine.setVideoEncoderMirror(mirror);
        mTcEngine.setVideoEncoderRotation(rotation);
    }

    @Override
    public void setLocalVideoMirror(BJYRtcCommon.VideoMirrorMode localVideoMirror) {
        if (mTcEngine !=  null) {
            // Rotation and mirror are reset on each call, so an earlier mirror mode does not carry
            // over, while the fill mode in renderParams is kept.
            renderParams.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
            renderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE;
            if (localVideoMirror == BJYRtcCommon.VideoMirrorMode.HORIZONTAL_MIRROR) {
                renderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE;
            } else if (localVideoMirror == BJYRtcCommon.VideoMirrorMode.VERTICAL_MIRROR) {
                renderParams.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
                renderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE;
            } else if (localVideoMirror == BJYRtcCommon.VideoMirrorMode.HORIZONTAL_VERTICAL_MIRROR) {
                renderParams.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
            }
            mTcEngine.setLocalRenderParams(renderParams);
        }
    }

    @Override
    public void setEncVideoMirrorModeLandScape(boolean isLandScape) {
        // Only stored here; it takes effect at the next setEncVideoMirrorMode call with a
        // different mode.
        this.isLandScape = isLandScape;
    }

    @Override
    public void setVideoEncoderRotation(BJYRtcCommon.VideoRotation videoRotation) {
        if (mTcEngine !=  null) {
            mTcEngine.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
            // The enum's ordinal is passed as the TRTC rotation value, so reordering VideoRotation
            // changes the rotation applied; the gravity sensor is turned off first so the fixed
            // rotation stays in place.
            mTcEngine.setVideoEncoderRotation(videoRotation.ordinal());
        }
    }

    @Override
    public void setLocalViewRotation(BJYRtcCommon.VideoRotation videoRotation) {
        if (mTcEngine != null) {
            // Uses the same ordinal mapping as the encoder rotation, but for the local preview
            // only.
            mTcEngine.setLocalViewRotation(videoRotation.ordinal());
        }
    }


    @Override
    public void setAudioFrameListener(BRTCListener.BRTCAudioFrameListener listener) {
        // Tencent not support
    }

    @Override
    public void setRtcLagConfigs(int pubFps, int subFps, int videoLoss, int audioLoss) {
        //Tencent not support
    }

    @Override
    public void switchRole(BLiveDef.BLiveRoleType roleType) {
        // mTcEngine is dereferenced without a check, and the role value from getType is passed
        // straight to the SDK.
        mTcEngine.switchRole(roleType.getType());
    }

    @Override
    public void changeMusicMode(boolean isMusicModeOn) {
        // Only stored; publish reads it when starting local audio, so a change takes effect at the
        // next publish.
        this.isMusicModeOn = isMusicModeOn;
    }

    @Override
    public boolean isMusicModeOn() {
        return isMusicModeOn;
    }

}
