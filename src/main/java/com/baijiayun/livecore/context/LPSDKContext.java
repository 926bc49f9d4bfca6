/*
 * Declares the one object that the view models and LiveRoomImpl share for a room's state and
 * connections. Launch runs through three task queues made here, each reporting to the listener
 * passed in. Launch progress is reported as a position out of a total, and the launch ends with
 * either the LiveRoom or an LPError. LiveRoomImpl reads the room data, token, partner config,
 * servers and view models through this interface on each call. Several values have setters
 * (teacher user, group id, dual-stream mode, broadcasting, broadcast room id, error listener), so
 * what a caller reads can change during the session.
 */
package com.baijiayun.livecore.context;

import android.content.Context;

import com.baijiayun.livecore.ChatWSServer;
import com.baijiayun.livecore.hubble.LPHubbleManager;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.listener.LPRoomStatusListener;
import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPLoginModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.chatresponse.LPResChatLoginModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.models.launch.LPFeatureConfig;
import com.baijiayun.livecore.models.launch.LPRoomInfo;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginModel;
import com.baijiayun.livecore.network.LPWebServer;
import com.baijiayun.livecore.network.RoomSocketServer;
import com.baijiayun.livecore.utils.LPSDKTaskQueue;
import com.baijiayun.livecore.viewmodels.ChatVM;
import com.baijiayun.livecore.viewmodels.CloudFileVM;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.viewmodels.impl.LPGlobalViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPMediaViewModel;
import com.baijiayun.livecore.wrapper.LPAVManager;

import java.util.ArrayList;
import java.util.List;

/**
 * State and services of one live room: enter-room data, the server connections, the view models
 * and the launch callbacks. RoomContextImpl implements it.
 */
public interface LPSDKContext {

    // Launch

    LPSDKTaskQueue createInitialTaskQueue(LPSDKTaskQueue.LPTaskQueueListener initQueueListener);

    LPSDKTaskQueue createRoomTaskQueue(LPSDKTaskQueue.LPTaskQueueListener roomQueueListener);

    LPSDKTaskQueue createChatTaskQueue(LPSDKTaskQueue.LPTaskQueueListener chatQueueListener);

    void setLaunchListener(LPLaunchListener launchListener);

    void setRoomStatusListener(LPRoomStatusListener roomStatusListener);

    /**
     * Takes the finished LiveRoom. onLaunchSteps and onLaunchError take the progress count and the
     * failure, whose LPError code is negative.
     */
    void onLaunchSuccess(LiveRoom liveRoom);

    void onLaunchSteps(int position, int total);

    void onLaunchError(LPError error);

    /**
     * LiveRoomImpl.quitRoom calls this only after destroying the view models it built itself on
     * this context.
     */
    void onDestroy();

    // Enter-room data

    Context getContext();

    LPConstants.LPDeployType getDeployType();

    LPRoomInfo getRoomInfo();

    LPEnterRoomNative getEnterRoomConfig();

    LPEnterRoomNative.LPPartnerConfig getPartnerConfig();

    LPFeatureConfig getFeatureConfig();

    List<LPEnterRoomNative.LPSubRoomModel> getSubRoomList();

    String getPartnerId();

    /**
     * LiveRoomImpl sends this together with the room id to fetch the study report list.
     */
    String getRoomToken();

    LPLoginModel getMasterInfo();

    LPIpAddress getMasterServerIpAddress();

    LPResRoomLoginModel getRoomLoginModel();

    LPResChatLoginModel getChatLoginModel();

    LPMediaModel getMediaInfo();

    List<LPExpressionModel> getExpressions();

    /**
     * LiveRoomImpl exposes these as the static PPT options; getDefaultPicHost below is the host it
     * hands out as the main one.
     */
    List<String> getBackupPicHosts();

    String getDefaultPicHost();

    String[] getAuditionEndInfo();

    // Users and roles

    LPUserModel getCurrentUser();

    LPUserModel getTeacherUser();

    void setTeacherUser(LPUserModel user);

    IUserModel getPresenterUser();

    LPConstants.LPUserType getRole();

    boolean isTeacherOrAssistant();

    boolean isGroupTeacherOrAssistant();

    boolean isPresenter();

    boolean isAudition();

    int getGroupId();

    void setGroupId(int groupId);

    // Room features

    boolean isDualTeacher();

    boolean isDualStreamModelEnabled();

    void setDualStreamModeEnabled(boolean enabled);

    boolean isGroupLive();

    boolean isMockLive();

    boolean isPushLive();

    boolean enableBLive();

    boolean enableMultiWhiteboard();

    boolean enableMyGroupUsersPublish();

    boolean enableGroupUsersPublic();

    boolean isGenerateCourseReport();

    boolean getDisplayAccumulateUserSrc();

    boolean isMixModeOn();

    float getBufferTime();

    float getMicVolumeLevel();

    LPConstants.LPLinkType getLinkType();

    boolean isBroadcasting();

    void setIsBroadcasting(boolean isBroadcasting);

    String getBroadcastRoomId();

    void setBroadcastRoomId(String roomId);

    // Errors and debug log

    OnLiveRoomListener getRoomErrorListener();

    /**
     * LiveRoomImpl.setErrorListener forwards the UI's listener here unchanged;
     * getRoomErrorListener returns whatever was set last.
     */
    void setErrorListener(OnLiveRoomListener listener);

    ArrayList<String> getDebugLog();

    void updateDebugLog(String log);

    // Servers, view models and media

    RoomSocketServer getRoomServer();

    ChatWSServer getChatServer();

    LPWebServer getWebServer();

    LPHubbleManager getHubbleManager();

    LPAVManager getAVManager();

    /**
     * LiveRoomImpl reads class start and end, the mic and hand-up bans, layout, awards, turntables
     * and admin rights from this one view model.
     */
    LPGlobalViewModel getGlobalVM();

    SpeakQueueVM getSpeakQueueVM();

    ChatVM getChatVM();

    OnlineUserVM getOnlineUserVM();

    CloudFileVM getCloudFileVM();

    LPMediaViewModel getMediaVM();
}
