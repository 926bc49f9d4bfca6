// Stand-in for the vendor BLive SDK's room listener (com.baijiayun.blive.listener.BLiveListener), which this slice only implements.
package com.baijiayun.blive.listener;

import android.os.Bundle;

import com.baijiayun.blive.bean.MixSteamAddressBean;
import com.baijiayun.blive.context.BLiveDef;

import org.brtc.sdk.BRTCDef;
import org.brtc.sdk.model.output.BRTCStatistics;

import java.util.ArrayList;

/** The events of a BLive room, on the main thread. */
public interface BLiveListener {
    void onEnterRoom(long result);

    void onEnterBLiveRoom(long result);

    void onExitRoom(int reason);

    void onExitBLiveRoom(int reason);

    void onError(int errCode, String errMsg, Bundle extraInfo);

    void onRemoteUserEnterRoom(String userId);

    void onRemoteUserLeaveRoom(String userId, int reason);

    void onUserVideoAvailable(String userId, boolean available);

    void onUserAudioAvailable(String userId, boolean available);

    void onUserSubStreamAvailable(String userId, boolean available);

    void onFirstVideoFrame(String userId, int streamType, int width, int height);

    void onFirstAudioFrame(String userId);

    void onSendFirstLocalVideoFrame(int streamType);

    void onSendFirstLocalAudioFrame();

    void onUserVoiceVolume(ArrayList<BRTCDef.BRTCVolumeInfo> userVolumes, int totalVolume);

    void onStatistics(BRTCStatistics statistics);

    void onSwitchRole(int newRole, String reason);

    void onSwitchRole(BLiveDef.BLiveRoleType role);

    void onMixStreamAdded(String path, MixSteamAddressBean addressBean);

    void onMixStreamUpdate(String path, MixSteamAddressBean addressBean);

    void onMixStreamRemoved(String path);

    void onStartTranscode(String streamId);

    void onStopTranscode(String streamId);

    void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message);

    void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed);

    void onRecvSEIMsg(String userId, byte[] data);

    void onScreenCaptureStarted();

    void onScreenCapturePaused();

    void onScreenCaptureResumed();

    void onScreenCaptureStoped(int reason);

    void onConnectionLost();

    void onTryToReconnect();

    void onConnectionRecovery();
}
