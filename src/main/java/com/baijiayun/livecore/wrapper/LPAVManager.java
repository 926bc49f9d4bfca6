package com.baijiayun.livecore.wrapper;

import com.baijia.baijiashilian.liveplayer.LivePlayer;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.listener.OnWebrtcStreamStatsListener;
import com.baijiayun.livecore.wrapper.listener.LPAVListener;
import com.baijiayun.livecore.wrapper.model.LPMediaServerInfoModel;

/**
 * Owns the room's media: the player and recorder, over the RTC engine or the native LivePlayer as
 * the media server info selects.
 */
public interface LPAVManager {

    // 按媒体服务器信息创建播放器和推流器
    void init(int localUserId, LPMediaServerInfoModel serverInfo);

    /**
     * Null on the RTC path, which has no LivePlayer.
     */
    LivePlayer getLivePlayer();

    LPPlayer getPlayer();

    LPRecorder getRecorder();

    void destroy();

    boolean isUseWebRTC();

    void setLPPlayerListener(LPAVListener avListener);

    // 设置 webrtc 流统计回调，interval 为回调间隔
    void setOnWebrtcStreamStats(int interval, OnWebrtcStreamStatsListener listener);

    void setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType type);
}
