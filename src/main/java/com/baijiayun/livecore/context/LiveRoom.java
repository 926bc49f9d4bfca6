package com.baijiayun.livecore.context;

import com.baijiayun.livecore.models.LPAwardUserInfo;
import com.baijiayun.livecore.models.LPDisableOtherStuVideoModel;
import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPStudyReportModel;
import com.baijiayun.livecore.models.LPTurntableModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserInModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.launch.CustomColor;
import com.baijiayun.livecore.models.launch.LPAwardConfig;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.models.launch.LPRoomInfo;
import com.baijiayun.livecore.viewmodels.ChatVM;
import com.baijiayun.livecore.viewmodels.CloudFileVM;
import com.baijiayun.livecore.viewmodels.DocListVM;
import com.baijiayun.livecore.viewmodels.DualTeacherVM;
import com.baijiayun.livecore.viewmodels.LiveEEVM;
import com.baijiayun.livecore.viewmodels.LiveShowVM;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.baijiayun.livecore.viewmodels.QuizVM;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.viewmodels.StudyRoomVM;
import com.baijiayun.livecore.viewmodels.ToolBoxVM;
import com.baijiayun.livecore.viewmodels.ZXYBVM;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;

import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;

/**
 * A launched live room, as the UI holds it: the room's data, its view models and media, and
 * quitting. LiveSDK.enterRoom hands it out; LiveRoomImpl implements it over RoomContextImpl.
 */
public interface LiveRoom {

    // Room data

    LPRoomInfo getRoomInfo();

    LPEnterRoomNative.LPPartnerConfig getPartnerConfig();

    LPUserModel getCurrentUser();

    IUserModel getPresenterUser();

    boolean isTeacherOrAssistant();

    boolean isBroadcasting();

    boolean isClassStarted();

    boolean isUseWebRTC();

    LPConstants.LPMediaType getRoomMediaType();

    LPConstants.SmallClassTemplateType getSmallClassTemplateType();

    boolean enableFixChatPanel1v1();

    CustomColor getCustomColor();

    List<LPExpressionModel> getExpressions();

    LPAwardConfig[] getAwardConfigs();

    boolean getForbidAllChatStatus();

    boolean getForbidAllAudioStatus();

    boolean getForbidRaiseHandStatus();

    LPConstants.RoomLayoutMode getCurrentRoomLayout();

    LPDisableOtherStuVideoModel getDisableOtherStudentVideoData();

    LPInteractionAwardModel getAwardValue();

    // Room events

    Observable<Integer> getObservableOfClassStart();

    Observable<Integer> getObservableOfClassEnd();

    Observable<IUserInModel> getObservableOfUserIn();

    Observable<LPConstants.RoomLayoutMode> getObservableOfRoomLayoutSwitch();

    Observable<LPDisableOtherStuVideoModel> getObservableOfDisableOtherStudentVideo();

    Observable<LPInteractionAwardModel> getObservableOfAward();

    Observable<Boolean> getObservableOfForbidAllAudioSubscribe();

    Observable<Boolean> getObservableOfForbidRaiseHand();

    // Commands

    void requestClassStart();

    /**
     * Forbids (or allows again) the students' mics, for the whole room.
     */
    void requestForbidAllAudio(boolean isForbid);

    /**
     * Forbids (or allows again) the students' hand-ups, for the whole room.
     */
    void requestForbidRaiseHand(boolean isForbid);

    /**
     * Sends an award from the current user; to is the single target ("-1" for the student list).
     */
    void requestAward(String to, List<String> students, String awardType, HashMap<String, LPAwardUserInfo> recordAward);

    /**
     * Hands the listener of the room's errors (those outside a direct call) to the room context.
     */
    void setErrorListener(OnLiveRoomListener listener);

    /**
     * The turntables started in the room, each with its drawn sector.
     */
    Observable<LPTurntableModel> getObservableOfTurntable();

    /**
     * Starts a turntable for the whole room, spinning to the model's sector.
     */
    void requestTurntable(LPTurntableModel turntable);

    // View models

    ChatVM getChatVM();

    OnlineUserVM getOnlineUserVM();

    SpeakQueueVM getSpeakQueueVM();

    CloudFileVM getCloudFileVM();

    DocListVM getDocListVM();

    ToolBoxVM getToolBoxVM();

    StudyRoomVM getStudyRoomVM();

    QuizVM getQuizVM();

    LiveShowVM getLiveShowVM();

    LiveEEVM getLiveEEVM();

    DualTeacherVM getDualTeacherVM();

    ZXYBVM getZXYBVM();

    // Media

    LPPlayer getPlayer();

    LPRecorder getRecorder();

    /**
     * The room's study reports.
     */
    Observable<List<LPStudyReportModel>> requestStudyReportList();

    /**
     * Leaves the room: destroys the view models and the room context, which closes the sockets.
     */
    void quitRoom();
}
