/*
 * Declares the shared context of the playback SDK: version lookup, room event listener
 * registration, destruction, and access to the RoomServer, SAEngine, ChatServer, Android context,
 * current and teacher users, global view model and cloud video info.
 */
package com.baijiayun.playback.context;

import android.content.Context;

import com.baijiayun.playback.bean.models.LPUserModel;
import com.baijiayun.playback.mockserver.ChatServer;
import com.baijiayun.playback.mockserver.RoomServer;
import com.baijiayun.playback.signalanalysisengine.SAEngine;
import com.baijiayun.videoplayer.GlobalViewModel;
import com.baijiayun.videoplayer.bean.CloudVideoItem;
import com.baijiayun.videoplayer.bean.VideoItem;

public interface LPSDKContext {

    /**
     * 获取SDK版本号
     */
    String getVersion();

    /**
     * 设置监听对象，观察直播间内的事件变化
     *
     * @param listener OnLiveRoomListener
     */
    void setRoomListener(OnLiveRoomListener listener);

    /**
     * 获取当前注册的事件监听对象
     */
    OnLiveRoomListener getRoomListener();

    /**
     * 销毁LPSDKContext
     */
    void onDestroy();

    /**
     * 获取房间服务对象
     */
    RoomServer getRoomServer();

    SAEngine getSAEngine();

    ChatServer getChatServer();

    Context getContext();

    LPUserModel getCurrentUser();

    LPUserModel getTeacherUser();

    boolean isTeacherOrAssistant();


    GlobalViewModel getGlobalVM();

    /**
     * Looks up by user id and returns a VideoItem, while addCloudVideoInfo takes a CloudVideoItem;
     * the two are distinct types.
     */
    VideoItem getCloudVideoInfo(String userId);

    void addCloudVideoInfo(CloudVideoItem videoInfo);
}
