package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;

import io.reactivex.Observable;

/**
 * Player view state, cloud video sync and extra media stream control for the room.
 */
public interface LPMediaVM {

    Observable<LPPlayerViewUpdateModel> getObservableOfPlayerViewUpdate();

    /**
     * Current value, beside the observable form above.
     */
    LPPlayerViewUpdateModel getPlayerViewUpdate();

    /**
     * 主播模式：是否显示视频、是否显示音频
     */
    void requestPlayerViewUpdate(LPPlayerViewUpdateModel model);

    /**
     * 监听结束播放外来媒体流指令
     */
    Observable<String> getObservableOfTerminateExtraStream();

    /**
     * 监听云教室视频信息，当前播放的视频信息
     */
    Observable<IMediaModel> getObservableOfCloudVideo();

    /**
     * 媒体文件地址
     *
     * @param fileId 媒体id
     */
    String getMediaCoursewareUrl(String fileId);

    /**
     * 发送同学视频的状态
     *
     * @param fileId 文件id
     * @param status "play", "pause", "end"   播放、暂停、结束
     */
    LPError sendBroadcastOfCloudVideoStatus(String fileId, LPConstants.LPCloudVideoStatus status);

    /**
     * 发送同学视频播放时间
     *
     * @param fileId
     * @param time
     */
    LPError sendBroadcastOfCloudVideoTime(String fileId, int time);

    /**
     * 发送同学视频播放速度
     *
     * @param fileId
     * @param speed
     */
    LPError sendBroadcastOfCloudVideoSpeed(String fileId, float speed);

    /**
     * 发送停止播放媒体通知
     */
    LPError sendBroadcastOfTerminateExtraStream(LPConstants.MediaSourceType mediaSourceType);

    /**
     * 发送SDK 层 媒体推/拉流
     *
     * @param isMobile 是否允许发布移动端的媒体流
     */
    void sendMediaPublish(boolean isMobile);

    /**
     * 更新发言状态
     *
     * @param isSpeaking 是否发言
     */
    void updateSpeakStatus(boolean isSpeaking);

}
