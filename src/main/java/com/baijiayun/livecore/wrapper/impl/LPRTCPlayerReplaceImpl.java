/*
 * Plays RTC streams so that a user's camera stream can be shown through a related stream: type 0
 * through type 2 or 4, and type 1 through type 3 or 5, as getOverrideMediaId picks from the ids
 * held in streamModels. Publish, unpublish and remote-video events first run the base handling.
 * They then start the replacement in the camera's view, or restore the camera stream when the
 * replacement goes away. playVideo and playAVClose resolve the override on each call, so callers
 * pass the camera id, and the model flags decide how audio and video are split between the two
 * streams. Listener notices carry ids converted by toEngineStreamId.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.text.TextUtils;

import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener;
import com.baijiayun.livecore.wrapper.model.LPRTCStreamModel;

import io.reactivex.Flowable;

/**
 * desc: 基于主流替换流和RTC连麦
 */
public class LPRTCPlayerReplaceImpl extends LPRTCPlayerBase {

    public LPRTCPlayerReplaceImpl(BJYRtcEngine rtcEngine, LPSDKContext sdkContext) {
        super(rtcEngine, sdkContext);
    }

    /**
     * The flag is accepted and ignored by this player.
     */
    @Override
    public void setPlayTcpWitIjk(boolean playTcpWitIjk) {
    }

    @Override
    public void notifyRemoteVideoAvailable(String userId, int videoSourceType, boolean isAvailable) {
        // The base handling runs first; the replacement steps below run only when video becomes
        // available.
        super.notifyRemoteVideoAvailable(userId, videoSourceType, isAvailable);

        if (!isAvailable) {
            return;
        }
        String engineStreamId = toRtmpStreamId(userId, videoSourceType);

        switch (videoSourceType) {
            case 2:
                // The view is looked up by the user id, not by the type-2 id being played.
                playVideo(engineStreamId, videoViews.get(userId));
                break;
            case 3:
            case 5:

                // 副流恢复
                String mainAvStreamId = toRtmpStreamId(userId, 1);
                // isBaseVideoPlaying is used so that a running override does not count; the
                // replacement happens only while the type-1 stream itself plays.
                if (isBaseVideoPlaying(mainAvStreamId)) {
                    // 替换流
                    LPVideoView mainView = videoViews.get(mainAvStreamId);
                    // 置空
                    playAVClose(mainAvStreamId);
                    playVideo(engineStreamId, mainView);

                    // Audio is started for the type-1 id after the replacement video, so sound
                    // comes from the camera stream while the picture comes from type 3 or 5.
                    playAudio(mainAvStreamId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyReadyToPlay(String mediaId) {
        for (LPPlayerListener playerListener : playerListeners) {
            playerListener.onReadyToPlay(mediaId);
        }
    }

    @Override
    public void prepareMediaPlayback(LPMediaModel mediaModel) {
        // Both the given media and the user's type-0 stream are closed before deciding what to
        // replay.
        String mainUserId = toRtmpStreamId(mediaModel.getUser().getUserId(), 0);
        playAVClose(mediaModel.getMediaId());
        playAVClose(mainUserId);
        // The type-0 stream is replayed if this model or the stored type-0 model has audio or
        // video on; playVideo may then swap in an override stream.
        if (mediaModel.isAudioOn() || mediaModel.isVideoOn()) {
            playVideo(mainUserId, videoViews.get(mainUserId));
        } else {
            LPMediaModel mainUserModel = mediaModels.get(mainUserId);

            if (mainUserModel != null && (mainUserModel.isAudioOn() || mainUserModel.isVideoOn())) {
                playVideo(mainUserId, videoViews.get(mainUserId));
            }
        }
    }

    @Override
    public void onFirstFrame(String mediaId, int videoSourceType) {
        super.onFirstFrame(mediaId, videoSourceType);

        // Only types 2 and 4, which can stand in for a type-0 camera, send the ready-to-play
        // notice, and they send it with the id as received.
        if ((videoSourceType == 4 || videoSourceType == 2)) {
            notifyReadyToPlay(mediaId);
        }
    }

    @Override
    public Flowable<LPConstants.LPLinkType> getObservableOfPresenterUpStreamLinkType() {
        // Completes at once without items, so subscribers never receive a link type from this
        // player.
        return Flowable.empty();
    }

    @Override
    public LPMediaModel convertMediaModel(LPMediaModel inputModel) {
        String userId = inputModel.getUser().getUserId();

        // 屏幕共享的流，把对应的media取出来，同步音频状态
        switch (inputModel.getMediaSourceType()) {
            // A main screen share takes audioOn from the type-0 model and an ext screen share from
            // the type-1 model; a missing model leaves the value unchanged.
            case MainScreenShare:
                String mainScreenMeidaId = toRtmpStreamId(userId, 0);
                LPMediaModel mainScreenMediaModal = mediaModels.get(mainScreenMeidaId);

                if (mainScreenMediaModal != null) {
                    // This writes into inputModel itself, so the caller's object changes as well
                    // as the returned copy.
                    inputModel.audioOn = mainScreenMediaModal.audioOn;
                }
                break;
            case ExtScreenShare:
                String extMediaId = toRtmpStreamId(userId, 1);
                LPMediaModel extMediaModal = mediaModels.get(extMediaId);

                if (extMediaModal != null) {
                    inputModel.audioOn = extMediaModal.audioOn;
                }
                break;
            default:
                break;
        }

        String overRideId = getOverrideMediaId(inputModel.getMediaId());

        if (!TextUtils.isEmpty(overRideId)) {
            LPMediaModel overRideModel = mediaModels.get(overRideId);

            if (overRideModel != null) {
                // videoOn is OR-ed with the override's flag, e.g. a camera with video off and a
                // type-2 override with video on reports video on.
                inputModel.videoOn = inputModel.videoOn || overRideModel.videoOn;
            }
        }

        // The result is a new object holding only the fields copied below; every other
        // LPMediaModel field keeps its default.
        LPMediaModel mediaModel = new LPMediaModel();
        mediaModel.user = inputModel.user;
        mediaModel.classId = inputModel.classId;
        mediaModel.userId = inputModel.userId;
        mediaModel.messageType = inputModel.messageType;
        mediaModel.isScreenSharing = inputModel.isScreenSharing;
        mediaModel.keepAlive = inputModel.keepAlive;
        mediaModel.link_type = inputModel.link_type;
        mediaModel.publishServer = inputModel.publishServer;
        mediaModel.publishIndex = inputModel.publishIndex;
        mediaModel.audioOn = inputModel.audioOn;
        mediaModel.videoOn = inputModel.videoOn;
        mediaModel.mediaId = inputModel.mediaId;

        return mediaModel;
    }

    @Override
    public boolean isVideoPlaying(String mediaId) {
        // The id "-1" counts as playing without any lookup; getOverrideMediaId also returns null
        // for it.
        if ("-1".equals(mediaId)) {
            return true;
        }

        if (super.isVideoPlaying(mediaId)) {
            return true;
        }

        // Otherwise the id counts as playing when its override stream plays, e.g. a type-0 camera
        // whose type-2 replacement is running.
        String overRideId = getOverrideMediaId(mediaId);

        if (TextUtils.isEmpty(overRideId)) {
            return false;
        }

        return super.isVideoPlaying(overRideId);
    }

    @Override
    public void playAVClose(String mediaId) {
        String overRideId = getOverrideMediaId(mediaId);

        AliYunLogHelper.getInstance().addDebugLog("LPRTCPlayerBase", "关闭视频,替换流,mediaId=" + mediaId + "--overrideMediaId=" + overRideId);
        // Without an override the base close runs; with one, closePlayback closes the override
        // stream first and then the requested id.
        if (TextUtils.isEmpty(overRideId)) {
            super.playAVClose(mediaId);
        } else {
            closePlayback(overRideId);
            closePlayback(mediaId);
        }
    }

    @Override
    public void playVideo(String mediaId, LPVideoView playView, LPConstants.VideoDefinition videoDefinition) {
        // The definition is dropped and the override-aware playVideo is used.
        playVideo(mediaId, playView);
    }

    public final String getOverrideMediaId(String mediaId) {
        if ("-1".equals(mediaId)) {
            return null;
        }
        // The user part and the session type both come from mediaId; only session types 0 and 1
        // can have an override.
        String engineMediaId = toEngineStreamId(mediaId);
        int videoSourceType = getSessionType(mediaId);

        String overRideId = null;

        if (videoSourceType == 0) {
            // 取权限高的
            overRideId = toRtmpStreamId(engineMediaId, 2);
            if (streamModels.containsKey(overRideId)) {
                return overRideId;
            }

            overRideId = toRtmpStreamId(engineMediaId, 4);
            if (streamModels.containsKey(overRideId)) {
                return overRideId;
            }
        } else if (videoSourceType == 1) {
            // Type 1 follows the same order with type 3 before type 5.
            overRideId = toRtmpStreamId(engineMediaId, 3);
            if (streamModels.containsKey(overRideId)) {
                return overRideId;
            }

            overRideId = toRtmpStreamId(engineMediaId, 5);
            if (streamModels.containsKey(overRideId)) {
                return overRideId;
            }
        }
        // A null result means no override; callers test it with TextUtils.isEmpty.
        return null;
    }

    /**
     * 不考虑override的播放状态
     */
    public final boolean isBaseVideoPlaying(String mediaId) {
        // This calls LPRTCPlayerBase directly, so neither this class's isVideoPlaying override nor
        // a subclass's is involved.
        return super.isVideoPlaying(mediaId);
    }

    @Override
    public void setCDNResolution(LPConstants.LPCDNResolution cdnResolution) {
        super.setCDNResolution(cdnResolution);
    }

    @Override
    public void notifyPublishResult(int videoSourceType, String mediaId) {

        final LPRTCStreamModel streamModel;
        // The base publish handling runs before the replacement steps.
        super.notifyPublishResult(videoSourceType, mediaId);
        switch (videoSourceType) {
            case 2:
                // Type 2 always takes over the view keyed by mediaId.
                playVideo(toRtmpStreamId(mediaId, videoSourceType), videoViews.get(mediaId));
                break;
            case 3:
            case 5:
                // 判断是否在播放主摄像机，如果是，播放替换流，否则通知媒体推流
                if (isBaseVideoPlaying(toRtmpStreamId(mediaId, 1))) {
                    playVideo(toRtmpStreamId(mediaId, videoSourceType), videoViews.get(mediaId));
                } else {
                    notifyMediaPublish(toRtmpStreamId(mediaId, videoSourceType));
                }
                break;
            case 4:
                streamModel = streamModels.get(toRtmpStreamId(mediaId, videoSourceType));
                // Without a stream model for the type-4 id, nothing is played.
                if (streamModel == null) {
                    return;
                }
                LPLogger.d("LPRTCPlayerBase", "播放媒体文件,替换流：" + mediaId + ", view=" + videoViews.get(mediaId));
                // A view registered under the type-4 id is preferred; otherwise the view keyed by
                // mediaId is used.
                LPVideoView engineSubView = videoViews.get(toRtmpStreamId(mediaId, videoSourceType));

                if (engineSubView != null) {
                    // mediaId is passed instead of the type-4 id, so playVideo's override lookup
                    // chooses the stream that is shown.
                    playVideo(mediaId, engineSubView);
                } else {
                    playVideo(mediaId, videoViews.get(mediaId));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void playVideo(String mediaId, LPVideoView playView) {
        String overRideId = getOverrideMediaId(mediaId);
        if (TextUtils.isEmpty(overRideId)) {
            super.playVideo(mediaId, playView);
        } else {
            AliYunLogHelper.getInstance().addDebugLog("LPRTCPlayerBase", "播放视频,替换流,mediaId=" + mediaId + "--overrideMediaId=" + overRideId + "--" + mediaModels.containsKey(overRideId));
            LPMediaModel avMediaModel = mediaModels.get(overRideId);
            if (avMediaModel == null) {
                AliYunLogHelper.getInstance().addDebugLog("LPRTCPlayerBase", "chmUserMediaModel无数据,拉错流,mediaId=" + mediaId);
                // When the override has no media model, the requested id is played as if there
                // were no override.
                super.playVideo(mediaId, playView);
            } else {
                // With override video on, audio comes from the requested stream and video from the
                // override; with video off and audio on, audio comes from the override and video
                // from the requested stream; with both off nothing is started.
                if (avMediaModel.videoOn) {
                    super.playAudio(mediaId);
                    super.playVideo(overRideId, playView);
                } else if (avMediaModel.audioOn) {
                    super.playAudio(overRideId);
                    super.playVideo(mediaId, playView);
                }
            }
        }
    }

    @Override
    public void notifyUnPublishResult(int result, String mediaId) {
        // The base unpublish handling runs first; the remaining stream is then restored in the
        // view keyed by the unpublished id.
        super.notifyUnPublishResult(result, mediaId);
        String engineMediaId = toRtmpStreamId(mediaId, result);
        switch (result) {
            case 3:
            case 5:

                // Losing type 3 or 5 restores the type-1 stream; if there is no type-1 model, the
                // method ends here.
                String mainCameraMediaId =
                        toRtmpStreamId(mediaId, 1);
                LPMediaModel mediaModel = mediaModels.get(mainCameraMediaId);

                if (mediaModel == null) {
                    return;
                }

                // The stream is closed and then restarted: video if its model has video on,
                // otherwise audio if audio is on; with both off it stays closed.
                playAVClose(mainCameraMediaId);

                if (mediaModel.videoOn) {
                    playVideo(mainCameraMediaId, videoViews.get(engineMediaId));
                } else if (mediaModel.audioOn) {
                    playAudio(mainCameraMediaId);
                }
                break;
            case 1:
            case 2:
            case 4:

                LPLogger.d("LPRTCPlayerBase", "onUnPublishResult mediaId=" + engineMediaId);
                // Losing type 1, 2 or 4 restores the type-0 stream in the same way.
                String mainMediaId = toRtmpStreamId(mediaId, 0);
                LPMediaModel mainMediaModel = mediaModels.get(mainMediaId);

                if (mainMediaModel == null) {
                    return;
                }
                playAVClose(mainMediaId);

                if (mainMediaModel.videoOn) {
                    LPLogger.d("LPRTCPlayerBase", "onUnPublishResult 恢复主摄视频=" + mainMediaId);
                    playVideo(mainMediaId, videoViews.get(engineMediaId));
                } else if (mainMediaModel.audioOn) {
                    LPLogger.d("LPRTCPlayerBase", "onUnPublishResult 恢复主摄音频=" + mainMediaId);
                    playAudio(mainMediaId);
                }
                break;

        }
    }

    @Override
    public boolean isMediaReady(LPMediaModel mediaModel) {
        // Camera streams are always ready.
        if (mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.ExtCamera || mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.MainCamera) {
            return true;
        }

        // An ext screen share or ext media stream is ready when the user has no type-1 stream
        // model; with one, it falls through and gets false at the next check.
        if ((mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.ExtScreenShare
                || mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.ExtMedia) && !streamModels.containsKey(toRtmpStreamId(mediaModel.getUser().getUserId(), 1))) {
            return true;
        }

        // Apart from the cases above, only main screen share and media can be ready.
        if (mediaModel.getMediaSourceType() != LPConstants.MediaSourceType.MainScreenShare && mediaModel.getMediaSourceType() != LPConstants.MediaSourceType.Media) {
            return false;
        }

        String mainAvStreamId = toRtmpStreamId(mediaModel.getUser().getUserId(), 0);

        LPMediaModel mainMediaModel = mediaModels.get(mainAvStreamId);

        // Ready unless a type-0 model exists with video on, e.g. a media stream returns false
        // while the camera shows video.
        if (mainMediaModel != null) {
            return !mainMediaModel.videoOn;
        }
        return true;
    }

    @Override
    public void notifyPlayVideoSuccess(String mediaId) {
        // The id is converted with toEngineStreamId before it reaches listeners; the three notify
        // methods below do the same.
        String engineMediaId = toEngineStreamId(mediaId);
        for (LPPlayerListener playerListener : playerListeners) {
            playerListener.onPlayVideoSuccess(engineMediaId);
        }
    }

    @Override
    public void notifyPlayAudioSuccess(String mediaId) {
        String engineMediaId = toEngineStreamId(mediaId);
        for (LPPlayerListener playerListener : playerListeners) {
            playerListener.onPlayAudioSuccess(engineMediaId);
        }
    }

    @Override
    public void notifyStreamConnectionChange(String mediaId, boolean isConnect) {
        String engineMediaId = toEngineStreamId(mediaId);
        for (LPPlayerListener playerListener : playerListeners) {
            playerListener.onStreamConnectionChange(engineMediaId, isConnect);
        }
    }

    @Override
    public void notifyPlayClose(String mediaId) {
        String engineStreamId = toEngineStreamId(mediaId);
        for (LPPlayerListener playerListener : playerListeners) {
            playerListener.onPlayClose(engineStreamId);
        }
    }
}
