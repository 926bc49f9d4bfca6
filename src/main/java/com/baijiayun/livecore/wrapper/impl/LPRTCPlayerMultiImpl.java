/*
 * Keeps teacher media, and an assistant's main-camera or media stream, out of the
 * stream-replacement logic, while all other users keep the behavior of LPRTCPlayerReplaceImpl.
 * Most overrides map the id with toRtmpStreamId when a source type is given, then ask
 * isTeacherOrAssistantMedia. For those users they call a base routine such as onPublishResult,
 * closePlayback or doPlayVideo directly; for everyone else they defer to the parent. The check
 * reads the shared mediaModels map, and isVideoPlaying reads streamModels, so both need the user's
 * entries to be present already. The listener notifications here forward the id unchanged for
 * every user.
 */
package com.baijiayun.livecore.wrapper.impl;

import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.utils.LPMediaIdUtils;
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener;
import com.baijiayun.livecore.wrapper.model.LPRTCStreamModel;

/**
 * desc: 基于多路流和RTC连麦：
 *
 * 老师和辅助的流不走替换流逻辑，其他用户沿用替换流逻辑。
 */
class LPRTCPlayerMultiImpl extends LPRTCPlayerReplaceImpl {

    public LPRTCPlayerMultiImpl(BJYRtcEngine rtcEngine, LPSDKContext sdkContext) {
        super(rtcEngine, sdkContext);
    }

    @Override
    public void notifyPublishResult(int result, String mediaId) {

        // The engine id is built from the raw id and the publish type, and is used for both the
        // role check and the stream lookup.
        String engineMediaId = toRtmpStreamId(mediaId, result);

        if (isTeacherOrAssistantMedia(engineMediaId)) {
            // Read before onPublishResult runs, so the null check below sees streamModels as it
            // was before that call.
            LPRTCStreamModel streamModel = streamModels.get(engineMediaId);

            onPublishResult(mediaId, result);

            AliYunLogHelper.getInstance().addDebugLog("LPRTCPlayerBase","onPublishResult streamModel=" + (streamModel == null) + ", mediaId="+engineMediaId);
            // 0 主摄像机推流
            // 1 副摄像机推流
            // 4 主屏媒体公开课
            // 5 副屏推媒体
            if (
                    streamModel == null &&
                            (result == 0 || result == 4 || result == 5)
            ) {
                // A media-publish notice goes out only when no stream model existed and the type
                // is 0, 4 or 5; type 1 never triggers one here.
                notifyMediaPublish(engineMediaId);
            }

        } else {
            // Other users go through the parent's replacement handling.
            super.notifyPublishResult(result, mediaId);
        }
    }

    @Override
    public void notifyUnPublishResult(int result, String mediaId) {
        String engineMediaId = toRtmpStreamId(mediaId, result);

        if (isTeacherOrAssistantMedia(engineMediaId)) {
            onUnPublishResult(mediaId, result);
        } else {
            super.notifyUnPublishResult(result, mediaId);
        }
    }

    @Override
    public void notifyRemoteVideoAvailable(String mediaId, int videoSourceType, boolean available) {
        String engineStreamId = toRtmpStreamId(mediaId, videoSourceType);

        if (isTeacherOrAssistantMedia(engineStreamId)) {
            onRemoteVideoAvailable(mediaId, videoSourceType, available);
        } else {
            super.notifyRemoteVideoAvailable(mediaId, videoSourceType, available);
        }
    }

    @Override
    public void notifyReadyToPlay(String mediaId) {
        for (LPPlayerListener playerListener : playerListeners) {
            playerListener.onReadyToPlay(mediaId);
        }
    }

    /**
     * 媒体公开课，辅助/老师，不要去拉mainMedia
     */
    @Override
    public void prepareMediaPlayback(LPMediaModel mediaModel) {
        // This is decided by user type alone, so every assistant stream is skipped here, not just
        // the main camera and media streams that isTeacherOrAssistantMedia accepts.
        if (mediaModel.getUser().getType() == LPConstants.LPUserType.Teacher ||
                mediaModel.getUser().getType() == LPConstants.LPUserType.Assistant) {
            // 不处理
        } else {
            super.prepareMediaPlayback(mediaModel);
        }
    }

    @Override
    public void onFirstFrame(String mediaId, int videoSourceType) {

        String engineStreamId = toRtmpStreamId(mediaId, videoSourceType);

        if(isTeacherOrAssistantMedia(engineStreamId)){
            // handleFirstFrame replaces the parent onFirstFrame, so the parent's ready-to-play
            // step for types 2 and 4 is skipped for these users.
            handleFirstFrame(mediaId, videoSourceType);
        }else{
            super.onFirstFrame(mediaId, videoSourceType);
        }

    }

    @Override
    public LPMediaModel convertMediaModel(LPMediaModel inputModel) {

        if(isTeacherOrAssistantMedia(inputModel.getMediaId())){
            // The model is returned as is: no audio sync from the camera stream, no override merge
            // and no copy.
            return inputModel;
        }
        return super.convertMediaModel(inputModel);
    }

    @Override
    public boolean isVideoPlaying(String mediaId) {
        if(isTeacherOrAssistantMedia(mediaId)){
            // Reads the stream model flag directly and skips the parent's "-1" shortcut and
            // override lookup; an id with no stream model gives false.
            return streamModels.containsKey(mediaId) && streamModels.get(mediaId).isVideoPlaying;
        }
        return super.isVideoPlaying(mediaId);
    }

    @Override
    public void playAVClose(String mediaId) {
        if (isTeacherOrAssistantMedia(mediaId)) {
            // 不用置空,这里没有替换流
            closePlayback(mediaId);
        } else {
            super.playAVClose(mediaId);
        }
    }

    @Override
    public void playVideo(String mediaId, LPVideoView playView) {
        if (isTeacherOrAssistantMedia(mediaId)) {
            // 不用置空,这里没有替换流
            doPlayVideo(mediaId, playView);
        } else {
            super.playVideo(mediaId, playView);
        }
    }

    public final String getBaseMediaId(String mediaId) {
        if (mediaId.contains("_")) {
            // Keeps the text before the first underscore, e.g. "1001_2" gives "1001"; an id
            // without an underscore is returned whole.
            return mediaId.substring(0, mediaId.indexOf("_"));
        } else {
            return mediaId;
        }
    }


    /**
     * 老师的媒体，或辅助的主摄像头/媒体流，返回true
     */
    public final boolean isTeacherOrAssistantMedia(String mediaId) {
        // The lookup tries the full id, then the base id; an id found under neither is treated as
        // a normal user.
        LPMediaModel mediaModel = mediaModels.get(mediaId);

        if (mediaModel == null) {
            // 可能是 userId_streamType 的格式
            mediaModel = mediaModels.get(getBaseMediaId(mediaId));
        }

        if (mediaModel == null) {
            return false;
        }

        if (mediaModel.getUser().getType() == LPConstants.LPUserType.Teacher) {
            return true;
        }

        // The source type comes from the full id, so an assistant stream of any other source type
        // stays on the replacement path.
        boolean isAssistantTeacherMedia = mediaModel.getUser().getType() == LPConstants.LPUserType.Assistant &&
                (
                        LPMediaIdUtils.getMediaSourceType(mediaId) == LPConstants.MediaSourceType.Media ||
                                LPMediaIdUtils.getMediaSourceType(mediaId) == LPConstants.MediaSourceType.MainCamera
                );

        return isAssistantTeacherMedia;
    }

    @Override
    public void playVideo(String mediaId, LPVideoView playView, LPConstants.VideoDefinition videoDefinition) {
        // The definition is ignored and the two-argument playVideo above decides how to play.
        playVideo(mediaId, playView);
    }


    @Override
    public void notifyPlayClose(String mediaId) {
        // The parent converts ids with toEngineStreamId before notifying; this method and the
        // three other notify overrides below pass the id unchanged for every user.
        for (LPPlayerListener playerListener : playerListeners) {
            playerListener.onPlayClose(mediaId);
        }
    }

    @Override
    public void notifyPlayVideoSuccess(String mediaId) {
        for (LPPlayerListener playerListener : playerListeners) {
            playerListener.onPlayVideoSuccess(mediaId);
        }
    }

    @Override
    public boolean isMediaReady(LPMediaModel mediaModel) {
        // Teacher and assistant media count as ready at once, without the parent's checks on the
        // main stream.
        if(isTeacherOrAssistantMedia(mediaModel.getMediaId())){
            return true;
        }
        return super.isMediaReady(mediaModel);
    }

    @Override
    public void notifyPlayAudioSuccess(String mediaId) {
        for (LPPlayerListener observer : playerListeners) {
            observer.onPlayAudioSuccess(mediaId);
        }
    }

    @Override
    public void notifyStreamConnectionChange(String mediaId, boolean isConnect) {
        for (LPPlayerListener playerListener : playerListeners) {
            playerListener.onStreamConnectionChange(mediaId, isConnect);
        }
    }

}
