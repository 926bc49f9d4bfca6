/*
 * Translates callbacks from the BLive SDK listener into calls on a BJYRtcEventObserver, and keeps
 * per-user state in a concurrent map from numeric uid to BRTCPeer. String user ids are turned by
 * Enums into a numeric uid, a session type and the BJY uid that the observer receives. The audio
 * and video availability callbacks share each peer's attach flags and its fired-publish flag. This
 * makes onPublishResult fire once per peer, and the peer is dropped only when both media are gone.
 * Most forwarding is skipped until setRtcEngineObserver has been called. The local first-frame
 * callbacks need setLocalUserId to have run first.
 */
package com.baijiayun.bjyrtcengine.EventHandler;

import android.os.Bundle;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.BRTCAdapter;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors;
import com.baijiayun.bjyrtcengine.Defines.BRTCPeer;
import com.baijiayun.bjyrtcengine.Tools.Utility;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;
import com.baijiayun.blive.bean.MixSteamAddressBean;
import com.baijiayun.blive.context.BLiveDef;
import com.baijiayun.blive.listener.BLiveListener;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.brtc.sdk.BRTCDef;
import org.brtc.sdk.model.output.BRTCStatistics;

public class BRTCSdkEventHandler implements BLiveListener {

    private static final String TAG = "bjyrtc" + "-BRTCEventHandler";

    // rtc 事件回调
    private BJYRtcEventObserver mRtcEventObserver = null;
    //current uid peer
    private BRTCPeer mLocalUserPeer;
    //all users peer
    private final ConcurrentHashMap<Integer, BRTCPeer> mAllPeers = new ConcurrentHashMap<>();
    /**
     * Used to unsubscribe users who leave and to receive local statistics. It is set once in the
     * constructor.
     */
    private BRTCAdapter   mBRTCAdapter;
    /**
     * Turns true only on an enter-room callback that arrives while an observer is set, and false
     * on every exit.
     */
    private boolean isJoined = false;
    //-----------------------constructor-----------------------//
    public BRTCSdkEventHandler(BRTCAdapter adapter) {
        mBRTCAdapter = adapter;
    }

    //-----------------------public-----------------------//


    public boolean getJoinRoomState() {
        return isJoined;
    }

    /**
     * 设置 btc user id
     *
     * @param userId
     */
    public void setLocalUserId(String userId) {
        LogUtil.i(TAG, "setLocalUserId: " + userId);
        // Integer.parseInt throws NumberFormatException for an id that is not numeric. Each call
        // replaces the local peer, so its fired-publish flag starts again from a new BRTCPeer.
        mLocalUserPeer = new BRTCPeer(Integer.parseInt(userId));
    }

    /**
     * 设置rtc 回调
     *
     * @param rtcEventObserver
     */
    public void setRtcEngineObserver(BJYRtcEventObserver rtcEventObserver) {
        mRtcEventObserver = rtcEventObserver;
    }

    //-----------------------public private-----------------------//

    @Override
    public void onEnterBLiveRoom(long result) {
    }

    /**
     * The observer is always given 0 as the join result, whatever value the SDK passed. The join
     * flag is not set if no observer is attached yet.
     */
    @Override
    public void onEnterRoom(long result) {
        if (null != mRtcEventObserver) {
            LogUtil.i(TAG, "onEnterRoom, roomId: " + result);
            mRtcEventObserver.onJoinRoomResult(0);
            isJoined = true;
        }
    }

    /**
     * The SDK code and message are wrapped unchanged in a BJYRtcErrors. The error is only logged
     * when no observer is set.
     */
    @Override
    public void onError(int errCode, final String errMsg, Bundle extraInfo) {
        LogUtil.i(TAG, "onError: " + errCode + ", errMsg=" + errMsg);
        if (null != mRtcEventObserver) {
            BJYRtcErrors error = new BJYRtcErrors(errCode, errMsg);
            mRtcEventObserver.onOccurError(error);
        }
    }

    @Override
    public void onExitBLiveRoom(int reason) {
    }

    /**
     * Clearing the peers drops their fired-publish flags, so users seen again after a rejoin
     * produce a fresh onPublishResult.
     */
    @Override
    public void onExitRoom(int reason) {
        LogUtil.i(TAG, "onLeaveRoom, reason: " + reason);
        mAllPeers.clear();

        isJoined = false;
    }

    /**
     * This only registers the sender as a peer and logs it; no observer method is called. A peer
     * is created only when none exists, so existing attach and fired flags survive.
     */
    @Override
    public void onFirstAudioFrame(String userId) {
        if (null != mRtcEventObserver) {
            int uid = Enums.userIdToUid(userId);
            if (!mAllPeers.containsKey(uid)) {
                BRTCPeer brtcPeer = new BRTCPeer(uid);
                mAllPeers.put(uid, brtcPeer);
            }

            int sessType = Enums.getSessionTypeFromUserId(uid);
            LogUtil.d(TAG, "[callback] onFirstRemoteAudioFrame, uid=" + Enums.convertBRTCUidToBJYUid(uid) + ", sessType=" + sessType);
        }
    }

    /**
     * The first-frame notice is sent whether or not the user is in the peer map. The width, height
     * and stream type are ignored.
     */
    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        int inUserId = Enums.userIdToUid(userId);
        int sessionType = Enums.getSessionTypeFromUserId(inUserId);
        String bjyUid = Enums.convertBRTCUidToBJYUid(inUserId);
        LogUtil.i(TAG, "onFirstVideoFrameRendered, uid=" + inUserId);

        if (mRtcEventObserver != null) {
            mRtcEventObserver.onFirstFrameAvailable(bjyUid, sessionType);
        }
    }

    /**
     * The three mix-stream callbacks pass the path and address bean straight through when an
     * observer exists.
     */
    @Override
    public void onMixStreamAdded(String path,MixSteamAddressBean addressBean) {
        if (null != mRtcEventObserver) {
            mRtcEventObserver.onMixStreamAdded(path, addressBean);
        }
    }

    @Override
    public void onMixStreamRemoved(String path) {
        if (null != mRtcEventObserver) {
            mRtcEventObserver.onMixStreamRemoved(path);
        }
    }

    @Override
    public void onMixStreamUpdate(String path, MixSteamAddressBean addressBean) {
        if (null != mRtcEventObserver) {
            mRtcEventObserver.onMixStreamUpdate(path, addressBean);
        }
    }

    /**
     * Custom command messages, missed-message reports and SEI data are received but ignored.
     */
    @Override
    public void onRecvCustomCmdMsg(String user, int cmdID, int seq, byte[] msg) {

    }

    @Override
    public void onMissCustomCmdMsg(String user, int cmdID, int errCode, int missed) {

    }

    @Override
    public void onRecvSEIMsg(String userId, byte[] data) {

    }

    /**
     * This only adds the user to the peer map. The observer hears about the user later, through
     * the availability callbacks.
     */
    @Override
    public void onRemoteUserEnterRoom(String userId) {
        int bUserId = Enums.userIdToUid(userId);

        if (!mAllPeers.containsKey(bUserId)) {
            BRTCPeer brtcPeer = new BRTCPeer(bUserId);
            mAllPeers.put(bUserId, brtcPeer);
            LogUtil.i(TAG, "onUserJoined, uid= " + bUserId + ", current peers count:" +  mAllPeers.size());
        }
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        int uid = Enums.userIdToUid(userId);
        String bjyUid = Enums.convertBRTCUidToBJYUid(uid);
        int sessType = Enums.getSessionTypeFromUserId(uid);
        LogUtil.i(TAG, "onUserLeave, uid: " + uid + ", bjyUid: " + bjyUid);

        // The unsubscribe runs even without an observer. Removal from the map and the unpublish
        // notice happen only when one is set.
        mBRTCAdapter.unsubscribe(bjyUid, sessType, false);

        if (null != mRtcEventObserver) {
            mAllPeers.remove(uid);
            mRtcEventObserver.onUnpublishResult(sessType, bjyUid);
        }
    }

    /**
     * The four screen-capture callbacks are forwarded one-to-one, with the stop reason passed
     * through unchanged.
     */
    @Override
    public void onScreenCapturePaused() {
        if (null != mRtcEventObserver) {
            mRtcEventObserver.onScreenCapturePaused();
        }
    }

    @Override
    public void onScreenCaptureResumed() {
        if (null != mRtcEventObserver) {
            mRtcEventObserver.onScreenCaptureResumed();
        }
    }

    @Override
    public void onScreenCaptureStarted() {
        if (null != mRtcEventObserver) {
            mRtcEventObserver.onScreenCaptureStarted();
        }
    }

    @Override
    public void onScreenCaptureStoped(int reason) {
        if (null != mRtcEventObserver) {
            mRtcEventObserver.onScreenCaptureStoped(reason);
        }
    }

    /**
     * This only marks the local peer as published; no observer call is made. It dereferences the
     * peer, so setLocalUserId must have run before the SDK sends local frames.
     */
    @Override
    public void onSendFirstLocalAudioFrame() {

        LogUtil.d(TAG, "onSendFirstLocalAudioFrame Success!");
        if (null != mRtcEventObserver) {
            if (!mLocalUserPeer.hasFiredPublishResult()) {
                mLocalUserPeer.setHasFiredPublishResult(true);
            }
        }
    }

    @Override
    public void onSendFirstLocalVideoFrame(int streamType) {
        LogUtil.d(TAG, "onSendFirstLocalVideoFrame, uid=" + streamType);

        if (null != mRtcEventObserver) {
            if (!mLocalUserPeer.hasFiredPublishResult()) {
                mLocalUserPeer.setHasFiredPublishResult(true);
            }
        }
    }


    @Override
    public void onStartTranscode(String s) {

    }

    /**
     * Remote entries are forwarded before local ones. Each list is walked in the order the SDK
     * supplied it.
     */
    @Override
    public void onStatistics(BRTCStatistics statistics) {
        ArrayList<BRTCStatistics.BRTCLocalStatistics> localArray = statistics.localArray;
        ArrayList<BRTCStatistics.BRTCRemoteStatistics> remoteArray = statistics.remoteArray;

        //callback remote stats
        for (BRTCStatistics.BRTCRemoteStatistics brtcRemoteStatistics : remoteArray) {
            String uid = brtcRemoteStatistics.userId;
            BJYRtcEventObserver.RemoteStreamStats stats = new BJYRtcEventObserver.RemoteStreamStats();
            stats.uid = uid;
            stats.fps = brtcRemoteStatistics.frameRate;
            stats.height = brtcRemoteStatistics.height;
            stats.receivedVideoBitrate = brtcRemoteStatistics.videoBitrate;
            stats.receivedAudioBitrate = brtcRemoteStatistics.audioBitrate;
            stats.width = brtcRemoteStatistics.width;
            // Each remote entry is tagged with the session type derived from its user id.
            stats.sessType = Utility.convertFromSDKSessionType(
                    Enums.BJYSessionType.values()[Enums.getSessionTypeFromUserId(Enums.userIdToUid(uid))]);
            // The SDK's final loss figure is reported as the received video loss rate.
            stats.receivedVideoLostRate = brtcRemoteStatistics.finalLoss;

            if (null != mRtcEventObserver) {
                mRtcEventObserver.onRemoteStreamStats(uid, stats);
            }
        }

        //callback local stats
        for (BRTCStatistics.BRTCLocalStatistics brtcLocalStatistics : localArray) {
            BJYRtcEventObserver.LocalStreamStats startStats = new BJYRtcEventObserver.LocalStreamStats();
            startStats.audioBitrateSent = brtcLocalStatistics.audioBitrate;
            startStats.videoBitrateSent = brtcLocalStatistics.videoBitrate;
            startStats.fpsSent = brtcLocalStatistics.frameRate;

            startStats.width = brtcLocalStatistics.width;
            startStats.height = brtcLocalStatistics.height;
            // Every local entry is labelled as the master camera session, whatever stream it
            // describes.
            startStats.sessionType = BJYRtcCommon.BJYSessionType.BJY_SESSION_CAMERA_MASTER;
            // The loss rates come from the whole statistics object, not from the entry, so every
            // local entry carries the same values. The upload loss fills both the video-loss and
            // upload-loss fields.
            startStats.videoPacketsLostRateSent = statistics.upLoss;
            startStats.uploadLossRate = statistics.upLoss;
            startStats.downloadLossRate = statistics.downLoss;

            if(mBRTCAdapter != null) {
                // The adapter gets each local stats object before the observer does. Both receive
                // the same instance.
                mBRTCAdapter.pushLocalStreamStats(startStats);
            }

            if (null != mRtcEventObserver) {
                mRtcEventObserver.onLocalStreamStats(startStats);
            }
        }
    }

    @Override
    public void onStopTranscode(String s) {

    }

    /**
     * The connection-lost, recovery and reconnect callbacks are ignored.
     */
    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onConnectionRecovery() {

    }

    @Override
    public void onTryToReconnect() {

    }

    /**
     * Take a new peer. Audio true stores the peer, fires onPublishResult once and then reports
     * audio available. A later video true finds the flag already set and skips publish. Audio
     * false while video is attached keeps the peer. When the last medium goes, the flag is reset
     * and the peer removed, so the next availability publishes again.
     */
    @Override
    public void onUserAudioAvailable(String userId, boolean avail) {
        int uid = Enums.userIdToUid(userId);
        int sessionType = Enums.getSessionTypeFromUserId(uid);
        String bjyUid = Enums.convertBRTCUidToBJYUid(uid);

        // A peer is created here even without an observer, so the attach flag is always recorded.
        BRTCPeer brtcPeer = mAllPeers.get(uid);
        if (brtcPeer == null) {
            LogUtil.d(TAG, "onUserAudioAvailable(uid:" + bjyUid + ", sessType: " + sessionType + ", new BRTCPeer()");
            brtcPeer = new BRTCPeer(uid);
            mAllPeers.put(uid, brtcPeer);
        }

        brtcPeer.setAudioAttach(avail);
        LogUtil.d(TAG, "onUserAudioAvailable(uid:" + bjyUid + ", sessType: " + sessionType + ", available: " + avail + "), isVideoAttach: " + brtcPeer.isVideoAttach());

        if (null != mRtcEventObserver) {
            if (avail) {
                if (!brtcPeer.hasFiredPublishResult()) {
                    brtcPeer.setHasFiredPublishResult(true);
                    mRtcEventObserver.onPublishResult(sessionType, bjyUid);
                }
                mRtcEventObserver.onRemoteAudioAvailable(bjyUid, sessionType, true);
            } else {
                mRtcEventObserver.onRemoteAudioAvailable(bjyUid, sessionType, false);
                // The peer is removed only when video is also off. Without an observer nothing is
                // removed.
                if (!brtcPeer.isVideoAttach()) {
                    brtcPeer.setHasFiredPublishResult(false);
                    mAllPeers.remove(uid);
                }
            }
        }
    }

    /**
     * The variant with a numeric role is ignored. Only the BLiveRoleType variant reaches the
     * observer.
     */
    @Override
    public void onSwitchRole(int newRole, String reason) {

    }

    @Override
    public void onSwitchRole(BLiveDef.BLiveRoleType blRoleType) {
        if (null != mRtcEventObserver) {
            mRtcEventObserver.onSwitchRole(blRoleType);
        }
    }

    /**
     * Sub-stream availability is only logged. It does not touch the peer map or the observer.
     */
    @Override
    public void onUserSubStreamAvailable(String userId, boolean available) {
        LogUtil.d(TAG, "onUserSubStreamAvailable(uid:" + userId + ", available: " + available );
    }

    /**
     * This mirrors the audio handler with the roles swapped. Video sets the video flag, and the
     * peer is removed only when audio is also detached.
     */
    @Override
    public void onUserVideoAvailable(String userId, boolean avail) {
        int uid = Enums.userIdToUid(userId);
        int sessionType = Enums.getSessionTypeFromUserId(uid);
        String bjyUid = Enums.convertBRTCUidToBJYUid(uid);

        BRTCPeer brtcPeer = mAllPeers.get(uid);
        if (brtcPeer == null) {
            LogUtil.d(TAG, "onUserVideoAvailable(uid:" + bjyUid + ", new BRTCPeer()");
            brtcPeer = new BRTCPeer(uid);
            mAllPeers.put(uid, brtcPeer);
        }

        brtcPeer.setVideoAttach(avail);
        LogUtil.d(TAG, "onUserVideoAvailable(uid:" + bjyUid + ", sessType: " + sessionType + ", available: " + avail + "), isAudioAttach: " + brtcPeer.isAudioAttach());

        if (null != mRtcEventObserver) {
            if (avail) {
                // This line is logged on every video-available event, even when the publish result
                // has already fired and is skipped.
                LogUtil.d(TAG, "[callback] onPublishResult, uid=" + bjyUid + ", sessType=" + sessionType+ ", from onUserVideoAvailable");
                if (!brtcPeer.hasFiredPublishResult()) {
                    brtcPeer.setHasFiredPublishResult(true);
                    mRtcEventObserver.onPublishResult(sessionType, bjyUid);
                }
                mRtcEventObserver.onRemoteVideoAvailable(bjyUid, sessionType, true);
            } else {
                LogUtil.d(TAG, "uid=" + bjyUid + ", sessType=" + sessionType + ", from onUserVideoAvailable. brtcPeer.isAudioAttach()" + brtcPeer.isAudioAttach());
                mRtcEventObserver.onRemoteVideoAvailable(bjyUid, sessionType, false);
                // If audio is still attached, the peer and its fired flag are kept, so a later
                // video return does not publish again.
                if (!brtcPeer.isAudioAttach()) {
                    brtcPeer.setHasFiredPublishResult(false);
                    mAllPeers.remove(uid);
                }
            }
        }
    }

    /**
     * Volume reports are ignored.
     */
    @Override
    public void onUserVoiceVolume(ArrayList<BRTCDef.BRTCVolumeInfo> arrayList, int totalVolume) {

    }
}
