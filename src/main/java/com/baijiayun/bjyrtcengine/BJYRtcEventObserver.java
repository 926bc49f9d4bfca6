/*
 * Defines the callbacks an RTC engine uses to push results and events back to its user. They are
 * grouped by room join and leave, server lists, stream mixing, subscription, publishing, stream
 * state, statistics, errors and screen capture. Most methods are abstract, so a subclass must
 * implement each of them. Four (onEngineReady, onRemoteStreamStats, onLocalStreamStats and
 * onWarning) have empty bodies and can be overridden as needed. Three nested classes carry warning
 * details and stream statistics as public fields behind no-argument constructors.
 */
package com.baijiayun.bjyrtcengine;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors;
import com.baijiayun.blive.bean.MixSteamAddressBean;
import com.baijiayun.blive.context.BLiveDef;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/** RTC引擎事件回调，实现该接口的RTC引擎需要向使用者返回数据时进行回调*/
public abstract class BJYRtcEventObserver {

    /**
     * All three fields start null, because the constructor sets nothing; whoever raises the
     * warning must fill them before passing the object to onWarning.
     */
    public static class WarningInfo {
        public BJYRtcCommon.BJYSessionType sessionType;
        public BJYRtcCommon.WarningCode code;
        public String uid;

        public WarningInfo() {
        }
    }

    /**
     * Numeric fields start at 0 and flags at false, so a field that was never filled reads as zero
     * or not-frozen rather than as missing.
     */
    public static class RemoteStreamStats {
        public String uid;

        public int width;
        public int height;
        public int fps;

        public double receivedVideoBitrate;
        public double receivedAudioBitrate;

        public double receivedVideoLostRate;
        public double receivedAudioLossRate;

        // 当前音视频播放状态
        public boolean isVideoFreezed;
        public boolean isAudioFreezed;

        public int videoInterFrameDelayMax; // max interval of received video frames

        // 音视频流类型
        public BJYRtcCommon.BJYSessionType sessType;

        public RemoteStreamStats() {
        }
    }

    /**
     * Its fields have the same zero and false defaults as RemoteStreamStats. The two loss-rate
     * fields at the end are int, while the packet-loss rates above them are double.
     */
    public static class LocalStreamStats {

        public double videoBitrateSent;
        public double audioBitrateSent;

        public double videoPacketsLostRateSent;
        public double audioPacketsLostRateSent;

        public int width;
        public int height;
        public int fpsSent;

        // 流类型
        public BJYRtcCommon.BJYSessionType sessionType;
        public boolean isVideoFreezed;
        public boolean isAudioFreezed;

        public int videoRtt;
        public int audioRtt;

        public int downloadLossRate; // 下行丢包率
        public int uploadLossRate; // 上行丢包率

        public LocalStreamStats() {
        }
    }

    /** 一、音视频进入房间和退出房间的回调*/
    public abstract void onJoinRoomResult(int result);

    public abstract void onAbnormalDisconnect(String message, String extra_info);

    public abstract void onDisconnected(int code, String message);

    // 被踢出房间时回调
    public abstract void onKickout(String desc);

    /** 二、服务器地址回调*/
    public abstract void onGetServersResult(Map<String, JSONArray> localMediaAddr);

    /** 引擎就绪*/
    public void onEngineReady() {
    }

    /** 三、混流回调*/
    public abstract void onMixStreamAdded(String streamID, MixSteamAddressBean viaAddress);

    public abstract void onMixStreamUpdate(String streamID, MixSteamAddressBean viaAddress);

    public abstract void onMixStreamRemoved(String streamID); //混流断开


    /** 四、订阅相关回调*/
    public abstract void onSubscribeFailed(String streamID, int type, String code, String message);

    public abstract void onSubscribeResult(int code, String streamID, String message);

    public abstract void onUnsubscribeResult(int code, String message); // 反订阅接口调用结果。


    /** 五、发布相关回调内容，用于设置的UI的变化*/
    public abstract void onPublishResult(int code, String message);

    public abstract void onUnpublishResult(int code, String message);

    /** 五、流连接状态的回调信息*/
    public abstract void onStreamConnectionChange(int networkCode,
                                                  String streamID,
                                                  BJYRtcCommon.BJYStreamState state);

    public abstract void onPublishFailed(int errorCode, String message, String extra_info);

    public abstract void onPublishFreeze(BJYRtcCommon.BJYEngineType engineType, String message, boolean freeze);

    public abstract void onRemoteAudioAvailable(String streamID, int errorCode, boolean status);

    public abstract void onRemoteVideoAvailable(String streamID, int errorCode, boolean status);

    public abstract void onScreenshotReady(String streamID, String path);

    public abstract void onAudioVolumeIndication(HashMap<String, String> volume);

    @Deprecated
    public abstract void onStreamInfo(HashMap<String, String> wlr); //流信息

    /** 远端流统计信息*/
    public void onRemoteStreamStats(String uid, RemoteStreamStats stats) {
    }

    /**
     * Optional like onRemoteStreamStats; by default the local statistics are dropped.
     */
    public void onLocalStreamStats(LocalStreamStats stats) {
    }

    public abstract void onFrameResolutionChanged(int vid,
                                                  int mid,
                                                  int eid,
                                                  int usd,
                                                  String streamId);

    public abstract void onFirstFrameAvailable(String streamId, int camera);

    public abstract void onNetworkQuality(String streamId, int score, int quality);

    @Deprecated
    public abstract void onStreamLost(double loss_rate, double delay); // 当前推流的丢包率和包延时

    @Deprecated
    public abstract void onRemoteStreamLost(String streamID, double loss_rate, double delay);  // 某个流的丢包率和延时

    public abstract void onSwitchRole(BLiveDef.BLiveRoleType role);    //切换身份

    public abstract void onOccurError(BJYRtcErrors errors);

    public abstract void onRtcLag(String stream);

    public abstract void onRtcLagV1(String stream);

    public abstract void onVideoResolution(int height, String streamID);  //视频分辨率回调

    public abstract void onPublishServerReceived(String message);

    public abstract void onPhoneStatus(boolean isPhone);

    /** 视频预览状态发生变化*/
    public abstract void onVideoPreviewStateChanged_BJY(BJYRtcCommon.BJYStateCode state, Object pistol);

    public abstract void onScreenCaptureStarted();

    public abstract void onScreenCaptureStoped(int reason);

    public abstract void onScreenCapturePaused();

    public abstract void onScreenCaptureResumed();

    /**
     * Also optional: the default drops the warning, so warnings go unseen unless a subclass
     * overrides this.
     */
    public void onWarning(WarningInfo warningInfo) {
    }
}
