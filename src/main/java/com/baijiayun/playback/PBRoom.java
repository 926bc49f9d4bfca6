/*
 * Declares the playback room contract: RxJava streams for room events (announcement changes,
 * custom broadcasts, media playing, video status, presenter changes) and getters for users, room
 * id and token. It also exposes small-course playback settings, resource locations, the enterRoom
 * and quitRoom lifecycle, player binding, and the chat, online user, document list, toolbox and
 * shape view models. Callers subscribe to the observables and read the getters; implementations
 * hold the room state behind them.
 */
package com.baijiayun.playback;

import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.bean.models.LPJsonModel;
import com.baijiayun.playback.bean.models.imodels.IAnnouncementModel;
import com.baijiayun.playback.bean.models.imodels.IUserModel;
import com.baijiayun.playback.context.OnLiveRoomListener;
import com.baijiayun.playback.context.PBConstants;
import com.baijiayun.playback.mocklive.LPLaunchListener;
import com.baijiayun.playback.viewmodel.ChatVM;
import com.baijiayun.playback.viewmodel.DocListVM;
import com.baijiayun.playback.viewmodel.OnlineUserVM;
import com.baijiayun.playback.viewmodel.ShapeVM;
import com.baijiayun.playback.viewmodel.ToolBoxVM;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.bean.PartnerConfig;
import com.baijiayun.videoplayer.listeners.OnSwitchPlaybackListener;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface PBRoom {

    Observable<IAnnouncementModel> getObservableOfAnnouncementChange();

    Observable<LPJsonModel> getObservableOfCustomBroadcast();

    Observable<Boolean> getObservableOfPlayMedia();

    Observable<Boolean> getObservableOfVideoStatus();

    Observable<IUserModel> getObservableOfPresenterChange();

    OnLiveRoomListener getPBRoomListener();

    IUserModel getCurrentUser();

    IUserModel getCurrentPresenter();

    IUserModel getTeacherUser();

    long getRoomId();

    String getRoomToken();

    boolean isSmallCourseSignalPlayback();

    int getSmallCourseRecordType();

    int getSmallCourseBlackboardPage();

    void setOnSwitchPlaybackListener(OnSwitchPlaybackListener onSwitchPlaybackListener);

    boolean isPlaybackOffline();

    String getWhiteboardUrl();

    String getPackageSignalFile();

    Map<String, PBRoomData.UserVideo> getUserVideoInfo();

    String getAudioUrl();

    String getDefaultPicHost();

    List<String> getBackupPicHosts();

    /**
     * Returns nothing, so any outcome of entering can reach the caller only through the given
     * LPLaunchListener.
     */
    void enterRoom(LPLaunchListener lpLaunchListener);

    void quitRoom();

    PBConstants.TemplateType getTemplateType();

    HashMap<String, String> tryLocalPPTFile();

    int getRecordType();

    IBJYVideoPlayer getPlayer();

    /**
     * There are two binding methods, this one and bindCloudVideoPlayer, and both take the same
     * IBJYVideoPlayer type.
     */
    void bindPlayer(IBJYVideoPlayer videoPlayer);

    void bindCloudVideoPlayer(IBJYVideoPlayer videoPlayer);

    ChatVM getChatVM();

    OnlineUserVM getOnlineUserVM();

    DocListVM getDocListVM();

    ToolBoxVM getToolBoxVM();

    /**
     * Unlike the other view model accessors, this one takes a parameter, the listener that
     * receives shapes.
     */
    ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener lpShapeReceiverListener);

    void requestAnnouncement();

    void setMessageGroup(int groupId);

    void setMessageModeTAOnly(boolean show);

    PartnerConfig getPartnerConfig();
}
