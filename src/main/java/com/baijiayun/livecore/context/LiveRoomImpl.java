/*
 * Implements LiveRoom by delegating to a RoomContextImpl. Room data, the context's own view
 * models, the servers and the audio/video manager are fetched from the context on every call and
 * never cached here. The remaining view models are built on the same context when first asked for
 * and kept in fields until destroyViewModels clears them. Commands go straight to the room server
 * or to the global view model. quitRoom tears down in a fixed order: first the cached view models,
 * then the context.
 */
package com.baijiayun.livecore.context;

import com.baijiayun.livecore.models.LPAdminAuthModel;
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
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPDualTeacherViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPLiveEEViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPStudyRoomViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPLiveShowViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPPPTViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPQuizViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPShapeViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPToolBoxViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPZXYBViewModel;
import com.baijiayun.livecore.viewmodels.impl.PPTVM;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The room over RoomContextImpl: the context's own view models are handed out as they are, the
 * others are made here on first use, once each.
 */
public class LiveRoomImpl implements LiveRoom {

    /**
     * The single context every call reads through. The view models built here take it too, so they
     * share its servers and state.
     */
    private RoomContextImpl roomContext;

    /**
     * Each field is null until its getter first runs, or after destroyViewModels. A null field
     * makes the next getter call build a new instance.
     */
    private DocListVM docListVM;
    /**
     * Made only by newShapeVM and shared by every shape view. The others are made by their
     * getters.
     */
    private LPShapeViewModel shapeVM;
    private QuizVM quizVM;
    private ToolBoxVM toolBoxVM;
    private StudyRoomVM studyRoomVM;
    private LiveShowVM liveShowVM;
    private LPLiveEEViewModel liveEEVM;
    private LPDualTeacherViewModel dualTeacherVM;
    private LPZXYBViewModel zxybVM;

    public LiveRoomImpl(RoomContextImpl roomContext) {
        this.roomContext = roomContext;
    }

    @Override
    public LPRoomInfo getRoomInfo() {
        return roomContext.getRoomInfo();
    }

    /**
     * roomId is a long in the room info; requestStudyReportList turns it into a decimal string for
     * the web server.
     */
    public long getRoomId() {
        return roomContext.getRoomInfo().roomId;
    }

    public String getRoomToken() {
        return roomContext.getRoomToken();
    }

    @Override
    public LPEnterRoomNative.LPPartnerConfig getPartnerConfig() {
        return roomContext.getPartnerConfig();
    }

    @Override
    public LPUserModel getCurrentUser() {
        return roomContext.getCurrentUser();
    }

    @Override
    public IUserModel getPresenterUser() {
        return roomContext.getPresenterUser();
    }

    @Override
    public boolean isTeacherOrAssistant() {
        return roomContext.isTeacherOrAssistant();
    }

    @Override
    public boolean isBroadcasting() {
        return roomContext.isBroadcasting();
    }

    @Override
    public boolean isClassStarted() {
        // Read from the global view model at each call, so it follows class start and end events
        // rather than a value fixed at launch.
        return roomContext.getGlobalVM().isClassStarted();
    }

    @Override
    public boolean isUseWebRTC() {
        // Whether media goes over WebRTC is decided by the audio/video manager, not by the room
        // info.
        return roomContext.getAVManager().isUseWebRTC();
    }

    @Override
    public LPConstants.LPMediaType getRoomMediaType() {
        return roomContext.getRoomInfo().mediaType;
    }

    @Override
    public LPConstants.SmallClassTemplateType getSmallClassTemplateType() {
        return roomContext.getRoomInfo().templateType;
    }

    /**
     * Read from the merged partner config ("enable_fix_chat_panel_1v1", 1 or true), which has no
     * typed field for it.
     */
    @Override
    public boolean enableFixChatPanel1v1() {
        // A null enter-room config counts the same as a missing key.
        JsonObject config = roomContext.getEnterRoomConfig() == null ? null : roomContext.getEnterRoomConfig().partnerConfig;
        // A missing key or a non-primitive value (an object, an array or JSON null) gives false
        // before getAsString could throw.
        if (config == null || !config.has("enable_fix_chat_panel_1v1") || !config.get("enable_fix_chat_panel_1v1").isJsonPrimitive()) {
            return false;
        }
        // getAsString turns JSON true into "true" and the number 1 into "1", so the boolean,
        // numeric and string forms all match. A value written as 1.0 keeps its text "1.0" and
        // gives false.
        String value = config.get("enable_fix_chat_panel_1v1").getAsString();
        return "1".equals(value) || "true".equals(value);
    }

    @Override
    public CustomColor getCustomColor() {
        return roomContext.getRoomInfo().customColor;
    }

    @Override
    public List<LPExpressionModel> getExpressions() {
        return roomContext.getExpressions();
    }

    @Override
    public LPAwardConfig[] getAwardConfigs() {
        return roomContext.getAwardConfigs();
    }

    @Override
    public boolean getForbidAllChatStatus() {
        // The whole-room chat ban is read from the chat view model, unlike the mic and hand-up
        // bans, which come from the global view model.
        return roomContext.getChatVM().getForbidAllChatStatus();
    }

    @Override
    public boolean getForbidAllAudioStatus() {
        return roomContext.getGlobalVM().getForbidAllAudioStatus();
    }

    @Override
    public boolean getForbidRaiseHandStatus() {
        return roomContext.getGlobalVM().getForbidRaiseHandStatus();
    }

    @Override
    public LPConstants.RoomLayoutMode getCurrentRoomLayout() {
        // The current layout as the global view model holds it; getObservableOfRoomLayoutSwitch
        // emits the changes.
        return roomContext.getGlobalVM().getRoomLayoutSwitchSubscribe();
    }

    @Override
    public LPDisableOtherStuVideoModel getDisableOtherStudentVideoData() {
        return roomContext.getGlobalVM().getDisableOtherStudentVideo();
    }

    @Override
    public LPInteractionAwardModel getAwardValue() {
        return roomContext.getGlobalVM().getSubjectValueOfAward();
    }

    /**
     * Not part of LiveRoom, so callers need a LiveRoomImpl to reach admin rights, the student
     * PPT-switch state, the picture hosts and the doc subject.
     */
    public LPAdminAuthModel getAdminAuth() {
        return roomContext.getGlobalVM().getAdminAuth();
    }

    public Observable<LPAdminAuthModel> getObservableOfAdminAuth() {
        return roomContext.getGlobalVM().getObservableOfAdminAuth();
    }

    public boolean getStudentSwitchPPTState() {
        return roomContext.getGlobalVM().getForbidStudentSwitchPPTState();
    }

    /**
     * The picture host that static PPT pages load from; getStaticPPTOption lists its backups.
     */
    public String getStaticPPTConfig() {
        return roomContext.getDefaultPicHost();
    }

    public List<String> getStaticPPTOption() {
        return roomContext.getBackupPicHosts();
    }

    /**
     * The room server's doc and page frames as raw text, as the animated PPT reads them; the PPT
     * view also pushes its own page changes into it.
     */
    public PublishSubject<String> getSubjectOfDocAllRes() {
        // Returns the subject itself rather than an Observable, which lets callers push frames
        // into it with onNext as well as subscribe.
        return roomContext.getRoomServer().getObservableOfJSCommandNotifier();
    }

    @Override
    public Observable<Integer> getObservableOfClassStart() {
        return roomContext.getGlobalVM().getPublishSubjectClassStart();
    }

    @Override
    public Observable<Integer> getObservableOfClassEnd() {
        return roomContext.getGlobalVM().getPublishSubjectClassEnd();
    }

    @Override
    public Observable<IUserInModel> getObservableOfUserIn() {
        return roomContext.getOnlineUserVM().getObservableOfUserIn();
    }

    @Override
    public Observable<LPConstants.RoomLayoutMode> getObservableOfRoomLayoutSwitch() {
        return roomContext.getGlobalVM().getObservableOfRoomLayoutSwitch();
    }

    @Override
    public Observable<LPDisableOtherStuVideoModel> getObservableOfDisableOtherStudentVideo() {
        return roomContext.getGlobalVM().getObservableOfDisableOtherStudentVideo();
    }

    @Override
    public Observable<LPInteractionAwardModel> getObservableOfAward() {
        return roomContext.getGlobalVM().getPublishSubjectOfAward();
    }

    @Override
    public Observable<Boolean> getObservableOfForbidAllAudioSubscribe() {
        return roomContext.getGlobalVM().getObservableOfForbidAllAudioSubscribe();
    }

    @Override
    public Observable<Boolean> getObservableOfForbidRaiseHand() {
        return roomContext.getGlobalVM().getObservableOfForbidRaiseHand();
    }

    /**
     * Without camera settings (-1 and null), the server keeps its own.
     */
    @Override
    public void requestClassStart() {
        roomContext.getRoomServer().requestClassStart(-1, -1, null);
    }

    @Override
    public void requestForbidAllAudio(boolean isForbid) {
        // Mic and hand-up bans go through the global view model, while class start, awards and
        // turntables go straight to the room server.
        roomContext.getGlobalVM().requestForbidAllAudio(isForbid);
    }

    @Override
    public void requestForbidRaiseHand(boolean isForbid) {
        roomContext.getGlobalVM().requestForbidRaiseHand(isForbid);
    }

    @Override
    public void requestAward(String to, List<String> students, String awardType, HashMap<String, LPAwardUserInfo> recordAward) {
        // The sender is always the current user's id. to, students and the award record pass
        // through unchanged.
        roomContext.getRoomServer().requestAward(getCurrentUser().getUserId(), to, students, awardType, recordAward);
    }

    @Override
    public void setErrorListener(OnLiveRoomListener listener) {
        roomContext.setErrorListener(listener);
    }

    @Override
    public Observable<LPTurntableModel> getObservableOfTurntable() {
        return roomContext.getGlobalVM().getObservableOfTurntable();
    }

    @Override
    public void requestTurntable(LPTurntableModel turntable) {
        roomContext.getRoomServer().requestTurntable(turntable);
    }

    @Override
    public ChatVM getChatVM() {
        return roomContext.getChatVM();
    }

    @Override
    public OnlineUserVM getOnlineUserVM() {
        return roomContext.getOnlineUserVM();
    }

    @Override
    public SpeakQueueVM getSpeakQueueVM() {
        return roomContext.getSpeakQueueVM();
    }

    @Override
    public CloudFileVM getCloudFileVM() {
        // The context's own view models are returned as they are and not cached here, so
        // destroyViewModels leaves them alone.
        return roomContext.getCloudFileVM();
    }

    @Override
    public DocListVM getDocListVM() {
        // Built on first call and reused afterwards. After destroyViewModels the next call builds
        // a fresh one, so an instance held from before belongs to the torn-down set.
        if (docListVM == null) {
            docListVM = new LPDocListViewModel(roomContext);
        }
        return docListVM;
    }

    @Override
    public ToolBoxVM getToolBoxVM() {
        if (toolBoxVM == null) {
            toolBoxVM = new LPToolBoxViewModel(roomContext);
        }
        return toolBoxVM;
    }

    @Override
    public StudyRoomVM getStudyRoomVM() {
        if (studyRoomVM == null) {
            studyRoomVM = new LPStudyRoomViewModel(roomContext);
        }
        return studyRoomVM;
    }

    @Override
    public QuizVM getQuizVM() {
        if (quizVM == null) {
            quizVM = new LPQuizViewModel(roomContext);
        }
        return quizVM;
    }

    @Override
    public LiveShowVM getLiveShowVM() {
        if (liveShowVM == null) {
            liveShowVM = new LPLiveShowViewModel(roomContext);
        }
        return liveShowVM;
    }

    @Override
    public LiveEEVM getLiveEEVM() {
        if (liveEEVM == null) {
            liveEEVM = new LPLiveEEViewModel(roomContext);
        }
        return liveEEVM;
    }

    @Override
    public Observable<List<LPStudyReportModel>> requestStudyReportList() {
        // Sends the room id as a decimal string plus the room token. The web server's observable
        // is returned without being subscribed here.
        return roomContext.getWebServer().getStudyReportList(String.valueOf(getRoomId()), getRoomToken());
    }

    @Override
    public DualTeacherVM getDualTeacherVM() {
        if (dualTeacherVM == null) {
            dualTeacherVM = new LPDualTeacherViewModel(roomContext);
        }
        return dualTeacherVM;
    }

    @Override
    public ZXYBVM getZXYBVM() {
        if (zxybVM == null) {
            zxybVM = new LPZXYBViewModel(roomContext);
        }
        return zxybVM;
    }

    /**
     * One per PPT view: the view stops (and so destroys) it when it is destroyed.
     */
    public PPTVM newPPTVM(PPTVM.LPPPTFragmentInterface listener) {
        // Each call makes a new PPT view model rather than a cached one. All of them share the
        // cached doc list view model, which getDocListVM builds first if needed.
        return new LPPPTViewModel(listener, roomContext, getDocListVM());
    }

    /**
     * One shape view model for the room; each later view adds its receiver to it (a preview view
     * passes none) and removes it when destroyed.
     */
    public ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener listener) {
        // The first call's listener goes to the constructor. Later calls add theirs as an extra
        // receiver, and a later call with null just returns the shared instance.
        if (shapeVM == null) {
            shapeVM = new LPShapeViewModel(roomContext, listener);
        } else if (listener != null) {
            shapeVM.addShapeReceiver(listener);
        }
        return shapeVM;
    }

    @Override
    public LPPlayer getPlayer() {
        // The player and the recorder come from the context's audio/video manager at each call, so
        // they are never held here.
        return roomContext.getAVManager().getPlayer();
    }

    @Override
    public LPRecorder getRecorder() {
        return roomContext.getAVManager().getRecorder();
    }

    @Override
    public void quitRoom() {
        // The view models built here are destroyed before the context they were built on.
        destroyViewModels();
        roomContext.onDestroy();
    }

    /**
     * The view models made here go, at the quit and when the room reconnects (they listen to the
     * lost room server); the next use makes them anew.
     */
    public void destroyViewModels() {
        // Each view model is destroyed and its field set to null. A second call therefore does
        // nothing, and the matching getter builds a new one afterwards.
        if (docListVM != null) {
            docListVM.destroy();
            docListVM = null;
        }
        // Destroying the shared shape view model drops every receiver added through newShapeVM at
        // once. The next newShapeVM call starts a new one, whose listener goes to the constructor.
        if (shapeVM != null) {
            shapeVM.destroy();
            shapeVM = null;
        }
        if (quizVM != null) {
            quizVM.destroy();
            quizVM = null;
        }
        if (toolBoxVM != null) {
            toolBoxVM.destroy();
            toolBoxVM = null;
        }
        if (studyRoomVM != null) {
            studyRoomVM.destroy();
            studyRoomVM = null;
        }
        if (liveShowVM != null) {
            liveShowVM.destroy();
            liveShowVM = null;
        }
        if (liveEEVM != null) {
            liveEEVM.destroy();
            liveEEVM = null;
        }
        if (dualTeacherVM != null) {
            dualTeacherVM.destroy();
            dualTeacherVM = null;
        }
        if (zxybVM != null) {
            zxybVM.destroy();
            zxybVM = null;
        }
    }
}
