/*
 * Turns Tencent TRTC callbacks into BJYRtcEventObserver events, converting each Tencent integer
 * user id into a BJY uid and a session type through Enums. The mAllPeers map holds a TencentPeer
 * for each user, keyed by the integer uid. Each peer records whether a publish result or first
 * video frame has been reported and whether audio and video are attached. Enter, availability and
 * leave events add, reset or remove these peers, and each peer's flag keeps onPublishResult from
 * repeating. Statistics are repackaged for both the observer and TcAdapter, which also gets calls
 * to stop screen capture, unsubscribe and toggle freeze checking. Nearly every forward is skipped
 * while no observer is set.
 */
package com.baijiayun.bjyrtcengine.EventHandler;

import android.os.Bundle;
import android.text.TextUtils;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors;
import com.baijiayun.bjyrtcengine.Defines.TencentPeer;
import com.baijiayun.bjyrtcengine.TcAdapter;
import com.baijiayun.bjyrtcengine.Tools.Utility;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * TcAdapter的通知回调
 */

public class TcEngineEventListenerImpl extends TRTCCloudListener {

    private static final String TAG = "TcAdapterListener";

    /**
     * Adapter that receives calls back from this listener: stopping screen capture, unsubscribing,
     * freeze checking and stats pushes.
     */
    private TcAdapter tcAdapter;

    /**
     * While this is null, almost every event is dropped, and several peer updates that depend on
     * it are skipped too.
     */
    private BJYRtcEventObserver mObserver;

    /**
     * Placeholder uid -1 until setLocalUserId runs; it is not in mAllPeers, so an empty-id first
     * frame before then finds no peer and fires nothing.
     */
    private TencentPeer mLocalUserPeer = new TencentPeer(-1);

    /**
     * Keyed by Tencent integer uid; includes the local peer once setLocalUserId has run, and is
     * emptied by onExitRoom.
     */
    private final Map<Integer, TencentPeer> mAllPeers = new HashMap<>();


    public TcEngineEventListenerImpl(TcAdapter adapter) {
        tcAdapter = adapter;
    }


    public void setEngineObserver(BJYRtcEventObserver engineObserver) {
        mObserver = engineObserver;
    }

    public void setTcAdapter(TcAdapter engine) {
        tcAdapter = engine;
    }

    public void setLocalUserId(String localUserId) {
        // Integer.parseInt throws NumberFormatException for a non-numeric id; an entry stored
        // under an earlier local uid stays in the map.
        mLocalUserPeer = new TencentPeer(Integer.parseInt(localUserId));
        mAllPeers.put(Integer.valueOf(localUserId), mLocalUserPeer);
    }


    @Override
    public void onEnterRoom(long elapsed) {
        LogUtil.d(TAG, "onEnterRoomResult: status code is " + elapsed);
        if (mObserver != null) {
            // The observer always gets 0 here, whatever elapsed value was logged.
            mObserver.onJoinRoomResult(0);
        }


    }

    @Override
    public void onExitRoom(int reason) {
        LogUtil.d(TAG, "onExitRoomResult: status code is " + reason);
        // Also drops the local peer, while mLocalUserPeer still points to it, so setLocalUserId
        // must run again before local first-frame events can match a map entry.
        mAllPeers.clear();
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extInfo) {
        LogUtil.d(TAG, "onError: status code is " + errMsg);
        // -1308: 屏幕采集启动失败
        if (errCode == -1308) {
            tcAdapter.stopScreenCapture();
        }

        if (mObserver != null) {
            // The error is still forwarded after a -1308 has stopped screen capture.
            mObserver.onOccurError(new BJYRtcErrors(errCode, errMsg));
        }
    }

    @Override
    public void onWarning(int i, String s, Bundle bundle) {

    }

    /***
     * 远端(或本地)视频第一帧的回调, userId 为空时按本地用户处理
     * @param userId 远端用户ID
     * @param streamType 流类型
     * @param width 宽/高
     */
    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        LogUtil.d(TAG, "[call back] onFirstVideoFrame: userId == [" + userId + "]streamType == [" + streamType + "]");
        // An empty id stands for the local user, so the local uid is substituted.
        if (TextUtils.isEmpty(userId)) {
            userId = String.valueOf(mLocalUserPeer.getUid());
        }
        int uid = Integer.parseInt(userId);
        String realwellUid = Enums.convertTencentUidToBJYUid(uid);
        int tSession = Enums.getSessionTypeFromUserId(uid);

        // A uid with no map entry is ignored silently, with no flag set and no event raised.
        TencentPeer peer = mAllPeers.get(uid);
        if (mObserver != null && peer != null) {
            peer.setmHasFiredFirstVideoFrame(true);
            mObserver.onFirstFrameAvailable(realwellUid, tSession);
            if (tcAdapter != null) {
                // Freeze checking is turned on with the Tencent string id; onUserVideoAvailable
                // turns it off when video goes away.
                tcAdapter.EnableCheckFreezed(true, userId);
            }

        }

    }


    /**
     * 远端用户进入房间的通知, 新用户会被记录并上抛 onPublishResult
     *
     * @param userID : 远端用户ID
     */
    @Override
    public void onRemoteUserEnterRoom(String userID) {
        LogUtil.d(TAG, "onRemoteUserEnterRoom " + userID);
        int uid = Enums.userIdToUid(userID);
        // A repeated enter event for a known uid does nothing, so onPublishResult is raised once
        // per map entry.
        if (!mAllPeers.containsKey(uid)) {
            TencentPeer peer = new TencentPeer(uid);
            mAllPeers.put(uid, peer);

            if (mObserver != null) {
                String realwellUid = Enums.convertBRTCUidToBJYUid(uid);
                int tSession = Enums.getSessionTypeFromUserId(uid);
                if (peer != null) {
                    // Setting the flag stops a later audio or video available event from raising a
                    // second onPublishResult for this peer.
                    peer.setHasFiredPublishResult(true);
                }
                LogUtil.d(TAG, "[callback] onPublishResult" + ", uid=" + realwellUid + ", sessType=" + tSession + ", from onUserJoined");
                mObserver.onPublishResult(tSession, realwellUid);
            }
        }
    }

    /**
     * 远端用户离开房间, 只处理会话类型为 0 的用户
     * @param userID
     * @param reason
     */
    @Override
    public void onRemoteUserLeaveRoom(String userID, int reason) {
        LogUtil.d(TAG, "onRemoteUserLeaveRoom : uid is " + "[" + userID + "]  reason: " + reason);
        int uid = -1;
        // A non-numeric id leaves uid at -1 and the event is ignored; an id of "-1" is ignored the
        // same way.
        try {
            uid = Integer.parseInt(userID);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (uid == -1) return;
        String bjyID = Enums.convertTencentUidToBJYUid(uid);
        int sessType = Enums.getSessionTypeFromUserId(uid);
        // Only session type 0 is removed and reported; peers of other session types keep their
        // entries, and nothing happens without an observer.
        if (mObserver != null && sessType == 0) {
            mAllPeers.remove(uid);
            // Unsubscribes before the observer hears onUnpublishResult.
            tcAdapter.unsubscribe(bjyID, sessType, false);
            mObserver.onUnpublishResult(sessType, bjyID);
        }
    }

    @Override
    public void onUserEnter(String s) {

    }

    @Override
    public void onUserExit(String s, int i) {

    }

    @Override
    public void onSendFirstLocalVideoFrame(int code) {
        LogUtil.d(TAG, "onSendFirstLocalVideoFrame:Code is [" + code + "]");
        // Only marks the local peer as published; the observer is not called. Because the same
        // object sits in mAllPeers, a later availability event for the local uid will not raise
        // onPublishResult.
        if (mObserver != null && !mLocalUserPeer.hasFiredPublishResult()) {
            mLocalUserPeer.setHasFiredPublishResult(true);
        }

    }

    @Override
    public void onSendFirstLocalAudioFrame() {
        LogUtil.d(TAG, "onSendFirstLocalAudioFrame Success!");
        // Either the first audio or the first video frame sets the flag, whichever arrives first.
        if (mObserver != null && !mLocalUserPeer.hasFiredPublishResult()) {
            mLocalUserPeer.setHasFiredPublishResult(true);
        }

    }

    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {

    }

    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> arrayList, int i) {

    }

    @Override
    public void onFirstAudioFrame(String userId) {

    }

    /***
     *
     * @param userid 远端用户ID
     * @param available 视频状态变更 false 关闭, true 打开
     *
     * 视频打开时如尚未上抛 onPublishResult 则补发; 音视频都关闭后移除该用户
     */
    @Override
    public void onUserVideoAvailable(String userid, boolean available) {
        // Unknown uids get a new peer, so availability can arrive before or without an enter
        // event.
        int uid = Integer.parseInt(userid);
        TencentPeer peer;
        if (mAllPeers.containsKey(uid)) {
            peer = mAllPeers.get(uid);
        } else {
            peer = new TencentPeer(uid);
            mAllPeers.put(uid, peer);
        }

        // Stored before the removal check so onUserAudioAvailable can later read the current video
        // state.
        peer.setVideoAttach(available);
        LogUtil.d(TAG, "Current peers count is :" + "[" + mAllPeers.size() + "]");
        String realwellUid = Enums.convertTencentUidToBJYUid(uid);
        int tSession = Enums.getSessionTypeFromUserId(uid);

        // Freeze checking is only switched off here; onFirstVideoFrame switches it on.
        if (!available) {
            if (tcAdapter != null) {
                tcAdapter.EnableCheckFreezed(available, userid);
            }
        }

        LogUtil.d(TAG, "onUserVideoAvailable: The userId is:[" + realwellUid + "] Session Type is : ["
                + tSession + "] available :[" + available + "]");
        if (mObserver != null) {
            if (available) {
                if (!peer.hasFiredPublishResult()) {
                    LogUtil.d(TAG, "[callback] onPublishResult : The userId is:" + "[" + realwellUid + "] Session Type is : [" + tSession);
                    peer.setHasFiredPublishResult(true);
                    mObserver.onPublishResult(tSession, realwellUid);
                }

                // Goes through this class's onRemoteVideoAvailable, which forwards the event and
                // marks the first-frame flag.
                onRemoteVideoAvailable(realwellUid, tSession, true);
            } else {
                onRemoteVideoAvailable(realwellUid, tSession, false);
                // A peer is dropped only when a publish was reported and audio is also off.
                // Example: audio went false earlier, now video goes false, so the entry is removed
                // and the next available event creates a fresh peer and raises onPublishResult
                // again.
                if (peer.hasFiredPublishResult() && !peer.isAudioAttach()) {
                    peer.setHasFiredPublishResult(false);
                    mAllPeers.remove(uid);
                }
            }
        }

    }

    /***
     *
     * @param userid 远端用户ID
     * @param available 音频状态变更 false 关闭, true 打开
     *
     */
    @Override
    public void onUserAudioAvailable(String userid, boolean available) {

        // Mirrors onUserVideoAvailable for audio. The difference is that the availability event
        // goes straight to the observer, without the first-frame bookkeeping.
        int uid = Integer.parseInt(userid);
        TencentPeer peer;
        if (mAllPeers.containsKey(uid)) {
            peer = mAllPeers.get(uid);
        } else {
            peer = new TencentPeer(uid);
            mAllPeers.put(uid, peer);
        }
        if (peer != null)
            peer.setAudioAttach(available);

        String realwellUid = Enums.convertTencentUidToBJYUid(uid);
        if (!mAllPeers.containsKey(uid)) {
            mAllPeers.put(uid, peer);
        }
        int tSession = Enums.getSessionTypeFromUserId(uid);

        LogUtil.d(TAG, "onUserAudioAvailable: The userId is:[" + realwellUid + "] Session Type is : " +
                "[" + tSession + "] available :[" + available + "]");
        if (mObserver != null) {
            if (available) {
                if (!peer.hasFiredPublishResult()) {
                    peer.setHasFiredPublishResult(true);
                    mObserver.onPublishResult(tSession, realwellUid);
                }
                mObserver.onRemoteAudioAvailable(realwellUid, tSession, true);
            } else {
                mObserver.onRemoteAudioAvailable(realwellUid, tSession, false);
                // Removal needs both a reported publish and video already off, as in the video
                // handler.
                if (peer.hasFiredPublishResult() && !peer.isVideoAttach()) {
                    peer.setHasFiredPublishResult(false);
                    mAllPeers.remove(uid);
                }
            }
        }

    }

    /***
     * 辅流变更只做打印, 做log追踪用
     * @param userid 远端用户ID
     * @param available  辅流变更状态: false 关闭, true 打开
     */
    @Override
    public void onUserSubStreamAvailable(String userid, boolean available) {
        LogUtil.d(TAG, "onUserSubStreamAvailable : The uid is " + "[" + userid + "]" + " publish or " +
                "unpub " + available);
    }

    /**
     * Not a TRTC override; forwards the subscribe result with a null third argument.
     */
    public void onSubscribedResult(int sType, String uidStr) {
        LogUtil.d(TAG, "onSubscribeResult : sType is " + "[" + sType + "] uid is " + "[" +
                uidStr + "]");
        if (mObserver != null) {

            mObserver.onSubscribeResult(sType, uidStr, null);


        }
    }

    public void unsubscribed(int sType, String uidStr) {
        LogUtil.d(TAG, "onUnsubscribeResult: uid = [" + uidStr + "] sType = [" + sType);
        // The converted id is parsed as the integer key used by mAllPeers. A non-numeric result
        // throws before the observer is told.
        int uid = Integer.parseInt(Enums.convertUid(uidStr, sType));
        // Replaces any entry with a fresh peer, clearing every flag, so the next available event
        // raises onPublishResult again.
        mAllPeers.put(uid, new TencentPeer(uid));
        if (mObserver != null) {
            mObserver.onUnsubscribeResult(sType, uidStr);
        }
    }


    /***
     *   发布成功的回调
     * @param sessType 会话类型
     * @param uid
     */
    public void onPublishResult(int sessType, String uid) {
        if (mObserver != null) {
            if (mLocalUserPeer != null) {
                // Marks the local peer published whatever uid is passed in, which stops
                // onSendFirstLocal*Frame from setting it again.
                mLocalUserPeer.setHasFiredPublishResult(true);
            }
            mObserver.onPublishResult(sessType, uid);
        }
    }

    public void onUnpublishResult(int sType, String uidStr) {
        LogUtil.d(TAG, "onUnpublishResult: uid = [" + uidStr + "] sType = [" + sType);
        if (mObserver != null) {
            mObserver.onUnpublishResult(sType, uidStr);
        }
    }

    public void onPublishFreeze(BJYRtcCommon.BJYEngineType engineType, String message, boolean freeze) {
        if (mObserver != null) {
            mObserver.onPublishFreeze(engineType, message, freeze);
        }
    }

    public void onRemoteVideoAvailable(String uid, int sType, boolean available) {
        LogUtil.d(TAG, "onRemoteVideoAvailable , uid:[" + uid + "], sType :[" + sType + "]");
        int tencentIntUid = 0;
        try {
            // A failed conversion logs and returns before the observer hears anything.
            tencentIntUid = Integer.parseInt(Enums.convertUid(uid, sType));
        } catch (Exception e) {
            LogUtil.d(TAG, "uid convert error!!!");
            e.printStackTrace();
            return;
        }


        if (mObserver != null) {
            mObserver.onRemoteVideoAvailable(uid, sType, available);
            if (available) {
                // Video becoming available counts as the first frame for a mapped peer, even if
                // onFirstVideoFrame never fired; nothing shown clears this flag.
                if (mAllPeers.containsKey(tencentIntUid)) {
                    TencentPeer peer = mAllPeers.get(tencentIntUid);
                    if (peer != null && !peer.hasFiredFirstVideoFrame()) {
                        peer.setmHasFiredFirstVideoFrame(true);
                    }
                }
            }
        }
    }

    public void onRtcLag(String rtcSate) {
        if (mObserver != null) {
            // The lag state string is passed through unchanged.
            mObserver.onRtcLag(rtcSate);
        }
    }


    // 桌面分享开始采集
    @Override
    public void onScreenCaptureStarted() {
        if (mObserver != null) {
            mObserver.onScreenCaptureStarted();
        }

    }

    // 桌面分享停止采集
    @Override
    public void onScreenCaptureStopped(int i) {
        if (mObserver != null) {
            // The integer stop reason from TRTC is passed through unchanged.
            mObserver.onScreenCaptureStoped(i);
        }

    }

    // 桌面分享暂停采集
    @Override
    public void onScreenCapturePaused() {
        if (mObserver != null) {
            mObserver.onScreenCapturePaused();
        }
    }

    // 桌面分享恢复
    @Override
    public void onScreenCaptureResumed() {
        if (mObserver != null) {
            mObserver.onScreenCaptureResumed();
        }
    }


    @Override
    public void onStatistics(TRTCStatistics trtcStatistics) {

        // Runs once per remote stream; with no observer the whole entry is skipped.
        for (TRTCStatistics.TRTCRemoteStatistics trtcRemoteStatistics : trtcStatistics.remoteArray) {
            if (mObserver != null) {
                String uid = trtcRemoteStatistics.userId;
                // Integer.valueOf throws on a non-numeric id. A missing peer still lets stats
                // reach the observer, but skips the adapter push and the resolution check.
                TencentPeer peer = mAllPeers.get(Integer.valueOf(uid));
                BJYRtcEventObserver.RemoteStreamStats remoteStreamStats = new BJYRtcEventObserver.RemoteStreamStats();
                remoteStreamStats.fps = trtcRemoteStatistics.frameRate;
                remoteStreamStats.height = trtcRemoteStatistics.height;
                remoteStreamStats.receivedVideoBitrate = trtcRemoteStatistics.videoBitrate;
                remoteStreamStats.receivedAudioBitrate = trtcRemoteStatistics.audioBitrate;
                remoteStreamStats.width = trtcRemoteStatistics.width;
                remoteStreamStats.uid = uid;
                // Each remote stat is labelled with the session type derived from its user id.
                remoteStreamStats.sessType = Utility.convertFromSDKSessionType(
                        Enums.BJYSessionType.values()[Enums.getSessionTypeFromUserId(Enums.userIdToUid(uid))]);
                // The final loss figure from TRTC fills the video loss rate.
                remoteStreamStats.receivedVideoLostRate = trtcRemoteStatistics.finalLoss;
                //上抛状态给应用层

                if (mObserver != null) {
                    mObserver.onRemoteStreamStats(uid, remoteStreamStats);
                }

                if (tcAdapter != null && peer != null) {
                    // The adapter also gets the peer's current video and audio attach state along
                    // with the stats.
                    tcAdapter.pushRemoteStreamStats(uid, remoteStreamStats, peer.isVideoAttach(),
                            peer.isAudioAttach());
                    // When the adapter reports a new size, the change is raised with rotation 0
                    // and always as the camera master session, whatever sessType was computed
                    // above.
                    if (tcAdapter.updateRemoteStreamDimension(uid, remoteStreamStats.width,
                            remoteStreamStats.height)) {
                        if (mObserver != null) {
                            LogUtil.i(TAG, "Video resolution changed, uid=" + remoteStreamStats.uid
                                    + ", new size:" + remoteStreamStats.width + "x" + remoteStreamStats.height);

                            mObserver.onFrameResolutionChanged(remoteStreamStats.width, remoteStreamStats.height,
                                    0, Enums.SessionTypeToInteger(Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER), remoteStreamStats.uid);
                        }
                    }
                }
            }
        }

        // Each local stat entry is labelled as the camera master session.
        for (TRTCStatistics.TRTCLocalStatistics trtcLocalStatistics : trtcStatistics.localArray) {
            if (mObserver != null) {
                BJYRtcEventObserver.LocalStreamStats localStreamStats =
                        new BJYRtcEventObserver.LocalStreamStats();
                localStreamStats.audioBitrateSent = trtcLocalStatistics.audioBitrate;
                localStreamStats.videoBitrateSent = trtcLocalStatistics.videoBitrate;
                localStreamStats.fpsSent = trtcLocalStatistics.frameRate;
                localStreamStats.width = trtcLocalStatistics.width;
                localStreamStats.height = trtcLocalStatistics.height;
                localStreamStats.sessionType =
                        BJYRtcCommon.BJYSessionType.BJY_SESSION_CAMERA_MASTER;
                // An upLoss of exactly 100 leaves both upload loss fields at their defaults; for
                // example, an upLoss of 3 sets both to 3.
                if (trtcStatistics.upLoss != 100) {
                    localStreamStats.videoPacketsLostRateSent = trtcStatistics.upLoss;
                    localStreamStats.uploadLossRate = trtcStatistics.upLoss;
                }
                // Download loss is copied whatever its value, unlike upload loss.
                localStreamStats.downloadLossRate = trtcStatistics.downLoss;


                if (tcAdapter != null) {
                    // The adapter receives local stats before the observer does.
                    tcAdapter.pushLoaclStreamStats(localStreamStats);
                }
                if (mObserver != null) {
                    mObserver.onLocalStreamStats(localStreamStats);
                }

            }
        }
    }

}
