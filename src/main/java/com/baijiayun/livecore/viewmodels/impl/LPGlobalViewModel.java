/*
 * Acts as the room-wide state hub of a live-class client. It turns room-socket events, live
 * broadcast messages and their cached replays into RxJava subjects and key-value observables for
 * the UI, and it turns teacher or assistant actions into broadcasts and server requests after
 * checking the caller's role. The constructor sets defaults and calls subscribeObservers, which
 * creates every subject and wires each server stream to it; onRoomLaunchSuccess and
 * onPostRoomLaunchSuccess then ask the server for current state and cached broadcasts, whose
 * replies return through handleBroadcastCache. Live and cached broadcasts share
 * handleBroadCastCommon before each path applies its own key rules. Chat bans, question paging and
 * custom-broadcast rate limiting keep mutable state in fields that the handlers update, and
 * onDestroy completes the subjects and disposes the timers.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.content.res.Resources;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.baijiayun.livecore.R;
import com.baijiayun.livecore.ChatWSServer;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.context.RoomContextImpl;
import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.livecore.models.LPAdminAuthModel;
import com.baijiayun.livecore.models.LPAnswerEndModel;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRankModel;
import com.baijiayun.livecore.models.LPAnswerRecordModel;
import com.baijiayun.livecore.models.LPAnswerSheetModel;
import com.baijiayun.livecore.models.LPAnswerSheetOptionModel;
import com.baijiayun.livecore.models.LPBJTimerModel;
import com.baijiayun.livecore.models.LPBranchHallListInfo;
import com.baijiayun.livecore.models.LPCloudRecordModel;
import com.baijiayun.livecore.models.LPCommandLotteryModel;
import com.baijiayun.livecore.models.LPComponentDestroyModel;
import com.baijiayun.livecore.models.LPDataUserModel;
import com.baijiayun.livecore.models.LPDisableOtherStuVideoModel;
import com.baijiayun.livecore.models.LPDivideGroupModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPDualTeacherInteractionModel;
import com.baijiayun.livecore.models.LPDualTeacherStarChangeModel;
import com.baijiayun.livecore.models.LPGroupAwardModel;
import com.baijiayun.livecore.models.LPGroupInfoAwardModel;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPKVModel;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPPKStatusModel;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.LPPresenterLossRateModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPullListItem;
import com.baijiayun.livecore.models.LPQuestionPullResItem;
import com.baijiayun.livecore.models.LPQuizCacheModel;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPRoomForbidChatResult;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPStudyRoomStatusModel;
import com.baijiayun.livecore.models.LPStudyRoomTutorAnswerModel;
import com.baijiayun.livecore.models.LPStudyRoomTutorModel;
import com.baijiayun.livecore.models.LPStudyUserStatus;
import com.baijiayun.livecore.models.LPTimerModel;
import com.baijiayun.livecore.models.LPTurntableModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.LPWarmingUpVideoModel;
import com.baijiayun.livecore.models.LPWebPageInfoModel;
import com.baijiayun.livecore.models.RedPacketTopList;
import com.baijiayun.livecore.models.broadcast.LPMainScreenNoticeModel;
import com.baijiayun.livecore.models.broadcast.LPMainScreenNoticeModelList;
import com.baijiayun.livecore.models.broadcast.LPPlayCloudVideoModel;
import com.baijiayun.livecore.models.courseware.LPMediaCoursewareModel;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.request.LPSDKReportModel;
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.roomresponse.LPAllowUploadHomeworkModel;
import com.baijiayun.livecore.models.roomresponse.LPReRoomAnswerSendModel;
import com.baijiayun.livecore.models.roomresponse.LPReRoomStudentAuthModel;
import com.baijiayun.livecore.models.roomresponse.LPResH5PlayModeChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCloudRecordStartProcessingModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomStudentPPTAuthModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.baijiayun.livecore.network.RoomSocketServer;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.utils.LPBroadcastWhiteListUtil;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.ToastCompat;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every server subscription below is passed through AutoDispose with this instance as the scope,
 * so the base class supplies the lifetime that ends them, along with getLPSDKContext, which gives
 * access to the room and chat servers, the web server, room info and partner config.
 */
public class LPGlobalViewModel extends LPBaseViewModel {
    /**
     * One key serves three places: the live handler feeds it to publishSubjectOfSnippetViewUpdate,
     * the cache handler feeds it to publishSubjectOfSnippetViewUpdateCache, and
     * requestBroadcastCachePost asks the server to replay it.
     */
    private static final String SNIPPET_VIEW_UPDATE = "snippet_view_update";
    /**
     * Length of the sliding window used by isRobot; timestamps older than 60000 ms are removed
     * before each check.
     */
    private static final long _1minute = 60000L;
    /**
     * Once 60 sends sit inside the one-minute window, isRobot rejects every further send until
     * older entries age out.
     */
    private static final long _1minuteMaxSignal = 60L;
    /**
     * Width of the short window that isRobot scans from the newest timestamp backwards.
     */
    private static final long _1second = 1000L;
    /**
     * Used twice by isRobot: below 5 stored timestamps a send is always allowed, and at or above
     * that count a send is rejected only when more than 5 fall inside the last second.
     */
    private static final long _1secondMaxSignal = 5L;

    /**
     * Last admin-auth model seen by the subscriber in subscribeObservers; an assistant only gets
     * the permission-update toast when a new, non-cached model differs from this one.
     */
    private LPAdminAuthModel lpAdminAuthModelCache;
    /**
     * Maps a group number to its award count; the group-info-award handler clears and refills it,
     * and each group-award event adds one to its group's entry.
     */
    private Map<Integer, Integer> awardGroupMap;

    /**
     * Written from the main thread and from RxJava timer callbacks, which run on the computation
     * scheduler, hence volatile; cleared by the group timer and by the super-group timer.
     */
    private volatile boolean isGroupForbidChat;

    /**
     * Room-wide chat ban flag; set by handleSuperGroupForbidChatUI and
     * handleSuperGroupForbidChatWithTime, read by getForbidAllStatus and by the forbid-chat-all
     * handler.
     */
    private volatile boolean isSuperGroupForbidChat;

    /**
     * Starts at full-screen; read only as a change stream through getObservableOfPPTShowWay.
     */
    private LPKVOSubject<LPConstants.LPPPTShowWay> pptShowWay = new LPKVOSubject<>(LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN);

    /**
     * Holds the latest cloud recording state parsed from the cloud_record broadcast; starts as a
     * default model so getCloudRecordStatus never returns null before the first broadcast.
     */
    private LPKVOSubject<LPCloudRecordModel.LPRecordValueModel> cloudRecordSubscribe;

    /**
     * Starts empty and is filled only when a divide_group broadcast, live or cached, arrives.
     */
    private LPKVOSubject<LPDivideGroupModel> divideGroupSubscribe;

    private LPKVOSubject<String> pageInfo = new LPKVOSubject<>("");

    private LPKVOSubject<String> messageContent = new LPKVOSubject<>("");

    /**
     * Starts as null; observers get only later changes through getObservableOfNewMessage.
     */
    private LPKVOSubject<LPMessageModel> mNewMessage = new LPKVOSubject<>(null);

    /**
     * Filled from the quiz_cache_list broadcast; read through getLPQuizCacheModel or its change
     * stream.
     */
    private LPKVOSubject<LPQuizCacheModel> lpQuizCacheModelLPKVOSubject = new LPKVOSubject<>();

    /**
     * Filled only for a teacher or assistant in a NewSmallGroup room, once when subscribeObservers
     * runs and again on each live media_doc_update broadcast.
     */
    private LPKVOSubject<List<LPMediaCoursewareModel>> kvoOfMediaCourseware;

    /**
     * Lazily created by getReusedKVModel and shared by every caller of that method.
     */
    private LPKVModel reusedModel;

    /**
     * Second launch stage: asks for state the UI needs after the room view exists, namely quiz
     * data, the post-launch broadcast caches, PPT and drawing authorisation, the mirror-mode list
     * and the SDK report.
     */
    public void onPostRoomLaunchSuccess() {
        // Only students and other non-teacher roles ask for quiz data, keyed by their own user
        // number.
        if (!getLPSDKContext().isTeacherOrAssistant()) {
            // the teacher client does not need quiz info
            getLPSDKContext().getRoomServer()
                    .sendQuizReq(getLPSDKContext().getCurrentUser()
                            .getNumber());
        }
        // Replays the document, player-view and video-switch caches; their replies arrive through
        // handleBroadcastCache with isFromCache set to true.
        requestBroadcastCachePost();
        // Passing false with an empty model asks for the current student PPT permission rather
        // than changing it, going by the same call pattern used for drawing auth below.
        getLPSDKContext().getRoomServer().requestStudentPPTAuth(false, new LPResRoomStudentPPTAuthModel());
        // Drawing authorisation is requested only in NewSmallGroup rooms.
        if (getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup) {
            getLPSDKContext().getRoomServer().requestStudentDrawingAuth(false, new LPReRoomStudentAuthModel());
        }
        getLPSDKContext().getRoomServer().requestMirrorModeList();
        // Sends the one-off SDK report; nothing is sent unless the partner config carries an
        // http(s) report address.
        requestSDKReport();

    }
    /**
     * 主动获取直播间内状态等信息, 比如禁言, 群分组, 答题器, 计时器等等
     */
    public void onRoomLaunchSuccess() {

        // VIDEO and LIVE_WALL templates start in gallery layout; the value is stored without
        // notifying, so observers see it through getRoomLayoutSwitchSubscribe, not as a change
        // event.
        if (getLPSDKContext().getPartnerConfig().templateName == LPConstants.TemplateType.VIDEO || getLPSDKContext().getPartnerConfig().templateName == LPConstants.TemplateType.LIVE_WALL) {
            roomLayoutSwitchSubscribe.setParameterWithoutNotify(LPConstants.RoomLayoutMode.GALLERY);
        }
        // The partner default for blocking students from changing PPT pages is applied before any
        // cached is_student_can_change_ppt broadcast can overwrite it.
        forbidOfStudentSwitchPPT.setParameter(getLPSDKContext().getPartnerConfig().liveStudentDisablePageChangeDefault == 1);
        // The reply arrives on the user-state stream, which starts or clears this user's own chat
        // ban in subscribeObservers.
        getLPSDKContext().getRoomServer()
                .requestUserState(getLPSDKContext().getCurrentUser()
                        .getNumber());
        // Asks for the ban state of the whole room and of this user's group; the reply drives
        // handleSuperGroupForbidChatWithTime and handleGroupForbidChatWithTime without per-call
        // notifications.
        getLPSDKContext().getRoomServer()
                .requestForbidChatAll(getLPSDKContext().getCurrentUser().groupId);
        // Must run before requestBroadcastCache, because that method ends by requesting a cache
        // replay for every key in the white list rebuilt here.
        makeCustomBroadcastList();
        requestBroadcastCache();
        // Set before the warming-up video request below, whose callback reads isClassStarted to
        // decide whether to put video in the main area.
        isClassStarted = getLPSDKContext().getRoomLoginModel().started;
        // Only the teacher reports the scheduled start and end times to the room server.
        if (getLPSDKContext().getCurrentUser().type == LPConstants.LPUserType.Teacher) {
            getLPSDKContext().getRoomServer().sendClassTime(getLPSDKContext().getRoomInfo().startTime, getLPSDKContext().getRoomInfo().endTime);
        }
        // The partner config can change the 1024-character default limit that sendBroadCast
        // applies to custom broadcast payloads.
        if (getLPSDKContext().getPartnerConfig() != null && getLPSDKContext().getPartnerConfig().customerBroadcast != null) {
            maxCustomBroadcastLength = getLPSDKContext().getPartnerConfig().customerBroadcast.maxLength;
        }
        // Created here, not in the constructor, so getPublishSubjectOfDebugVideo and
        // getDebugViewModel depend on this method having run first.
        debugViewModel = new LPDebugViewModel(getLPSDKContext());
        //群分组奖励接口
        getLPSDKContext().getRoomServer().requestGroupInfoAward();
        //直播间通用抽奖接口
        getLPSDKContext().getRoomServer().requestCommandLotteryStatus();
        // Study rooms use a classSubType of 1; they ask for study status, time rank and room
        // status instead of the real class start time.
        if (getLPSDKContext().getRoomInfo().classSubType == 1) {
            //自习室类型
            getLPSDKContext().getRoomServer().requestStudyActiveUserStatus();
            getLPSDKContext().getRoomServer().requestStudyTimeRank();
            getLPSDKContext().getRoomServer().requestStudyRoomStatus();
            //伴学
            if (getLPSDKContext().getPartnerConfig().selfStudyTeachQuickly == 1) {
                // Tutor groups are requested only when quick study teaching is switched on; the
                // reply is parsed by the tutor-group stream in subscribeObservers.
                getLPSDKContext().getRoomServer().requestTutorGroup();
            }
        } else {
            //自习室不需要请求这个接口
            getLPSDKContext().getRoomServer().requestBroadcastCache("classroom_real_start_time");//请求老师真实上课时间
        }

        //获取签到结果
        getLPSDKContext().getRoomServer().requestRollCallResult(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getGroupId());

        // NewSmallGroup rooms skip warming-up video entirely, so subjectOfWarmingUpVideo never
        // gets a value there and enableWarmingUpVideo stays false.
        if (getLPSDKContext().getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup) {
            getLPSDKContext().getWebServer().getWarmingUpVideo(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getRoomToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(lpWarmingUpVideoModel -> {
                        // Published first so that enableWarmingUpVideo, which reads this subject's
                        // current value, sees the new list on the next line.
                        subjectOfWarmingUpVideo.onNext(lpWarmingUpVideoModel);
                        // With playable warming-up clips, class not yet started and video not
                        // already in the main area, video is moved to the main area locally
                        // without any broadcast.
                        if (enableWarmingUpVideo() && !isClassStarted && !isVideoInMain()) {
                            subjectPPTSwitch.onNext(true);
                        }
                    });
        }

        //请求广播信息
        if (getLPSDKContext().getPartnerConfig().liveRoomBroadcast) {

            // Only fetched when the partner config enables room broadcasting; the result decides
            // publishSubjectOfBroadcastEnable.
            getLPSDKContext().getWebServer().getBroadcastRoomId(String.valueOf(getLPSDKContext().getRoomInfo().roomId),
                    getLPSDKContext().getRoomToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(broadcastRoomId -> {
                        // An empty id or the string 0 means the room has no broadcast room, so
                        // broadcasting is reported as off.
                        if (TextUtils.isEmpty(broadcastRoomId) || TextUtils.equals("0", broadcastRoomId)) {
                            publishSubjectOfBroadcastEnable.onNext(false);
                        } else {
                            // The broadcast room id is stored on the context before
                            // requestBroadcastStatus runs.
                            getLPSDKContext().setBroadcastRoomId(broadcastRoomId);
                            getLPSDKContext().getRoomServer().requestBroadcastStatus();
                            publishSubjectOfBroadcastEnable.onNext(true);
                        }
                    });
        }
        // The mix-screen request is sent only when the live-sell public button is enabled; replies
        // merge with mix-screen change pushes in subscribeObservers.
        if (getLPSDKContext().getPartnerConfig().enableLiveSellUserPublicButton) {
            getLPSDKContext().getRoomServer().requestMixScreenChange(getLPSDKContext().getRoomInfo().roomId,getLPSDKContext().getCurrentUser());
        }

        // Every role asks for the current PK state; only non-ended states or PK starts reach
        // subjectOfPKStatus.
        getLPSDKContext().getRoomServer().requestPKStatus(getLPSDKContext().getCurrentUser().getNumber());
        //学支品牌分会场信息
        if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
            // Branch hall information is fetched only for students when the partner industry type
            // is 1; errors are printed and nothing is published.
            if (getLPSDKContext().getPartnerConfig().industryType == 1) {
                getLPSDKContext().getWebServer().getRoomBranchHallInfo(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getCurrentUser().name,
                        getLPSDKContext().getCurrentUser().number, getLPSDKContext().getCurrentUser().avatar,
                        getLPSDKContext().getRoomToken())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(this))
                        .subscribe(list -> subjectOfBranchHallInfoList.onNext(list), Throwable::printStackTrace);
            }
        }
    }

    /**
     * Read by sendSpeakInviteRes; nothing in the shown code sets it, so it keeps its default of
     * false.
     */
    private boolean isForbidAll;
    /**
     * Changed by setForbidMe, either from outside or from sendSpeakInviteRes.
     */
    private boolean isForbidMe;


    /**
     * Starts cloud recording automatically, called when class starts. It runs when recording was
     * already on per the last cloud_record broadcast, when the room auto-starts recording, or when
     * the partner uses secret cloud recording, and then only if this user is the presenter and
     * canCloudRecord holds.
     */
    public void autoRequestCloudRecord() {
        if (isCloudRecording || getLPSDKContext().getRoomInfo().autoStartCloudRecord == 1 ||
                getLPSDKContext().getPartnerConfig().useSecretCloudRecord) {
            if (getLPSDKContext().isPresenter() && canCloudRecord()) {
                requestCloudRecord(LPConstants.CloudRecordStatus.Recording);
            }
        }

    }

    /**
     * Starts at false; a forbid_mic_change broadcast carrying forbid 1 or true switches it on.
     */
    private LPKVOSubject<Boolean> forbidAllAudioSubscribe;

    /**
     * Recording needs cloud record type 1 and a room that is not a study room, whose classSubType
     * is 1.
     */
    public boolean canCloudRecord() {
        return getLPSDKContext().getPartnerConfig().cloudRecordType == 1 && getLPSDKContext().getRoomInfo().classSubType != 1;
    }

    /**
     * Holds the last red-packet model from an interaction_red_packet broadcast; recreated on each
     * subscribeObservers call.
     */
    private LPKVOSubject<LPRedPacketModel> kvoOfRedPacket;

    private PublishSubject<String> publishSubjectOfRedPacketFinish;


    /**
     * The audition check runs per emitted item, so a user who becomes an auditioner stops
     * receiving finish events from then on.
     */
    public Observable<String> getObservableOfRedPacketFinish() {
        return publishSubjectOfRedPacketFinish.filter(i -> !getLPSDKContext().isAudition());
    }

    /**
     * Emits each later red-packet change, dropped while the user is in audition mode.
     */
    public Observable<LPRedPacketModel> getObservableOfRedPacket() {
        return kvoOfRedPacket.newObservableOfParameterChanged().toObservable().filter(redPacket -> !getLPSDKContext().isAudition());
    }

    public LPRedPacketModel getRedPacket() {
        return kvoOfRedPacket.getParameter();
    }

    /**
     * The BehaviorSubject has no initial value, so until the first ppt_video_switch result or
     * warming-up switch this reports false.
     */
    public boolean isVideoInMain() {
        if (subjectPPTSwitch.getValue() == null) {
            return false;
        }
        return subjectPPTSwitch.getValue();
    }


    /**
     * True only when a warming-up model has arrived and its list is non-null and non-empty.
     */
    public boolean enableWarmingUpVideo() {

        return getLPWarmingUpVideoModel() != null && getLPWarmingUpVideoModel().list != null && !getLPWarmingUpVideoModel().list.isEmpty();
    }

    public LPWarmingUpVideoModel getLPWarmingUpVideoModel() {
        return subjectOfWarmingUpVideo.getValue();
    }

    /**
     * A ReplaySubject, so any late subscriber receives every ban change since creation, not just
     * the latest one.
     */
    private ReplaySubject<Boolean> publishSubjectForbidChatSelf;

    private PublishSubject<LPRoomForbidChatModel> publishSubjectForbidChatUser;

    /**
     * Allowed for a group teacher or assistant banning someone in their own group, or for any room
     * teacher or assistant; the same ban and duration go to both the room server and the chat
     * server. Other callers get error -13 through the room error listener, and no request is sent.
     */
    public void forbidSingleChat(IUserModel userModel, long duration) {
        if ((getLPSDKContext().isGroupTeacherOrAssistant() && userModel.getGroup() == getLPSDKContext().getCurrentUser().getGroup()) || getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestForbidChat(getLPSDKContext().getCurrentUser(), LPUserModel.newLPUserModel(userModel), duration);
            getLPSDKContext().getChatServer().requestForbidChat(getLPSDKContext().getRoomInfo().roomId, getLPSDKContext().getCurrentUser(), LPUserModel.newLPUserModel(userModel), duration);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-13, getResources().getString(R.string.lp_forbid_chat_hint, getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission))));
        }

    }

    public ReplaySubject<Boolean> getPublishSubjectForbidChatSelf() {
        return publishSubjectForbidChatSelf;
    }

    public PublishSubject<LPRoomForbidChatModel> getPublishSubjectForbidChatUser() {
        return publishSubjectForbidChatUser;
    }

    private LPKVOSubject<LPPlayerViewUpdateModel> playerViewUpdateSubscribe;

    private LPKVOSubject<Map<String, String>> authPaintColorSubscribe;

    private LPKVOSubject<LPWebPageInfoModel> webPageInfoSubscribe;

    private LPKVOSubject<LPAllowUploadHomeworkModel> allowUploadHomeworkSubject;

    private LPKVOSubject<Boolean> forbidOfStudentSwitchPPT;

    private LPKVOSubject<LPDisableOtherStuVideoModel> disableOtherStudentVideo;

    /**
     * Starts as true before the first connectivity event, and is updated by the ReactiveNetwork
     * subscriber in subscribeObservers.
     */
    private AtomicBoolean isNetworkConnected;

    public boolean isNetworkConnected() {
        return isNetworkConnected.get();
    }

    /**
     * Tears down in order: timers and subjects first, then the debug view model if
     * onRoomLaunchSuccess created one, then the roll-call listener reference.
     */
    public void onDestroy() {
        unSubscribeObservers();
        if (debugViewModel != null) {
            debugViewModel.onDestroy();
        }
        mOnRollCallListener = null;

    }

    /**
     * Upper bound in characters on the JSON text of a custom broadcast value; default 1024,
     * replaced by the partner's customerBroadcast maxLength at launch.
     */
    private int maxCustomBroadcastLength;

    /**
     * True until the first roll-call result arrives; that first result is treated as the cached
     * one and handled without notifying observers.
     */
    private boolean isCacheRollCallResult;


    /**
     * Completed subjects reject further onNext calls and end their subscribers, so after this runs
     * the view model cannot publish again unless subscribeObservers is called to recreate them.
     */
    private void unSubscribeObservers() {
        // The chat-ban and award timers are disposed first so none of their callbacks fires into a
        // subject that is about to be completed.
        LPRxUtils.dispose(subscriptionOfForbidChatTimer);
        LPRxUtils.dispose(disposableOfCloudRecordProcess);
        LPRxUtils.dispose(subscriptionOfSuperGroupForbidChatTimer);
        LPRxUtils.dispose(subscriptionOfGroupForbidChatTimer);
        LPRxUtils.dispose(subscriptionOfAwardCacheTimer);
        publishSubjectUserOut.onComplete();
        publishSubjectUserIn.onComplete();
        publishSubjectAnnouncement.onComplete();
        publishSubjectPersonalSeek.onComplete();
        publishSubjectForbidChatUser.onComplete();
        publishSubjectForbidChatSelf.onComplete();
        publishSubjectForBroadcastRev.onComplete();
        publishSubjectForBroadcastCacheRev.onComplete();
        publishSubjectClassStart.onComplete();
        publishSubjectClassEnd.onComplete();
        publishSubjectDebug.onComplete();
        publishSubjectOfKickOut.onComplete();
        publishSubjectOfLoginConflict.onComplete();
        publishSubjectOfPlayMedia.onComplete();
        publishSubjectOfShareDesktop.onComplete();
        publishSubjectOfSpeakInvite.onComplete();
        publishSubjectClassSwitch.onComplete();
        publishSubjectClassSwitchState.onComplete();
        publishSubjectOfAnswerStart.onComplete();
        publishSubjectOfAnswerEnd.onComplete();
        publishSubjectTimerStart.onComplete();
        publishSubjectTimerRevoke.onComplete();
        publishSubjectBJTimer.onComplete();
        subjectPPTSwitch.onComplete();
        publishSubjectComponentDestroy.onComplete();
        publishSubjectAnswerStart.onComplete();
        publishSubjectAnswerEnd.onComplete();
        publishSubjectAnswerUpdate.onComplete();
        publishSubjectAnswerPullRes.onComplete();
        publishSubjectAnswerRankRes.onComplete();
        publishSubjectGetForbidList.onComplete();
        publishSubjectBlockedUser.onComplete();
        publishSubjectOfDocViewUpdate.onComplete();
        publishSubjectOfH5DocViewUpdate.onComplete();
        publishSubjectOfAward.onComplete();
        dualTeacherInteractionEffect.onComplete();
        publishSubjectQuickMute.onComplete();
        publishSubjectOfDualTeacherInteraction.onComplete();
        publishSubjectOfQuestionQueue.onComplete();
        publishSubjectOfQuestionPub.onComplete();
        publishSubjectOfRealStartTime.onComplete();
        // These two subjects are checked for null before completion; the others are assumed to
        // exist because subscribeObservers created them.
        if (publishSubjectOfQuestionForbidStatus != null) {
            publishSubjectOfQuestionForbidStatus.onComplete();
        }
        if (publishSubjectOfCloudRecordProcess != null) {
            publishSubjectOfCloudRecordProcess.onComplete();
        }
        publishSubjectOfRedPacketFinish.onComplete();
        publishSubjectOfRedPacketRankList.onComplete();
        // Disposes the web requests started by media_doc_update broadcasts, which are held in this
        // composite instead of AutoDispose.
        if (disposables != null && !disposables.isDisposed())
            disposables.dispose();
        publishSubjectOfSnippetViewUpdate.onComplete();
        publishSubjectOfSnippetViewUpdateCache.onComplete();
        publishSubjectOfForbidAllChat.onComplete();
        subjectOfGroupAward.onComplete();
        subjectOfGroupInfoAward.onComplete();
        publishSubjectOfH5PPTAuth.onComplete();
        publishSubjectOfSellUpdateProduct.onComplete();
        subjectOfStudyRoomMode.onComplete();
        subjectOfStudyRoomGroup.onComplete();
        subjectOfStudyTimeRankList.onComplete();
        subjectOfStudyActiveUserStatus.onComplete();
        publishSubjectOfSwitchGalleryLayout.onComplete();
        publishSubjectOfSwitchSpeechLayout.onComplete();
        publishSubjectOfSetSpeechChair.onComplete();
        subjectOfTutorAnswer.onComplete();
        publishSubjectOfMainScreenNotice.onComplete();
        subjectAdminAuth.onComplete();
        subjectOfWarmingUpVideo.onComplete();
        subjectOfTerminateExtraStream.onComplete();
        publishSubjectOfBroadcastEnable.onComplete();
        subjectOfWebpageUpdate.onComplete();
        subjectOfMixScreenChange.onComplete();
        publishSubjectOfTurntable.onComplete();
        subjectOfPKStatus.onComplete();
        subjectOfBranchHallInfoList.onComplete();
    }

    /**
     * The ReplaySubject keeps every award, and getValue returns the most recent one or null if
     * none arrived.
     */
    public LPInteractionAwardModel getSubjectValueOfAward() {
        return publishSubjectOfAward.getValue();
    }

    public LPKVOSubject<String> getSubjectObjectOfPresenter() {
        return subjectObjectOfPresenter;
    }

    /**
     * Wraps a ban flag and its scope, TYPE_ALL for the room or TYPE_GROUP for a group, into the
     * model sent on publishSubjectOfForbidAllChat.
     */
    private LPRoomForbidChatResult getForbidChatResult(boolean forbid, LPConstants.LPForbidChatType type) {
        LPRoomForbidChatResult result = new LPRoomForbidChatResult();
        result.isForbid = forbid;
        result.type = type;
        return result;
    }

    /**
     * Starts at false; the forbid_raise_hand_change broadcast sets it, accepting an int or a
     * boolean value.
     */
    private LPKVOSubject<Boolean> forbidRaiseHandSubscribe;

    public Map<String, String> getAuthPaintColor() {
        return authPaintColorSubscribe.getParameter();
    }

    public LPPlayerViewUpdateModel getPlayerViewUpdate() {
        return playerViewUpdateSubscribe.getParameter();
    }

    public LPWebPageInfoModel getWebPageInfo() {
        return webPageInfoSubscribe.getParameter();
    }

    /**
     * Unboxes the stored Boolean; the constructor seeds it with false so the value starts
     * non-null.
     */
    public boolean getForbidStudentSwitchPPTState() {
        return forbidOfStudentSwitchPPT.getParameter();
    }

    public LPDisableOtherStuVideoModel getDisableOtherStudentVideo() {
        return disableOtherStudentVideo.getParameter();
    }

    /**
     * Before any admin_auth value arrives, a new default model is returned on each call rather
     * than null.
     */
    public LPAdminAuthModel getAdminAuth() {;
        return subjectAdminAuth.getValue() == null ? new LPAdminAuthModel() : subjectAdminAuth.getValue();
    }

    public Observable<LPAdminAuthModel> getObservableOfAdminAuth() {
        return subjectAdminAuth;
    }


    /**
     * Returns the default model made in the constructor until a cloud_record broadcast replaces
     * it.
     */
    public LPCloudRecordModel.LPRecordValueModel getCloudRecordStatus() {
        return cloudRecordSubscribe.getParameter();
    }

    public Observable<LPCloudRecordModel.LPRecordValueModel> getObservableOfCloudRecordStatus2() {
        return cloudRecordSubscribe.newObservableOfParameterChanged().toObservable();
    }

    public Observable<Boolean> getObservableOfForbidStudentSwitchPPT() {
        return forbidOfStudentSwitchPPT.newObservableOfParameterChanged().toObservable();
    }

    public Observable<LPDisableOtherStuVideoModel> getObservableOfDisableOtherStudentVideo() {
        return disableOtherStudentVideo.newObservableOfParameterChanged().toObservable();
    }

    public Observable<LPPlayerViewUpdateModel> getObservableOfPlayerViewUpdate() {
        return playerViewUpdateSubscribe.newObservableOfParameterChanged().toObservable();
    }

    public Observable<Map<String, String>> getObservableOfAuthPaintColor() {
        return authPaintColorSubscribe.newObservableOfParameterChanged().toObservable();
    }

    public Observable<LPDivideGroupModel> getObservableOfDivideGroup() {
        return divideGroupSubscribe.newObservableOfParameterChanged().toObservable();
    }


    /**
     * Starts in BOARD layout; onRoomLaunchSuccess may switch it to GALLERY, and the room_layout
     * broadcast changes it later.
     */
    private final LPKVOSubject<LPConstants.RoomLayoutMode> roomLayoutSwitchSubscribe;


    public Observable<Boolean> getObservableOfForbidAllAudioSubscribe() {
        return forbidAllAudioSubscribe.newObservableOfParameterChanged().toObservable();
    }

    public boolean getForbidAllAudioStatus() {
        return forbidAllAudioSubscribe.getParameter();
    }

    public Observable<Boolean> getObservableOfForbidRaiseHand() {
        return forbidRaiseHandSubscribe.newObservableOfParameterChanged().toObservable();
    }

    public boolean getForbidRaiseHandStatus() {
        return forbidRaiseHandSubscribe.getParameter();
    }

    public LPConstants.RoomLayoutMode getRoomLayoutSwitchSubscribe() {
        return roomLayoutSwitchSubscribe.getParameter();
    }

    public Observable<LPConstants.RoomLayoutMode> getObservableOfRoomLayoutSwitch() {
        return roomLayoutSwitchSubscribe.newObservableOfParameterChanged().toObservable();
    }

    /**
     * Receives TYPE_ALL or TYPE_GROUP results from the forbid-all handlers, the timers and the
     * forbid_all_change broadcast.
     */
    private PublishSubject<LPRoomForbidChatResult> publishSubjectOfForbidAllChat;

    /**
     * For a group query in a grouped room (group id not 0), either a group ban or a room-wide ban
     * blocks chat; for any other query only the room-wide flag counts. Example: group 3 with only
     * isGroupForbidChat true gives true for TYPE_GROUP and false for TYPE_ALL.
     */
    public boolean getForbidAllStatus(LPConstants.LPForbidChatType type) {
        if (type == LPConstants.LPForbidChatType.TYPE_GROUP && getLPSDKContext().getGroupId() != 0) {
            return isGroupForbidChat || isSuperGroupForbidChat;
        } else {
            return isSuperGroupForbidChat;
        }
    }

    public Observable<LPRoomForbidChatResult> getObservableOfForbidAllChatStatus() {
        return publishSubjectOfForbidAllChat;
    }


    /**
     * Timer that lifts this user's own chat ban after its duration; replaced on each new ban.
     */
    private Disposable subscriptionOfForbidChatTimer;
    /**
     * Timer that lifts the room-wide ban and, with it, any group ban.
     */
    private Disposable subscriptionOfSuperGroupForbidChatTimer;
    /**
     * Timer that lifts only this group's ban.
     */
    private Disposable subscriptionOfGroupForbidChatTimer;

    /**
     * Delays a cached award by 3 seconds; a newer cached award disposes and replaces it.
     */
    private Disposable subscriptionOfAwardCacheTimer;
    /**
     * Disposed in unSubscribeObservers; nothing in the shown code assigns it.
     */
    private Disposable disposableOfCloudRecordProcess;

    private PublishSubject<LPResRoomUserOutModel> publishSubjectUserOut;
    private PublishSubject<LPResRoomUserInModel> publishSubjectUserIn;
    private PublishSubject<IAnnouncementModel> publishSubjectAnnouncement;
    private PublishSubject<LPResRoomModel> publishSubjectPersonalSeek;

    /**
     * Carries white-listed live broadcasts and every live custom-cast message as key-value models.
     */
    private PublishSubject<LPKVModel> publishSubjectForBroadcastRev;

    public PublishSubject<LPKVModel> getPublishSubjectForBroadcastRev() {
        return publishSubjectForBroadcastRev;
    }

    public PublishSubject<LPKVModel> getPublishSubjectForBroadcastCacheRev() {
        return publishSubjectForBroadcastCacheRev;
    }

    /**
     * Carries white-listed cached broadcasts and every cached custom-cast reply.
     */
    private PublishSubject<LPKVModel> publishSubjectForBroadcastCacheRev;
    private PublishSubject<LPResRoomDebugModel> publishSubjectDebug;

    public PublishSubject<LPResRoomDebugModel> getPublishSubjectDebug() {
        return publishSubjectDebug;
    }

    /**
     * Receives one error per logout or goback command, chosen from the command's code and
     * not_block fields in subscribeObservers.
     */
    private PublishSubject<LPError> publishSubjectOfKickOut;

    public Observable<LPError> getObservableOfKickOut() {
        return publishSubjectOfKickOut;
    }

    /**
     * Emits true when a throw_screen_stop command arrives; created in subscribeObservers but not
     * completed in unSubscribeObservers.
     */
    private PublishSubject<Boolean> publishSubjectOfScreenStop;

    public PublishSubject<Boolean> getObservableOfScreenStop() {
        return publishSubjectOfScreenStop;
    }

    public PublishSubject<LPResRoomLoginConflictModel> getPublishSubjectOfLoginConflict() {
        return publishSubjectOfLoginConflict;
    }

    /**
     * Emits the conflict model after local publishing and playback have been stopped and before
     * both sockets disconnect.
     */
    private PublishSubject<LPResRoomLoginConflictModel> publishSubjectOfLoginConflict;

    public Observable<String> getObservableOfTerminateExtraStream() {

        return subjectOfTerminateExtraStream;
    }

    /**
     * Emits the stream type named in a terminate_extra_stream broadcast, unless this user sent it.
     */
    private PublishSubject<String> subjectOfTerminateExtraStream;

    private PublishSubject<Boolean> publishSubjectOfShareDesktop;

    private PublishSubject<RedPacketTopList> publishSubjectOfRedPacketRankList;

    private PublishSubject<Boolean> publishSubjectOfPlayMedia;

    public Observable<Boolean> getObservableOfPlayMedia() {
        return publishSubjectOfPlayMedia;
    }

    public boolean isClassStarted() {
        return isClassStarted;
    }

    private PublishSubject<LPSpeakInviteModel> publishSubjectOfSpeakInvite;

    /**
     * Emits 0 after a child room's class switch, once the user info has been switched and both
     * sockets disconnected.
     */
    private PublishSubject<Integer> publishSubjectClassSwitch;

    /**
     * Emits 0 whenever the context's reconnect flag changes value during class-switch handling.
     */
    private PublishSubject<Integer> publishSubjectClassSwitchState;


    /**
     * Fed from the live answer_start broadcast, which is parsed field by field in handleBroadcast.
     */
    private PublishSubject<LPAnswerModel> publishSubjectOfAnswerStart;

    /**
     * Fed from the live answer_end broadcast with isRevoke set to false.
     */
    private PublishSubject<LPAnswerEndModel> publishSubjectOfAnswerEnd;

    public PublishSubject<LPAnswerModel> getPublishSubjectOfAnswerStart() {
        return publishSubjectOfAnswerStart;
    }

    public PublishSubject<LPAnswerEndModel> getPublishSubjectOfAnswerEnd() {
        return publishSubjectOfAnswerEnd;
    }

    // 计时器开始
    private PublishSubject<LPTimerModel> publishSubjectTimerStart;

    /**
     * Receives a revoke from the tool_timer_revoke broadcast, from a cached timer with zero start
     * and duration, and when the teacher leaves.
     */
    private PublishSubject<LPDataUserModel> publishSubjectTimerRevoke;

    /**
     * Receives live countdowns with isCache false and cached ones with isCache true.
     */
    private PublishSubject<LPBJTimerModel> publishSubjectBJTimer;

    /**
     * No initial value; set by the ppt_video_switch broadcast or by the warming-up video check at
     * launch, and read by isVideoInMain.
     */
    private BehaviorSubject<Boolean> subjectPPTSwitch;

    public Observable<Boolean> getObservableOfPPTSwitch() {
        return subjectPPTSwitch;
    }


    public PublishSubject<LPComponentDestroyModel> getObservableOfComponentDestroy() {
        return publishSubjectComponentDestroy;
    }

    /**
     * Receives component_destroy broadcasts and three synthetic destroy events when the teacher
     * leaves.
     */
    private PublishSubject<LPComponentDestroyModel> publishSubjectComponentDestroy;

    //普通答题开始
    private PublishSubject<LPAnswerModel> publishSubjectAnswerStart;

    //普通答题结束
    private PublishSubject<LPAnswerEndModel> publishSubjectAnswerEnd;

    // 普通答题正在答题中
    private PublishSubject<LPAnswerModel> publishSubjectAnswerUpdate;

    // 普通答题---->已作答
    private PublishSubject<Map<Object, LPAnswerRecordModel>> publishSubjectAnswerPullRes;

    // 普通答题---->正确答案
    private PublishSubject<LPAnswerRankModel> publishSubjectAnswerRankRes;

    // 获取禁言成员列表的结果:
    private PublishSubject<LPResRoomForbidListModel> publishSubjectGetForbidList;

    // 获取封禁成员列表的结果:
    private PublishSubject<LPResRoomBlockedUserModel> publishSubjectBlockedUser;

    /**
     * ReplaySubject, so a document view created later still receives every doc_view_update since
     * subscription, each tagged with whether it came from the cache.
     */
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfDocViewUpdate;

    /**
     * Replays every h5_doc_view_update; unlike the plain document subject its models are not
     * tagged with isFromCache.
     */
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfH5DocViewUpdate;

    /**
     * Replays every award: live ones at once, cached ones after a 3-second delay with isFromCache
     * set.
     */
    private ReplaySubject<LPInteractionAwardModel> publishSubjectOfAward;

    /**
     * Emits parsed interaction_effect broadcasts, live or cached.
     */
    private PublishSubject<LPDualTeacherInteractionModel> dualTeacherInteractionEffect;

    /**
     * Emits the mute flag of each live mute_all_mic broadcast, false when neither a boolean nor an
     * int can be read.
     */
    private PublishSubject<Boolean> publishSubjectQuickMute;

    /**
     * Replays live snippet view updates; cached ones go to publishSubjectOfSnippetViewUpdateCache
     * instead.
     */
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfSnippetViewUpdate;

    /**
     * BehaviorSubject, so a new subscriber gets the latest user_star_change at once.
     */
    private BehaviorSubject<LPDualTeacherStarChangeModel> publishSubjectOfDualTeacherInteraction;

    public Observable<LPDualTeacherStarChangeModel> getDualTeacherInteraction() {
        return publishSubjectOfDualTeacherInteraction;
    }

    /**
     * Emits each published question after the local question list has been updated for it.
     */
    private PublishSubject<LPQuestionPubModel> publishSubjectOfQuestionPub;

    /**
     * Field initialisers run before this body, so pptShowWay, pageInfo and the other inline
     * subjects already exist when subscribeObservers runs at the end.
     */
    public LPGlobalViewModel(LPSDKContext context) {
        super(context);
        // These key-value subjects get non-null defaults so that getters such as
        // getForbidAllAudioStatus, which unbox the stored Boolean, are safe to call before any
        // broadcast arrives.
        forbidAllAudioSubscribe = new LPKVOSubject<>(false);
        cloudRecordSubscribe = new LPKVOSubject<>(new LPCloudRecordModel.LPRecordValueModel());
        forbidRaiseHandSubscribe = new LPKVOSubject<>(false);
        divideGroupSubscribe = new LPKVOSubject<>();

        roomLayoutSwitchSubscribe = new LPKVOSubject<>(LPConstants.RoomLayoutMode.BOARD);

        playerViewUpdateSubscribe = new LPKVOSubject<>();
        authPaintColorSubscribe = new LPKVOSubject<>(new HashMap<>());
        webPageInfoSubscribe = new LPKVOSubject<>();
        allowUploadHomeworkSubject = new LPKVOSubject<>(new LPAllowUploadHomeworkModel(false));
        forbidOfStudentSwitchPPT = new LPKVOSubject<>(false);
        // Default model built with (true, false); the disable_other_student_video handler later
        // passes isFromCache as the first argument and the disable flag as the second.
        disableOtherStudentVideo = new LPKVOSubject<>(new LPDisableOtherStuVideoModel(true, false));
        // Must exist before subscribeObservers, whose network subscriber writes to it.
        isNetworkConnected = new AtomicBoolean(true);
        maxCustomBroadcastLength = 1024;
        isCacheRollCallResult = true;
        // Page count for the question list; recomputed from each total as ceil(total / 10).
        maxQuestionPage = 1;
        questionPages = new HashSet<>();
        // The white list starts with the library's built-in keys and must exist before
        // subscribeObservers, since broadcast handlers check it; makeCustomBroadcastList rebuilds
        // it at launch.
        whiteList = new HashSet<>();
        whiteList.addAll(LPBroadcastWhiteListUtil.getList());
        // Last step, because the subscribers it creates depend on every field set above.
        subscribeObservers();
    }


    /**
     * 获取问题列表数据
     *
     * @return
     */
    public Observable<List<LPQuestionPullResItem>> getObservableOfQuestionQueue() {
        // Emits the same mutable questionList instance each time, sorted by numeric id.
        return publishSubjectOfQuestionQueue;
    }


    /**
     * 同步信息到外部
     *
     * @return
     */
    public Observable<Boolean> getQuestionForbidStatus() {
        // A ReplaySubject, so late subscribers receive every forbid change, from pull results and
        // from forbid responses for this user.
        return publishSubjectOfQuestionForbidStatus;
    }

    private PublishSubject<List<LPQuestionPullResItem>> publishSubjectOfQuestionQueue;
    private ReplaySubject<Boolean> publishSubjectOfQuestionForbidStatus;
    /**
     * Number of 10-question pages on the server, used to decide whether more pages can be pulled.
     */
    private int maxQuestionPage;

    // 防止重复加载
    private HashSet<Integer> questionPages;
    /**
     * Index of the next page, kept as questionList.size() / 10; for 15 loaded questions it is 1.
     */
    private int questionPageLoaded;
    /**
     * Shared by the pull, send and publish handlers; each change re-sorts it by the integer value
     * of its id.
     */
    private List<LPQuestionPullResItem> questionList = new ArrayList<>();

    /**
     * Mirrors the latest forbid value from pull results or forbid responses; sendQuestion refuses
     * to send while it is true.
     */
    private boolean isQuestionForbidStatus;


    public PublishSubject<Integer> getPublishSubjectClassStart() {
        return publishSubjectClassStart;
    }

    public PublishSubject<Integer> getPublishSubjectClassEnd() {
        return publishSubjectClassEnd;
    }

    private PublishSubject<Integer> publishSubjectClassStart;
    private PublishSubject<Integer> publishSubjectClassEnd;
    /**
     * Set from the login model at launch, true on the class-start event, false through
     * setClassEnd; it affects warming-up video and ppt_video_switch handling.
     */
    private boolean isClassStarted;

    public PublishSubject<IAnnouncementModel> getPublishSubjectAnnouncement() {
        return publishSubjectAnnouncement;
    }

    public Observable<LPSpeakInviteModel> getPublishSubjectOfSpeakInvite() {
        return publishSubjectOfSpeakInvite;
    }

    public Observable<Boolean> getObservableOfShareDesktop() {
        return publishSubjectOfShareDesktop;
    }

    public PublishSubject<Integer> getPublishSubjectClassSwitch() {
        return publishSubjectClassSwitch;
    }

    public PublishSubject<Integer> getPublishSubjectClassSwitchState() {
        return publishSubjectClassSwitchState;
    }


    public Observable<LPAnswerModel> getObservableOfAnswerStart() {
        return publishSubjectAnswerStart;
    }

    public Observable<LPAnswerEndModel> getObservableOfAnswerEnd() {
        return publishSubjectAnswerEnd;
    }

    public PublishSubject<LPTimerModel> getObservableOfTimerStart() {
        return publishSubjectTimerStart;
    }

    public PublishSubject<LPDataUserModel> getObservableOfTimerRevoke() {
        return publishSubjectTimerRevoke;
    }

    public PublishSubject<LPBJTimerModel> getObservableOfBJTimer() {
        return publishSubjectBJTimer;
    }

    public PublishSubject<LPResRoomUserOutModel> getPublishSubjectUserOut() {
        return publishSubjectUserOut;
    }

    public PublishSubject<LPResRoomUserInModel> getPublishSubjectUserIn() {
        return publishSubjectUserIn;
    }


    public Observable<LPAnswerModel> getObservableOfAnswerUpdate() {
        return publishSubjectAnswerUpdate;
    }

    public Observable<Map<Object, LPAnswerRecordModel>> getObservableOfAnswerPullRes() {
        // The audition check runs per emitted item, so auditioners never see pulled answer
        // records.
        return publishSubjectAnswerPullRes.filter(i -> !getLPSDKContext().isAudition());
    }

    public Observable<LPAnswerRankModel> getObservableOfAnswerRankRes() {
        return publishSubjectAnswerRankRes;
    }


    public PublishSubject<LPResRoomForbidListModel> getPublishSubjectForbidList() {
        return publishSubjectGetForbidList;
    }

    public Observable<LPResRoomBlockedUserModel> getObservableOfBlockedUser() {
        return publishSubjectBlockedUser;
    }

    public ReplaySubject<LPDocViewUpdateModel> getPublishSubjectOfH5DocViewUpdate() {
        return publishSubjectOfH5DocViewUpdate;
    }

    public ReplaySubject<LPDocViewUpdateModel> getPublishSubjectOfDocViewUpdate() {
        return publishSubjectOfDocViewUpdate;
    }

    public ReplaySubject<LPDocViewUpdateModel> getPublishSubjectOfSnippetViewUpdate() {
        return publishSubjectOfSnippetViewUpdate;
    }

    public ReplaySubject<LPDocViewUpdateModel> getPublishSubjectOfSnippetViewUpdateCache() {
        return publishSubjectOfSnippetViewUpdateCache;
    }

    public ReplaySubject<LPInteractionAwardModel> getPublishSubjectOfAward() {
        return publishSubjectOfAward;
    }


    public Observable<LPDualTeacherInteractionModel> getObservableOfDualTeacherInteractionEffect() {
        return dualTeacherInteractionEffect;
    }

    public Observable<Boolean> getObservableOfQuickMute() {
        return publishSubjectQuickMute;
    }

    public Observable<LPMessageModel> getObservableOfNewMessage() {
        return mNewMessage.newObservableOfParameterChanged().toObservable();
    }

    public Observable<LPConstants.LPPPTShowWay> getObservableOfPPTShowWay() {
        return pptShowWay.newObservableOfParameterChanged().toObservable();
    }

    public Observable<String> getObservableOfPageInfo() {
        return pageInfo.newObservableOfParameterChanged().toObservable();
    }


    public Observable<String> getObservableOfMessageContent() {
        return messageContent.newObservableOfParameterChanged().toObservable();
    }

    public Observable<LPWebPageInfoModel> getObservableOfWebPageInfo() {
        return webPageInfoSubscribe.newObservableOfParameterChanged().toObservable();
    }

    /**
     * Emits allow_upload_homework changes from live or cached broadcasts.
     */
    public Observable<LPAllowUploadHomeworkModel> getObservableOfAllowUpload() {
        return allowUploadHomeworkSubject.newObservableOfParameterChanged().toObservable();
    }

    public LPAllowUploadHomeworkModel getAllowUpload() {
        return allowUploadHomeworkSubject.getParameter();
    }

    /**
     * Teachers and assistants only: the model is sent as a cached allow_upload_homework broadcast,
     * and the receiving side, this class included, picks it up in handleBroadCastCommon. The third
     * argument of requestBroadcastSend is the cache flag, as sendBroadCast passes its cache
     * parameter there.
     */
    public void requestUpdateAllowUploadHomeWork(LPAllowUploadHomeworkModel auth) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject jsonObject = LPJsonUtils.toJsonObject(auth);
            getLPSDKContext().getRoomServer()
                    .requestBroadcastSend("allow_upload_homework", jsonObject, true, true);
        } else {
            // Other roles get error -13 with a permission hint, and nothing is sent.
            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * The colour map is sent as a cached paint_color broadcast; receivers rebuild it with Gson
     * into a plain Map.
     */
    public void requestAuthPaintColor(Map<String, String> colorMap) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject jsonObject = LPJsonUtils.toJsonObject(colorMap);
            getLPSDKContext().getRoomServer()
                    .requestBroadcastSend("paint_color", jsonObject, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * Sent as a cached web_page_info broadcast; receivers stamp the sender's user_id on the parsed
     * model.
     */
    public void requestOpenWebPage(LPWebPageInfoModel webPageInfoModel) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject jsonElementFromArray = LPJsonUtils.toJsonObject(webPageInfoModel);
            getLPSDKContext().getRoomServer().requestBroadcastSend("web_page_info", jsonElementFromArray, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * Sent as a cached player_view_update broadcast; live receivers record the sender in the
     * model's from field, cached replays do not.
     */
    public void requestPlayerViewUpdate(LPPlayerViewUpdateModel playerViewUpdateModel) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject jsonElementFromArray = LPJsonUtils.toJsonObject(playerViewUpdateModel);
            getLPSDKContext().getRoomServer().requestBroadcastSend("player_view_update", jsonElementFromArray, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * The receiving handler may still keep video in the main area while a warming-up video plays
     * before class, if the message comes from cache.
     */
    public void requestPPTVideoSwitch(boolean isVideoInMain) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("isVideoInMain", isVideoInMain);
            getLPSDKContext().getRoomServer().requestBroadcastSend("ppt_video_switch", jsonObject, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * Group teachers and assistants may also change this. The payload text is parsed by Gson's
     * lenient JsonParser, which accepts the unquoted name, so disable true yields {forbid:1}, read
     * back with getAsInt by the receiver.
     */
    public void requestForbidStudentSwitchPPT(boolean disable) {
        if (getLPSDKContext().isTeacherOrAssistant() || getLPSDKContext().isGroupTeacherOrAssistant()) {
            String formatter = "{forbid:" + (disable ? 1 : 0) + "}";
            JsonElement jsonElementFromArray = LPJsonUtils.jsonParser.parse(formatter);
            getLPSDKContext().getRoomServer().requestBroadcastSend("is_student_can_change_ppt", jsonElementFromArray, true, true);
        } else {
            // Unlike most role checks here, this error carries no message text.
            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13));
        }
    }

    /**
     * h5页改变教师操作权限 发送广播
     *
     * @param canOperate
     */
    public void requestH5PPTAuth(boolean canOperate) {
        // Group teachers and assistants may also send it; receivers read can_operate as a boolean
        // and emit it on publishSubjectOfH5PPTAuth.
        if (getLPSDKContext().isTeacherOrAssistant() || getLPSDKContext().isGroupTeacherOrAssistant()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("can_operate", canOperate);
            getLPSDKContext().getRoomServer().requestBroadcastSend("h5_ppt_auth_update", jsonObject, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }

    }

    /**
     * The layout is sent as a bare int primitive, which the room_layout handler reads with
     * getAsInt before trying a string.
     */
    public void requestRoomLayoutSwitch(LPConstants.RoomLayoutMode mode) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonPrimitive layoutMode = new JsonPrimitive(mode.getLayoutMode());
            getLPSDKContext().getRoomServer().requestBroadcastSend("room_layout", layoutMode, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    public PublishSubject<Boolean> getObservableOfSellUpdate() {
        return publishSubjectOfSellUpdateProduct;
    }


    private PublishSubject<Boolean> publishSubjectOfSellUpdateProduct;

    private LPKVOSubject<String> subjectObjectOfPresenter;
    private BehaviorSubject<LPJsonModel> publishSubjectQuizRes;

    public Observable<LPQuizCacheModel> getObservableOfLPQuizCacheModel() {
        return lpQuizCacheModelLPKVOSubject.newObservableOfParameterChanged().toObservable();
    }

    public Observable<LPJsonModel> getObservableOfQuizRes() {
        return publishSubjectQuizRes;
    }

    public LPQuizCacheModel getLPQuizCacheModel() {
        return lpQuizCacheModelLPKVOSubject.getParameter();
    }

    private PublishSubject<LPGroupAwardModel> subjectOfGroupAward;
    private BehaviorSubject<LPGroupInfoAwardModel> subjectOfGroupInfoAward;
    private BehaviorSubject<LPCommandLotteryModel> subjectOfLotteryModelStart;

    public Observable<LPCommandLotteryModel> getObservableOfCommandLotteryStart() {
        return subjectOfLotteryModelStart;
    }

    public Observable<LPGroupAwardModel> getObservableOfGroupAward() {
        // ofType only narrows the static type; every model on the subject passes.
        return subjectOfGroupAward.ofType(LPGroupAwardModel.class);
    }
    public Observable<LPGroupInfoAwardModel> getObservableOfGroupInfoAward() {
        return subjectOfGroupInfoAward.ofType(LPGroupInfoAwardModel.class);
    }

    private PublishSubject<LPPlayCloudVideoModel> publishSubjectOfPlayCloudVideo;

    public PublishSubject<LPPlayCloudVideoModel> getObservableOfPlayCloudVideo() {
        return publishSubjectOfPlayCloudVideo;
    }

    private BehaviorSubject<Boolean> publishSubjectOfH5PPTAuth;

    public BehaviorSubject<Boolean> getObservableOfH5PPTAuth() {
        return publishSubjectOfH5PPTAuth;
    }

    /**
     * Returns the live map that the award handlers modify, not a copy.
     */
    public Map<Integer, Integer> getAwardGroupMap() {
        return awardGroupMap;
    }

    private BehaviorSubject<Boolean> publishSubjectOfBroadcastEnable;

    public Observable<Boolean> getObservableOfBroadcastEnable() {
        return publishSubjectOfBroadcastEnable;
    }

    public Observable<String> getObservableOfSetSpeechChair() {
        return publishSubjectOfSetSpeechChair;
    }

    private BehaviorSubject<String> publishSubjectOfSetSpeechChair;


    public BehaviorSubject<LPDocViewUpdateModel> getSubjectOfWebpageUpdate() {
        return subjectOfWebpageUpdate;
    }

    private BehaviorSubject<LPDocViewUpdateModel> subjectOfWebpageUpdate;

    public Observable<LPWarmingUpVideoModel> getObservableOfWarmingUpVideo() {
        return subjectOfWarmingUpVideo;
    }

    private BehaviorSubject<LPWarmingUpVideoModel> subjectOfWarmingUpVideo;

    /**
     * Emits only while warming-up clips exist and class has not started; the map then always
     * yields true, so subscribers never receive false from this stream.
     */
    public Observable<Boolean> getObservableOfEnableWarmingUpVideo() {
        return subjectOfWarmingUpVideo.filter(lpWarmingUpVideoModel ->
                enableWarmingUpVideo() && !isClassStarted).map(it -> enableWarmingUpVideo());
    }

    private PublishSubject<LPStudyRoomTutorAnswerModel> subjectOfTutorAnswer;

    public PublishSubject<LPStudyRoomTutorAnswerModel> getSubjectOfTutorAnswer() {
        return subjectOfTutorAnswer;
    }

    public BehaviorSubject<List<LPStudyRoomTutorModel>> getSubjectOfStudyRoomGroup() {
        return subjectOfStudyRoomGroup;
    }

    private BehaviorSubject<List<LPStudyRoomTutorModel>> subjectOfStudyRoomGroup;
    /**
     * The first roll-call result, treated as cached, is stored only when it has history and
     * without a change event; later results fire the change stream.
     */
    private LPKVOSubject<LPRoomRollCallResultModel> subjectOfRollCallResult;

    public Observable<LPRoomRollCallResultModel> getObservableOfRollCallResult() {
        return subjectOfRollCallResult.newObservableOfParameterChanged().toObservable();
    }

    public LPRoomRollCallResultModel getCacheRollCallResult() {
        return subjectOfRollCallResult.getParameter();
    }


    public BehaviorSubject<List<LPStudyUserStatus>> getSubjectOfStudyActiveUserStatus() {
        return subjectOfStudyActiveUserStatus;
    }

    private BehaviorSubject<List<LPStudyUserStatus>> subjectOfStudyActiveUserStatus;
    public BehaviorSubject<LPConstants.StudyRoomMode> getSubjectOfStudyRoomSwitch() {
        return subjectOfStudyRoomMode;
    }

    public BehaviorSubject<List<LPStudyUserStatus>> getSubjectOfStudyTimeRankList() {
        return subjectOfStudyTimeRankList;
    }

    private BehaviorSubject<List<LPStudyUserStatus>> subjectOfStudyTimeRankList;
    private BehaviorSubject<LPConstants.StudyRoomMode> subjectOfStudyRoomMode;

    public Observable<Integer> getObservableOfSwitchGalleyLayout() {
        return publishSubjectOfSwitchGalleryLayout;
    }

    /**
     * Emits the block count from a switch_gallery_layout object value; other value shapes are
     * ignored.
     */
    private PublishSubject<Integer> publishSubjectOfSwitchGalleryLayout;
    /**
     * Emits isSpeech from a switch_speech_layout object value; this key is requested from cache
     * only in dual-teacher rooms.
     */
    private BehaviorSubject<Boolean> publishSubjectOfSwitchSpeechLayout;
    /**
     * Emits true when hide_none_main_screen_user is the string show, false for any other string.
     */
    private BehaviorSubject<Boolean> subjectOfMixScreenChange;

    /**
     * The model is serialised to a JSON string and parsed back into a JsonElement with Gson so it
     * can be sent as a cached divide_group broadcast.
     */
    public void requestDivideGroup(LPDivideGroupModel divideGroupModel) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            String jsonData = LPJsonUtils.gson.toJson(divideGroupModel);
            JsonElement jsonElementFromArray = LPJsonUtils.gson.fromJson(jsonData, JsonElement.class);
            getLPSDKContext().getRoomServer().requestBroadcastSend("divide_group", jsonElementFromArray, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    public Observable<Boolean> getObservableOfSwitchSpeechLayout() {
        return publishSubjectOfSwitchSpeechLayout;
    }

    public BehaviorSubject<Boolean> getObservableOfMixScreenChange() {
        return subjectOfMixScreenChange;
    }

    private PublishSubject<LPTurntableModel> publishSubjectOfTurntable;

    private BehaviorSubject<LPPKStatusModel> subjectOfPKStatus;

    public BehaviorSubject<LPPKStatusModel> getObservableOfPKStatus() {
        return subjectOfPKStatus;
    }

    private BehaviorSubject<List<LPBranchHallListInfo>> subjectOfBranchHallInfoList;

    public BehaviorSubject<List<LPBranchHallListInfo>> getObservableOfBranchHallInfoList() {
        return subjectOfBranchHallInfoList;
    }

    public Observable<LPTurntableModel> getObservableOfTurntable() {
        return publishSubjectOfTurntable;
    }

    /**
     * Here the boolean is concatenated as is, so the payload text is {forbid:true}; the receiver's
     * getAsInt then fails on the boolean and its catch branch reads it with getAsBoolean.
     */
    public void requestForbidAllAudio(boolean isForbid) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            String formatter = "{forbid:" + isForbid + "}";
            JsonElement jsonElementFromArray = LPJsonUtils.jsonParser.parse(formatter);
            getLPSDKContext().getRoomServer()
                    .requestBroadcastSend("forbid_mic_change", jsonElementFromArray, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-13));
        }
    }

    /**
     * @param isForbid
     */
    public void requestForbidRaiseHand(boolean isForbid) {
        // Sends forbid as 1 or 0, matching the int read in the forbid_raise_hand_change handler.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            String formatter = "{forbid:" + (isForbid ? 1 : 0) + "}";
            JsonElement jsonElementFromArray = LPJsonUtils.jsonParser.parse(formatter);
            getLPSDKContext().getRoomServer()
                    .requestBroadcastSend("forbid_raise_hand_change", jsonElementFromArray, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-13));
        }
    }

    /**
     * @param userId       被T用户ID
     */
    public void requestKickOutUser(String userId, boolean needBlock, boolean unlockSignal) {
        // The block and unlock flags go to the room server unchanged; only teachers and assistants
        // may kick.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer()
                    .requestKickOutUser(userId, needBlock, unlockSignal);
        } else {
            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * Only clears the local flag; no class-end event is published here.
     */
    public void setClassEnd() {
        isClassStarted = false;
    }

    /**
     * A room teacher or assistant both broadcasts forbid_all_change, cached, and sends the ban to
     * the room and chat servers. A group teacher or assistant only sends it to the two servers, so
     * the room-wide broadcast flag is not touched.
     */
    public void requestForbidAllChat(boolean isForbid) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            String formatter = "{forbidAll:" + (isForbid ? 1 : 0) + "}";
            JsonElement jo = LPJsonUtils.jsonParser.parse(formatter);
            getLPSDKContext().getRoomServer()
                    .requestBroadcastSend("forbid_all_change", jo, true, true);
            // A ban lasts 24 * 60 * 60 = 86400 seconds; lifting sends -1, which the receiving
            // handlers treat as no ban because it is not greater than 0.
            int duration = isForbid ? 24 * 60 * 60 : -1;
            getLPSDKContext().getRoomServer()
                    .requestForbidAll(getLPSDKContext().getCurrentUser(), getLPSDKContext().getGroupId(), duration);
            getLPSDKContext().getChatServer().requestForbidAll(getLPSDKContext().getRoomInfo().roomId, getLPSDKContext().getCurrentUser(), getLPSDKContext().getGroupId(), duration);
        } else if (getLPSDKContext().isGroupTeacherOrAssistant()) {
            int duration = isForbid ? 24 * 60 * 60 : -1;
            getLPSDKContext().getRoomServer()
                    .requestForbidAll(getLPSDKContext().getCurrentUser(), getLPSDKContext().getGroupId(), duration);
            getLPSDKContext().getChatServer().requestForbidAll(getLPSDKContext().getRoomInfo().roomId, getLPSDKContext().getCurrentUser(), getLPSDKContext().getGroupId(), duration);
        } else {
            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13,
                            getResources().getString(R.string.lp_forbid_chat_hint, getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission))));
        }
    }

    /**
     * Overwrites the flag with no server request.
     */
    public void setForbidMe(boolean b) {
        isForbidMe = b;
    }

    public void requestForbidList() {
        if (getLPSDKContext().isTeacherOrAssistant() || getLPSDKContext().isGroupTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestForbidList();
        } else {
            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * The roll-call stream drops events while this is null, and onDestroy clears it.
     */
    public void setOnRollCallListener(OnPhoneRollCallListener onRollCallListener) {
        mOnRollCallListener = onRollCallListener;
    }

    private OnPhoneRollCallListener mOnRollCallListener;

    /**
     * Set from cloud_record broadcasts (status 1 or true) and read by autoRequestCloudRecord.
     */
    private boolean isCloudRecording;

    /**
     * 请求开始或结束云课程录制
     *
     * @param isStart
     */
    public void requestCloudRecord(boolean isStart) {
        // The WebRTC type and record signal from room info go along as extra fields.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            Map<String, Object> extra = new HashMap<>();
            extra.put("webrtc_type", getLPSDKContext().getRoomInfo().webRTCType);
            extra.put("record_signal", getLPSDKContext().getRoomInfo().recordSignal);
            getLPSDKContext().getRoomServer()
                    .requestRecordCourse(isStart, getLPSDKContext().getCurrentUser().type, extra);
        } else {
            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13,
                            getResources().getString(R.string.lp_recorder_hint,
                                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission),
                                    getResources().getString(R.string.lp_override_cloud_record))
                    ));
        }
    }

    /**
     * 请求云课程录制的开始、暂停或结束
     *
     * @param status
     */
    public void requestCloudRecord(LPConstants.CloudRecordStatus status) {
        // Same role check and extra fields as the boolean overload, plus a trigger field that
        // tells stop from pause.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            Map<String, Object> extra = new HashMap<>();
            extra.put("webrtc_type", getLPSDKContext().getRoomInfo().webRTCType);
            extra.put("record_signal", getLPSDKContext().getRoomInfo().recordSignal);
            // Recording sends no trigger; Stopped sends end and any other status sends pause.
            if (status != LPConstants.CloudRecordStatus.Recording) {
                extra.put("trigger", status == LPConstants.CloudRecordStatus.Stopped ? "end" : "pause");
            }
            getLPSDKContext().getRoomServer().requestRecordCourse(status, getLPSDKContext().getCurrentUser().type, extra);
        } else {
            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13,
                            getResources().getString(R.string.lp_recorder_hint,
                                    getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission),
                                    getResources().getString(R.string.lp_override_cloud_record))
                    ));
        }

    }


    /**
     * Holds disposables made outside AutoDispose; recreated in subscribeObservers and disposed in
     * unSubscribeObservers.
     */
    private CompositeDisposable disposables;

    /**
     * When the room allows cloud recording, it first clears recorded shapes (except in
     * NewSmallGroup rooms) and then asks the server to start processing. Either way it returns the
     * subject on which processing results arrive 1 second after the server reports them; if
     * recording is not allowed nothing is requested and nothing will arrive.
     */
    public Observable<LPResRoomCloudRecordStartProcessingModel> requestCloudRecordStartProcessing() {
        if (canCloudRecord()) {
            if (getLPSDKContext().getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup) {
                getLPSDKContext().getRoomServer().requestCloudRecordShapeClean(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getCurrentUser().userId);
            }
            getLPSDKContext().getRoomServer().requestCloudRecordStartProcessing();
        }
        return publishSubjectOfCloudRecordProcess;
    }

    public Observable<RedPacketTopList> getObservableOfRedPacketRankList() {
        return publishSubjectOfRedPacketRankList.filter(i -> !getLPSDKContext().isAudition());
    }

    public Observable<List<LPMainScreenNoticeModel>> getObservableOfMainScreenNotice() {
        return publishSubjectOfMainScreenNotice;
    }

    private PublishSubject<List<LPMainScreenNoticeModel>> publishSubjectOfMainScreenNotice;

    private BehaviorSubject<LPAdminAuthModel> subjectAdminAuth;

    private PublishSubject<LPResRoomCloudRecordStartProcessingModel> publishSubjectOfCloudRecordProcess;

    private BehaviorSubject<Long> publishSubjectOfRealStartTime;

    public Observable<Long> getPublishSubjectOfRealStartTime() {
        return publishSubjectOfRealStartTime;
    }

    public Observable<LPQuestionPubModel> getObservableOfQuestionPublish() {
        return publishSubjectOfQuestionPub;
    }

    /**
     * 普通答题提交答案
     *
     * @return
     */
    public boolean submitAnswers(LPAnswerModel answerModel, long timeUsed) {
        // Returns false only for a null model; otherwise the answer is sent and true is returned
        // with no wait for a reply.
        if (answerModel == null) {
            return false;
        }
        LPReRoomAnswerSendModel answerSendModel = new LPReRoomAnswerSendModel();
        answerSendModel.commandType = "submit_answer";
        // The reply goes to userId, which the answer_start handler fills from the sender's
        // user_id.
        answerSendModel.toUserId = answerModel.userId;
        answerSendModel.answers = answerModel.options;
        answerSendModel.timeUsed = timeUsed;
        getLPSDKContext().getRoomServer()
                .sendAnswerResponse(answerSendModel,
                        getLPSDKContext().getCurrentUser().getUserId(),
                        answerSendModel.toUserId);
        return true;
    }


    /**
     * 普通答题开始
     * 发送消息：answer_start
     */
    public void requestAnswerSheetStart(LPAnswerSheetModel model) {
        // Answer start is sent with the cache flag off; receivers parse options, type, countdown
        // and description in handleBroadcast.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject jsonObject = LPJsonUtils.toJsonObject(model);
            getLPSDKContext().getRoomServer().requestBroadcastSend("answer_start", jsonObject, false, true);
        } else {

            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * Sent cached, so late joiners get it through handleBroadcastCache with isCache set to true.
     */
    public void requestBJTimer(LPBJTimerModel timerModel) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject jsonObject = LPJsonUtils.toJsonObject(timerModel);
            getLPSDKContext().getRoomServer().requestBroadcastSend("bjy_timer_countdown", jsonObject, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * 普通答题结束
     *
     * @return
     */
    public void requestAnswerSheetEnd() {
        // An empty object is enough, since the answer_end handler ignores the value.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject jsonObject = LPJsonUtils.toJsonObject(new Object());
            getLPSDKContext().getRoomServer().requestBroadcastSend("answer_end", jsonObject, false, true);
        } else {
            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * 设置计时器
     *
     * @param timerModel
     */

    public void requestTimerStart(LPTimerModel timerModel) {
        // Sends an uncached start and a cached copy. The cached copy carries start_time, which the
        // tool_timer_cache handler uses to subtract elapsed seconds from the duration for late
        // joiners.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject jsonObject = LPJsonUtils.toJsonObject(timerModel.value);
            getLPSDKContext().getRoomServer().requestBroadcastSend("tool_timer_start", jsonObject, false, true);
            // Added after the first send on the same JsonObject, so the tool_timer_cache payload
            // includes the sender's clock time in milliseconds.
            jsonObject.addProperty("start_time", System.currentTimeMillis());
            getLPSDKContext().getRoomServer().requestBroadcastSend("tool_timer_cache", jsonObject, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * 撤销计时器
     */
    public void requestTimerRevoke() {
        // The cache entry is overwritten with an empty object; parsed later, start time and
        // duration both default to 0, which the cache handler treats as a revoke.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject jsonObject = LPJsonUtils.toJsonObject(new Object());
            getLPSDKContext().getRoomServer().requestBroadcastSend("tool_timer_revoke", jsonObject, false, true);
            getLPSDKContext().getRoomServer().requestBroadcastSend("tool_timer_cache", jsonObject, true, true);
        } else {
            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * 销毁某个组件
     *
     * @param componentType 组件类型
     */
    public void requestComponentDestroy(LPConstants.ComponentType componentType) {
        // Sends an uncached component_destroy whose value names the component type.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            LPComponentDestroyModel.ValueBean valueBean = new LPComponentDestroyModel.ValueBean();
            valueBean.component = componentType.getComponentType();
            JsonObject jsonObject = LPJsonUtils.toJsonObject(valueBean);
            getLPSDKContext().getRoomServer().requestBroadcastSend("component_destroy", jsonObject, false, true);
        } else {
            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * 请求快捷静音所有学生麦克风
     *
     * @param mute        true:禁言  false:取消禁言
     */
    public void requestQuickMuteAllStudentMic(boolean mute) {
        // Sent uncached; receivers read mute as a boolean, or as a non-zero int.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("mute", mute);
            getLPSDKContext().getRoomServer().requestBroadcastSend("mute_all_mic", jsonObject, false, true);
        } else {
            getLPSDKContext().getRoomErrorListener()
                    .onError(new LPError(-13,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant_has_permission)));
        }
    }

    /**
     * No role check here; the model is sent as a cached interaction_red_packet broadcast.
     */
    public void requestRedPacket(LPRedPacketModel redPacket) {
        getLPSDKContext().getRoomServer().requestBroadcastSend("interaction_red_packet", LPJsonUtils.toJsonObject(redPacket), true, true);
    }

    /**
     * Replays cached snippet view updates separately from the live snippet subject.
     */
    private ReplaySubject<LPDocViewUpdateModel> publishSubjectOfSnippetViewUpdateCache;

    /**
     * 请求某种自定义广播的缓存
     *
     * @param broadcastType 想要请求的广播的类型
     */
    public LPError requestBroadcastCache(String broadcastType) {
        // Returns null when the request was sent, -25 when the key is neither allowed for custom
        // cast nor listed in the partner's keys, and -27 when isRobot rejects it. The keys check
        // is a substring test on the comma-separated string, so a key that is part of a listed key
        // also passes.
        String customerBroadcastKeys = getLPSDKContext().getPartnerConfig().customerBroadcast == null ? "" : getLPSDKContext().getPartnerConfig().customerBroadcast.keys;
        boolean isUseCustomBroadCastFrequencyControl = shouldUseCustomCast(broadcastType);
        // When the partner lists no keys, shouldUseCustomCast is true for every key, so the
        // request always goes through the custom-cast channel.
        if (isUseCustomBroadCastFrequencyControl || customerBroadcastKeys.contains(broadcastType)) {
            // 校验最近1s、1min，超过5条或60条，提示
            if (isRobot()) {
                return LPError.getNewError(-27);
            }
            // Custom-cast replies come back on the custom-cast cache stream, the others through
            // handleBroadcastCache.
            if (isUseCustomBroadCastFrequencyControl) {
                getLPSDKContext().getRoomServer().requestCustomCastCache(broadcastType);
            } else
                getLPSDKContext().getRoomServer().requestBroadcastCache(broadcastType);
        } else {
            return LPError.getNewError(-25);
        }
        return null;
    }

    /**
     * 发送自定义广播
     *
     * @param key   广播的key
     * @param value 广播内容
     * @param cache 是否缓存
     */
    public LPError sendBroadCast(String key, Object value, boolean cache) {
        // Checks run in a fixed order: key allowed (-25), JSON length of the value over
        // maxCustomBroadcastLength (-26), then rate limit (-27). Because isRobot records a
        // timestamp only when it allows a send, rejected sends do not use up the rate window.
        String customerBroadcastKeys = getLPSDKContext().getPartnerConfig().customerBroadcast == null ? "" : getLPSDKContext().getPartnerConfig().customerBroadcast.keys;
        boolean isUseCustomCast = shouldUseCustomCast(key);
        if (!isUseCustomCast && !customerBroadcastKeys.contains(key)) {
            return LPError.getNewError(-25);
        }
        if (LPJsonUtils.toString(value).length() > maxCustomBroadcastLength) {
            return LPError.getNewError(-26);
        }
        if (isRobot()) {
            return LPError.getNewError(-27);
        }
        // On the normal broadcast path only teachers and assistants actually send; other roles
        // pass all checks and still get null, with nothing sent.
        if (isUseCustomCast) {
            getLPSDKContext().getRoomServer().requestCustomCastSend(key, LPJsonUtils.toJsonObject(value), cache, true);
        } else if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestBroadcastSend(key, LPJsonUtils.toJsonObject(value), cache, true);
        }
        return null;
    }

    /**
     * 向所有人发送presenterUplinkLossRate，用来表示老师端上行带宽损失率
     */
    public void sendPresenterUplinkLossRate(LPPresenterLossRateModel presenterLossRate) {
        // Sent uncached, since only the current loss rate matters.
        JsonObject jsonObjects = LPJsonUtils.toJsonObject(presenterLossRate);
        getLPSDKContext().getRoomServer()
                .requestBroadcastSend("presenter_uplink_loss_rate", jsonObjects, false, true);
    }

    /**
     * Requires onRoomLaunchSuccess to have run first, because debugViewModel is created there.
     */
    public PublishSubject<String> getPublishSubjectOfDebugVideo() {
        return debugViewModel.getPublishSubjectOfDebugVideo();
    }

    /**
     * 请求提问
     *
     * @param question:
     */
    public LPError sendQuestion(String question) {
        // Refused with -36 while the user is barred from asking or the partner has not enabled
        // question answering (value other than 1); auditioners are refused next.
        if (isQuestionForbidStatus || getLPSDKContext().getPartnerConfig().enableLiveQuestionAnswer != 1) {
            return new LPError(-36, "已被老师禁止提问");
        }
        if (getLPSDKContext().isAudition()) {
            return new LPError(-36, "试听不支持该功能");
        }
        // The result comes back on the question-send stream, which appends the new question to
        // questionList.
        getLPSDKContext().getRoomServer().requestQuestionSend(question);
        return null;

    }


    public void subscribeObservers() {
        // Every subject is recreated here, so subscribers must fetch observables after this runs;
        // references taken earlier point at subjects that unSubscribeObservers may have completed.
        disposables = new CompositeDisposable();
        publishSubjectUserOut = PublishSubject.create();
        publishSubjectUserIn = PublishSubject.create();
        publishSubjectAnnouncement = PublishSubject.create();
        publishSubjectForbidChatSelf = ReplaySubject.create();
        publishSubjectForbidChatUser = PublishSubject.create();
        publishSubjectForBroadcastRev = PublishSubject.create();
        publishSubjectForBroadcastCacheRev = PublishSubject.create();
        publishSubjectClassStart = PublishSubject.create();
        publishSubjectClassEnd = PublishSubject.create();
        publishSubjectDebug = PublishSubject.create();
        publishSubjectOfKickOut = PublishSubject.create();
        publishSubjectOfScreenStop = PublishSubject.create();
        publishSubjectOfLoginConflict = PublishSubject.create();
        publishSubjectOfShareDesktop = PublishSubject.create();
        publishSubjectOfPlayMedia = PublishSubject.create();
        publishSubjectOfSpeakInvite = PublishSubject.create();
        publishSubjectClassSwitch = PublishSubject.create();
        publishSubjectClassSwitchState = PublishSubject.create();
        publishSubjectPersonalSeek = PublishSubject.create();
        publishSubjectOfAnswerStart = PublishSubject.create();
        publishSubjectOfAnswerEnd = PublishSubject.create();
        publishSubjectTimerStart = PublishSubject.create();
        publishSubjectTimerRevoke = PublishSubject.create();
        publishSubjectBJTimer = PublishSubject.create();
        subjectPPTSwitch = BehaviorSubject.create();
        publishSubjectComponentDestroy = PublishSubject.create();
        publishSubjectAnswerStart = PublishSubject.create();
        publishSubjectAnswerEnd = PublishSubject.create();
        publishSubjectAnswerUpdate = PublishSubject.create();
        publishSubjectAnswerPullRes = PublishSubject.create();
        publishSubjectAnswerRankRes = PublishSubject.create();
        publishSubjectGetForbidList = PublishSubject.create();
        publishSubjectBlockedUser = PublishSubject.create();
        publishSubjectOfDocViewUpdate = ReplaySubject.create();
        publishSubjectOfH5DocViewUpdate = ReplaySubject.create();
        publishSubjectOfSnippetViewUpdate = ReplaySubject.create();
        publishSubjectOfSnippetViewUpdateCache = ReplaySubject.create();
        publishSubjectOfAward = ReplaySubject.create();
        publishSubjectOfCloudRecordProcess = PublishSubject.create();
        dualTeacherInteractionEffect = PublishSubject.create();
        publishSubjectQuickMute = PublishSubject.create();
        publishSubjectOfDualTeacherInteraction = BehaviorSubject.create();
        publishSubjectOfQuestionQueue = PublishSubject.create();
        publishSubjectOfQuestionForbidStatus = ReplaySubject.create();
        publishSubjectOfQuestionPub = PublishSubject.create();
        publishSubjectOfRealStartTime = BehaviorSubject.create();
        kvoOfRedPacket = new LPKVOSubject<>();
        publishSubjectOfRedPacketFinish = PublishSubject.create();
        publishSubjectOfRedPacketRankList = PublishSubject.create();
        publishSubjectOfForbidAllChat = PublishSubject.create();
        subjectObjectOfPresenter = new LPKVOSubject<>("");
        publishSubjectQuizRes = BehaviorSubject.create();
        subjectOfGroupAward = PublishSubject.create();
        subjectOfGroupInfoAward = BehaviorSubject.create();
        subjectOfLotteryModelStart = BehaviorSubject.create();
        publishSubjectOfPlayCloudVideo = PublishSubject.create();
        publishSubjectOfH5PPTAuth = BehaviorSubject.create();
        awardGroupMap = new HashMap<>();
        publishSubjectOfSellUpdateProduct = PublishSubject.create();
        subjectOfStudyRoomMode = BehaviorSubject.create();
        subjectOfStudyTimeRankList = BehaviorSubject.create();
        subjectOfStudyActiveUserStatus = BehaviorSubject.create();
        publishSubjectOfSwitchGalleryLayout = PublishSubject.create();
        publishSubjectOfSwitchSpeechLayout = BehaviorSubject.create();
        publishSubjectOfSetSpeechChair = BehaviorSubject.create();
        subjectOfStudyRoomGroup = BehaviorSubject.create();
        subjectOfRollCallResult = new LPKVOSubject<>();
        subjectOfTutorAnswer = PublishSubject.create();
        publishSubjectOfMainScreenNotice = PublishSubject.create();
        subjectAdminAuth = BehaviorSubject.create();
        subjectOfWarmingUpVideo = BehaviorSubject.create();
        kvoOfMediaCourseware = new LPKVOSubject<>();
        subjectOfTerminateExtraStream = PublishSubject.create();
        publishSubjectOfBroadcastEnable = BehaviorSubject.create();
        subjectOfWebpageUpdate = BehaviorSubject.create();
        subjectOfMixScreenChange = BehaviorSubject.create();
        publishSubjectOfTurntable = PublishSubject.create();
        subjectOfPKStatus = BehaviorSubject.create();
        subjectOfBranchHallInfoList = BehaviorSubject.create();

        // observeNetworkConnectivity can throw IllegalArgumentException for the given context; it
        // is caught so that the remaining subscriptions are still set up.
        try {
            ReactiveNetwork.observeNetworkConnectivity(getLPSDKContext().getContext())
                    .compose(LPRxUtils.observableIO2Main())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(networkInfo -> {
                        // On connect the flag is set and a mobile connection raises error -2; a
                        // non-connected state clears the flag, and only the DISCONNECTED state
                        // raises error -1 with the network type name.
                        if (networkInfo.state() == NetworkInfo.State.CONNECTED) {
                            isNetworkConnected.set(true);
                            int type = networkInfo.type();
                            // 移动网络（TYPE_MOBILE、TYPE_MOBILE_DUN）
                            if (type == 0 || type == 4) {
                                getLPSDKContext().getRoomErrorListener().onError(new LPError(-2));
                            }
                        } else {
                            isNetworkConnected.set(false);
                            if (networkInfo.state() == NetworkInfo.State.DISCONNECTED) {
                                getLPSDKContext().getRoomErrorListener().onError(new LPError(-1, getLPSDKContext().getContext().getString(R.string.bjy_live_network_failure, networkInfo.typeName())));
                            }
                        }
                    });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Live broadcasts go through handleBroadcast, which catches parse errors itself, so one
        // bad message does not end the stream.
        getLPSDKContext().getRoomServer().getObservableOfBroadcastReceive()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        this::handleBroadcast
                        , Throwable::printStackTrace
                );
        // Cached broadcast replies, asked for by requestBroadcastCache and
        // requestBroadcastCachePost, go through handleBroadcastCache.
        getLPSDKContext().getRoomServer().getObservableOfBroadcastCache()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        this::handleBroadcastCache
                        , Throwable::printStackTrace
                );
        // Custom-cast messages skip the white list: each is rebuilt from its key and value fields
        // and published on the normal broadcast subject.
        getLPSDKContext().getRoomServer().getObservableOfCustomCastReceive()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        model -> {
                            String key = model.data.get("key").getAsString();
                            try {
                                LPKVModel customBrocast = new LPKVModel(key, model.data.get("value"));
                                publishSubjectForBroadcastRev.onNext(customBrocast);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        , Throwable::printStackTrace
                );
        // Cached custom-cast replies are published on the cache subject without a white-list
        // check.
        getLPSDKContext().getRoomServer().getObservableOfCustomCastCache()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        model -> {
                            String key = model.data.get("key").getAsString();
                            try {
                                LPKVModel customBrocast = new LPKVModel(key, model.data.get("value"));
                                publishSubjectForBroadcastCacheRev.onNext(customBrocast);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        , Throwable::printStackTrace
                );

        // Re-emitted on the main thread so UI subscribers can touch views directly.
        getLPSDKContext().getRoomServer()
                .getObservableOfUserIn()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        user -> {
                            // 老师进入时，先发出原老师的退出消息
                            if (user.getUser().getType() == LPConstants.LPUserType.Teacher && getLPSDKContext().getTeacherUser() != null) {
                                // A synthetic user_out for the previous teacher is emitted before
                                // the new teacher's user_in, so lists drop the old teacher first;
                                // the class id is copied from the login model when one exists.
                                LPResRoomUserOutModel onTeacherOut = new LPResRoomUserOutModel();
                                if (getLPSDKContext().getRoomLoginModel() != null) {
                                    onTeacherOut.classId = ((LPResRoomModel) getLPSDKContext().getRoomLoginModel()).classId;
                                }
                                onTeacherOut.userId = getLPSDKContext().getTeacherUser().userId;
                                onTeacherOut.messageType = "user_out";
                                publishSubjectUserOut.onNext(onTeacherOut);
                            }
                            publishSubjectUserIn.onNext(user);
                        }
                );
        getLPSDKContext().getRoomServer()
                .getObservableOfUserOut()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        user -> {
                            // When the leaving user is the known teacher, the teacher's tools are
                            // shut down locally: the timer is revoked and destroy events go out
                            // for tool_answer, tool_answer_racer and tool_timer.
                            if (getLPSDKContext().getTeacherUser() != null
                                    && getLPSDKContext().getTeacherUser().getUserId().equals(user.userId)) {
                                // 计时器
                                publishSubjectTimerRevoke.onNext(new LPDataUserModel());

                                // One model object is reused and mutated between the three
                                // emissions, so subscribers must read component when they receive
                                // it; a kept reference ends up showing tool_timer.
                                LPComponentDestroyModel timer = new LPComponentDestroyModel();
                                LPComponentDestroyModel.ValueBean timerValue = new LPComponentDestroyModel.ValueBean();
                                timer.value = timerValue;
                                timerValue.component = "tool_answer";
                                publishSubjectComponentDestroy.onNext(timer);

                                timerValue.component = "tool_answer_racer";
                                publishSubjectComponentDestroy.onNext(timer);

                                timerValue.component = "tool_timer";
                                publishSubjectComponentDestroy.onNext(timer);

                            }
                            // The real user_out is forwarded after the teacher clean-up.
                            if (user != null) {
                                publishSubjectUserOut.onNext(user);
                            }
                        }
                );
        // Notice changes and full notices are merged, and sticky ones are dropped so only regular
        // announcements reach publishSubjectAnnouncement.
        getLPSDKContext()
                .getRoomServer()
                .getObservableOfNoticeChange()
                .mergeWith(getLPSDKContext().getRoomServer().getObservableOfNotice())
                .filter(notice -> !notice.isSticky)
                .compose(LPRxUtils.observableIO2Main())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        notice -> {
                            publishSubjectAnnouncement.onNext(notice);
                        }
                );

        // Shows the permission-update toast only to assistants, only for live (non-cached) models
        // that differ from the last one, and then remembers each model whether or not a toast was
        // shown.
        getObservableOfAdminAuth()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this)).subscribe(lpAdminAuthModel -> {
            if (!lpAdminAuthModel.equals(lpAdminAuthModelCache) &&
                    getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant &&
                    !lpAdminAuthModel.isCache) {
                ToastCompat.showToast(getLPSDKContext().getContext(), getLPSDKContext().getContext().getString(R.string.lp_class_assistant_permission_update), Toast.LENGTH_SHORT);
            }
            lpAdminAuthModelCache = lpAdminAuthModel;
        });

        getLPSDKContext()
                .getRoomServer()
                .getObservableOfQuizRes()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this)).subscribe(lpJsonModel -> {
            publishSubjectQuizRes.onNext(lpJsonModel);
        });

        // A ban aimed at this user, matched by user number, starts or clears the self-ban timer;
        // every ban, for anyone, is also forwarded to list subscribers.
        getLPSDKContext()
                .getRoomServer()
                .getObservableOfForbidChat()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this)).subscribe(
                forbidChatModel -> {
                    if (forbidChatModel.to.number.equals(getLPSDKContext().getCurrentUser().getNumber())) {
                        handleSelfForbidChatWithTime(forbidChatModel.duration);
                    }
                    publishSubjectForbidChatUser.onNext(forbidChatModel);
                }
        );
        // A user state with a forbidSendMessage entry restarts the self-ban timer with its
        // duration; otherwise this user is reported as not banned.
        getLPSDKContext()
                .getRoomServer()
                .getObservableOfUserState()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this)).subscribe(
                userStateModel -> {
                    if (userStateModel.userState != null &&
                            userStateModel.userState.forbidSendMessage != null) {
                        handleSelfForbidChatWithTime(userStateModel.userState.forbidSendMessage.duration);
                    } else {
                        publishSubjectForbidChatSelf.onNext(false);
                    }
                }
        );

        // Roll calls are dropped for auditioners and when no listener is set; the filter runs
        // before the thread switch, on the listener state at arrival.
        getLPSDKContext()
                .getRoomServer()
                .getObservableOfRollCall()
                .filter(model -> !getLPSDKContext().isAudition() && mOnRollCallListener != null)
                .observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(this)).subscribe(model -> {
            // When model.duration seconds pass without an answer, the roll call is ended on the
            // server if the user may end it, and the listener is told about the timeout.
            Disposable rollCallTimer = Observable.timer(model.duration, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                boolean isTeacherOrAssistant = getLPSDKContext().isTeacherOrAssistant();
                // In new group live rooms with assistant roll call enabled, group teachers and
                // assistants end the roll call instead of room-level ones.
                if (getLPSDKContext().getRoomInfo().newGroupLive == 1 && getLPSDKContext().getPartnerConfig().enableAssistantRollCall) {
                    isTeacherOrAssistant = getLPSDKContext().isGroupTeacherOrAssistant();
                }
                if (isTeacherOrAssistant) {
                    getLPSDKContext().getRoomServer().endRollCall(getLPSDKContext().getGroupId());
                }
                if (mOnRollCallListener != null) {
                    mOnRollCallListener.onRollCallTimeOut();
                }
            });
            // The callback handed to the listener sends the answer and cancels the timeout, so
            // answering before the duration stops both the end request and the timeout notice.
            mOnRollCallListener.onRollCall(model.duration, () -> {
                getLPSDKContext().getRoomServer().responseRollCall();
                LPRxUtils.dispose(rollCallTimer);
            });
        });

        getLPSDKContext().getRoomServer()
                .getObservableOfClassStart()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        model -> {
                            // The flag is set before prepareWarmingUp and before observers are
                            // notified, so all of them see the class as started.
                            isClassStarted = true;
                            if (getLPSDKContext().getSpeakQueueVM() != null) {
                                ((LPSpeakQueueViewModel)getLPSDKContext().getSpeakQueueVM()).prepareWarmingUp();
                            }
                            publishSubjectClassStart.onNext(0);
                            // Starts cloud recording when the auto-record conditions hold.
                            autoRequestCloudRecord();
                        }
                );

        getLPSDKContext()
                .getRoomServer()
                .getObservableOfCommandReceive()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(model -> {
                    // Commands without a command_type skip this routing, but every command, routed
                    // or not, still goes on to publishSubjectDebug in subscribe.
                    if (model == null || model.data == null || model.data.get("command_type") == null) {
                        return;
                    }
                    String commandType = model.data.get("command_type").getAsString();
                    String defaultMessage = getLPSDKContext().getContext().getString(R.string.bjy_live_logout_kick_out);
                    // Logout codes map to errors: 2 to -59, 3 to -60, 4 to -40 with the two
                    // audition-end strings, 6 to -66, 7 to -67 with the params object. Any other
                    // code, or no code, uses not_block: 1 gives -62, other values or a missing
                    // field give -21.
                    if ("logout".equals(commandType)) {
                        if (model.data.has("code")) {
                            int errorCode = model.data.get("code").getAsInt();
                            switch (errorCode) {
                                case 2:
                                    publishSubjectOfKickOut.onNext(LPError.getNewError(-59, getLPSDKContext().getContext().getString(R.string.bjy_live_logout_class_room_close)));
                                    break;
                                case 3:
                                    publishSubjectOfKickOut.onNext(LPError.getNewError(-60, getLPSDKContext().getContext().getString(R.string.bjy_live_logout_presenter_leave)));
                                    break;
                                case 4:
                                    String[] infoArray = getLPSDKContext().getAuditionEndInfo();
                                    publishSubjectOfKickOut.onNext(LPError.getNewError(-40, infoArray[0], infoArray[1]));
                                    break;
                                case 6:
                                    publishSubjectOfKickOut.onNext(LPError.getNewError(-66, getLPSDKContext().getContext().getString(R.string.bjy_live_class_end_kick_out_tips)));
                                    break;
                                case 7:
                                    LPError notBlockTipError = LPError.getNewError(-67);

                                    notBlockTipError.setParams(model.data.get("params").getAsJsonObject());
                                    publishSubjectOfKickOut.onNext(notBlockTipError);
                                    break;
                                default:
                                    if (model.data.has("not_block")) {
                                        int notBlock = model.data.get("not_block").getAsInt();
                                        if (notBlock == 1) {
                                            publishSubjectOfKickOut.onNext(LPError.getNewError(-62, defaultMessage));
                                        } else {
                                            publishSubjectOfKickOut.onNext(LPError.getNewError(-21, defaultMessage));
                                        }
                                    } else {
                                        publishSubjectOfKickOut.onNext(LPError.getNewError(-21, defaultMessage));
                                    }
                                    break;
                            }
                        } else if (model.data.has("not_block")) {
                            int notBlock = model.data.get("not_block").getAsInt();
                            if (notBlock == 1) {
                                publishSubjectOfKickOut.onNext(LPError.getNewError(-62, defaultMessage));
                            } else {
                                publishSubjectOfKickOut.onNext(LPError.getNewError(-21, defaultMessage));
                            }
                        } else {
                            publishSubjectOfKickOut.onNext(LPError.getNewError(-21, defaultMessage));
                        }
                    }

                    // A goback command only acts on the user it names; it uses the same not_block
                    // mapping as logout.
                    if ("goback".equals(commandType) && model.to.equals(getLPSDKContext().getCurrentUser().userId)) {
                        if (model.data.has("not_block")) {
                            int notBlock = model.data.get("not_block").getAsInt();
                            if (notBlock == 1) {
                                publishSubjectOfKickOut.onNext(LPError.getNewError(-62, defaultMessage));
                            } else {
                                publishSubjectOfKickOut.onNext(LPError.getNewError(-21, defaultMessage));
                            }
                        } else {
                            publishSubjectOfKickOut.onNext(LPError.getNewError(-21, defaultMessage));
                        }
                    }
                    if ("throw_screen_stop".equals(commandType)) {
                        publishSubjectOfScreenStop.onNext(true);
                    }

                    // Tutor answers are parsed only when value is a JSON object; other shapes are
                    // ignored.
                    if ("coach_answer_question".equals(commandType)) {
                        JsonElement data = model.data.get("value");
                        if (data instanceof JsonObject) {
                            JsonObject jsonObject = (JsonObject) data;
                            LPStudyRoomTutorAnswerModel tutorAnswerModel = LPJsonUtils.parseJsonObject(jsonObject, LPStudyRoomTutorAnswerModel.class);
                            subjectOfTutorAnswer.onNext(tutorAnswerModel);
                        }
                    }
                }).as(AutoDispose.autoDisposable(this))
                .subscribe(
                        debugModel -> publishSubjectDebug.onNext(debugModel)
                );

        getLPSDKContext().getRoomServer()
                .getObservableOfLoginConfict().observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(e -> {
                    // Local publishing stops and every played stream is closed before the error is
                    // raised, so nothing keeps sending media after the conflict.
                    if (getLPSDKContext().getAVManager().getRecorder().isPublishing()) {
                        getLPSDKContext().getAVManager().getRecorder().stopPublishing();
                    }
                    for (String streamId : getLPSDKContext().getAVManager().getPlayer().getChmUserStream().keySet()) {
                        getLPSDKContext().getAVManager().getPlayer().playAVClose(streamId);
                    }
                    getLPSDKContext().getRoomErrorListener().onError(new LPError(-12, "login conflict"));
                    publishSubjectOfLoginConflict.onNext(e);
                    ((RoomSocketServer) getLPSDKContext().getRoomServer()).disconnect();
                    ((ChatWSServer) getLPSDKContext().getChatServer()).disconnect();
                });

        getLPSDKContext()
                .getRoomServer()
                .getObservableOfSpeakInvite()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        inviteData -> publishSubjectOfSpeakInvite.onNext(inviteData)
                );

        // The filter runs side effects for every class-switch event but only lets child-room
        // events through.
        getLPSDKContext()
                .getRoomServer()
                .getObservableOfClassSwitch().filter(lpClassSwitchModel -> {
                    // The reconnect flag is read before and after the update so that a change can
                    // be reported once on publishSubjectClassSwitchState.
                    boolean isOldSwitching = ((RoomContextImpl) getLPSDKContext()).isReconnectFlag();
                    if (getLPSDKContext().isTeacherOrAssistant() && getLPSDKContext().getEnterRoomConfig().parentRoomInfo == null) {// 不是子房间
                        // For a teacher or assistant in a parent room, classType -1 toggles the
                        // flag; any other value sets it to whether classType is 0.
                        if (lpClassSwitchModel.classType == -1) {
                            ((RoomContextImpl) getLPSDKContext()).toggleReconnectFlag();
                        } else {
                            ((RoomContextImpl) getLPSDKContext()).setReconnectFlag(lpClassSwitchModel.classType == 0);
                        }
                    }
                    //判断状态是否改变
                    boolean isNewSwithing = ((RoomContextImpl) getLPSDKContext()).isReconnectFlag();
                    if (isOldSwitching != isNewSwithing) {
                        publishSubjectClassSwitchState.onNext(0);
                    }
                    // Only rooms entered with parent room info, that is child rooms, continue to
                    // the delayed switch.
                    return getLPSDKContext().getEnterRoomConfig().parentRoomInfo != null;// 只有子房间才继续
                }).delay(1500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        model -> {
                            // After a 1.5-second delay, an event naming another class while a
                            // class switch is in progress is ignored; otherwise the user info is
                            // switched, both sockets disconnect, and publishSubjectClassSwitch
                            // emits 0.
                            long roomId = getLPSDKContext().getEnterRoomConfig().roomInfo.roomId;// 拿到当前的
                            if (!TextUtils.isEmpty(model.classId) && ((RoomContextImpl) getLPSDKContext()).isSwitchingClass() && !String.valueOf(roomId).equals(model.classId)) {
                                return;
                            }

                            ((RoomContextImpl) getLPSDKContext()).switchRoomUserInfo();
                            ((RoomSocketServer) getLPSDKContext().getRoomServer()).disconnect();
                            ((ChatWSServer) getLPSDKContext().getChatServer()).disconnect();
                            publishSubjectClassSwitch.onNext(0);
                        }
                );

        getLPSDKContext()
                .getRoomServer()
                .getObservableOfForbidList()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        model -> publishSubjectGetForbidList.onNext(model)
                );

        getLPSDKContext().getRoomServer()
                .getObservableOfBlockedUser()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        model -> publishSubjectBlockedUser.onNext(model)
                );

        // Pages arrive 10 questions at a time. A null list only updates the forbid state, an empty
        // list or a page already in questionPages re-emits the current list, and a new page is
        // appended, sorted by numeric id and used to recompute the paging counters.
        getLPSDKContext().getRoomServer()
                .getObservableOfQuestionPullRes()
                .observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(this))
                .subscribe(
                        model -> {
                            publishSubjectOfQuestionForbidStatus.onNext(model.forbidStatus);
                            isQuestionForbidStatus = model.forbidStatus;
                            if (model.list == null) {
                                return;
                            }
                            if (model.list.isEmpty()) {
                                //未查询到新的集合
                                publishSubjectOfQuestionQueue.onNext(questionList);
                                return;
                            }
                            if (questionPages.contains(questionPageLoaded)) {
                                //已经查询过该页
                                publishSubjectOfQuestionQueue.onNext(questionList);
                                return;
                            }
                            // The page is marked loaded before its items are added, so a duplicate
                            // reply for the same page index takes the early return.
                            questionPages.add(questionPageLoaded);
                            questionList.addAll(model.list);
                            // The next page index follows the list size: 20 questions give page 2,
                            // and 25 give page 2 as well.
                            questionPageLoaded = questionList.size() / 10;

                            // Ids are compared as integers, so they must be numeric strings; id 9
                            // sorts before id 10.
                            Collections.sort(questionList, (o1, o2) -> Integer.parseInt(o1.id) - Integer.parseInt(o2.id));
                            int totalQuestions = model.lpQuestionCategoryModel.total;
                            //按每页10条计算最大页数
                            if (totalQuestions % 10 == 0) {
                                maxQuestionPage = totalQuestions / 10;
                            } else {
                                maxQuestionPage = 1 + totalQuestions / 10;
                            }
                            publishSubjectOfQuestionQueue.onNext(questionList);
                        }
                );

        getLPSDKContext().getRoomServer()
                .getObservableOfQuestionSendRes()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(s -> !getLPSDKContext().isAudition())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        model -> {
                            // A question this user just sent is added locally with its content,
                            // sender and time as a single list item, instead of pulling the page
                            // again.
                            int totalQuestions = model.lpQuestionCategoryModel.total;
                            //按每页10条计算最大页数
                            if (totalQuestions % 10 == 0) {
                                maxQuestionPage = totalQuestions / 10;
                            } else {
                                maxQuestionPage = 1 + totalQuestions / 10;
                            }
                            LPQuestionPullResItem questionItem = new LPQuestionPullResItem();
                            questionItem.id = model.id;
                            questionItem.status = model.status;
                            LPQuestionPullListItem questionPullListItem = new LPQuestionPullListItem();
                            questionPullListItem.content = model.content;
                            questionPullListItem.from = model.from;
                            questionPullListItem.time = model.time;
                            List<LPQuestionPullListItem> listItems = new ArrayList<>();
                            listItems.add(questionPullListItem);
                            questionItem.itemList = listItems;
                            questionList.add(questionItem);
                            Collections.sort(questionList, (o1, o2) -> Integer.parseInt(o1.id) - Integer.parseInt(o2.id));
                            publishSubjectOfQuestionQueue.onNext(questionList);
                            //将 question 的页号重设为最新更新的页号
                            questionPageLoaded = questionList.size() / 10;
                            questionPages.add(questionPageLoaded);
                        }
                );
        getLPSDKContext().getRoomServer()
                .getObservableOfQuestionPub()
                .filter(l -> !getLPSDKContext().isAudition() && l != null)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        questionPubModel -> {
                            // The published question replaces any local copy with the same id; the
                            // loop breaks right after removing so the list is not changed during
                            // further iteration.
                            LPQuestionPullResItem originalQuestion = null;
                            for (LPQuestionPullResItem item :
                                    questionList) {
                                if (questionPubModel.id.equals(item.id)) {
                                    originalQuestion = item;
                                    questionList.remove(item);
                                    break;
                                }
                            }
                            LPQuestionPullResItem questionItem = new LPQuestionPullResItem();
                            questionItem.id = questionPubModel.id;
                            questionItem.status = questionPubModel.status;
                            List<LPQuestionPullListItem> listItems = questionPubModel.content;
                            // A publish without content keeps the replies of the replaced copy, or
                            // starts with an empty list if no copy existed.
                            if (listItems == null || listItems.isEmpty()) {
                                questionItem.itemList = originalQuestion == null ? new ArrayList<>() : originalQuestion.itemList;
                            } else {
                                questionItem.itemList = questionPubModel.content;
                            }

                            questionList.add(questionItem);
                            Collections.sort(questionList, (o1, o2) -> Integer.parseInt(o1.id) - Integer.parseInt(o2.id));
                            int totalQuestions = questionPubModel.categoryModel.total;
                            //按每页10条计算最大页数
                            if (totalQuestions % 10 == 0) {
                                maxQuestionPage = totalQuestions / 10;
                            } else {
                                maxQuestionPage = 1 + totalQuestions / 10;
                            }
                            // Marks the current page index as loaded, using the index as it
                            // already stands.
                            questionPages.add(questionPageLoaded);
                            // The publish event goes out before the refreshed list, so subscribers
                            // see the specific change first.
                            publishSubjectOfQuestionPub.onNext(questionPubModel);
                            publishSubjectOfQuestionQueue.onNext(questionList);
                        }
                );

        getLPSDKContext().getRoomServer()
                .getObservableOfQuestionForbidRes()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        questionForbidResModel -> {
                            // A forbid change applies when it targets this user by user id or by
                            // user number.
                            if (getLPSDKContext().getCurrentUser().getUserId()
                                    .equals(questionForbidResModel.to.getUserId()) || getLPSDKContext().getCurrentUser().getNumber()
                                    .equals(questionForbidResModel.to.getNumber())) {

                                publishSubjectOfQuestionForbidStatus.onNext(questionForbidResModel.isForbid);
                                isQuestionForbidStatus = questionForbidResModel.isForbid;
                            }

                        }
                );

        // Processing results are held back by 1 second before being published on the main thread.
        getLPSDKContext().getRoomServer().getObservableOfCloudRecordStartProcessing()
                .delay(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(obj -> publishSubjectOfCloudRecordProcess.onNext(obj));

        getLPSDKContext().getRoomServer().getObservableOfAnswerStart()
                .filter(lpAnswerModel -> !getLPSDKContext().isAudition())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        obj -> {
                            publishSubjectAnswerStart.onNext(obj);
                        }
                );

        getLPSDKContext().getRoomServer().getObservableOfAnswerEnd()
                .filter(lpAnswerEndModel -> !getLPSDKContext().isAudition())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        obj -> {
                            publishSubjectAnswerEnd.onNext(obj);
                        }
                );

        getLPSDKContext().getRoomServer().getObservableOfAnswerUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        obj -> {
                            publishSubjectAnswerUpdate.onNext(obj);
                        }
                );

        getLPSDKContext().getRoomServer().getObservableOfAnswerPullRes()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        model -> {
                            // Answer records arrive as a JSON object keyed by user; Gson turns it
                            // into a map of LPAnswerRecordModel values, and errors are printed
                            // instead of ending the stream.
                            JsonObject record = model.data.get("record").getAsJsonObject();
                            Type type = new TypeToken<Map<Object, LPAnswerRecordModel>>() {
                            }.getType();
                            Map<Object, LPAnswerRecordModel> recordMap = LPJsonUtils.gson.fromJson(record, type);
                            publishSubjectAnswerPullRes.onNext(recordMap);
                        }, error -> error.printStackTrace()
                );

        getLPSDKContext().getRoomServer().getObservableOfAnswerRankRes()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        obj -> {
                            publishSubjectAnswerRankRes.onNext(obj);
                        }
                );

        // The requested room-and-group ban state is applied without per-call notifications, then a
        // single summary is sent: room ban as TYPE_ALL true, otherwise group ban as TYPE_GROUP
        // true, otherwise TYPE_ALL false.
        getLPSDKContext().getRoomServer().getObservableOfForbidChatAll()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(model -> {
                    handleSuperGroupForbidChatWithTime(false, model.superDuration);
                    handleGroupForbidChatWithTime(false, model.duration);
                    LPRoomForbidChatResult result = null;
                    if (isSuperGroupForbidChat) {
                        result = getForbidChatResult(true, LPConstants.LPForbidChatType.TYPE_ALL);
                    } else if (isGroupForbidChat) {
                        result = getForbidChatResult(true, LPConstants.LPForbidChatType.TYPE_GROUP);
                    } else {
                        result = getForbidChatResult(false, LPConstants.LPForbidChatType.TYPE_ALL);
                    }
                    publishSubjectOfForbidAllChat.onNext(result);
                });

        getLPSDKContext().getRoomServer()
                .getObservableOfForbidAll()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(model -> {
                    // Group 0 means the whole room: the group flag takes the same forbid value,
                    // the group timer is dropped, and the room-wide ban with its timer takes over.
                    // A ban for this user's own group only restarts the group timer; bans for
                    // other groups are ignored.
                    if (model.group == 0) {
                        isGroupForbidChat = model.duration > 0;
                        LPRxUtils.dispose(subscriptionOfGroupForbidChatTimer);
                        handleSuperGroupForbidChatWithTime(true, model.duration);
                    } else if (model.group == getLPSDKContext().getCurrentUser().groupId)
                        handleGroupForbidChatWithTime(true, model.duration);
                });
        getLPSDKContext().getRoomServer()
                .getObservableOfGroupAward()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(model -> {
                    // The local variable holds a count, not a group id. If group 3 already has 2
                    // awards it becomes 3; a group not yet in the map starts at 0 and becomes 1.
                    Integer groupId = 0;
                    if (awardGroupMap.containsKey(model.group)) {
                        groupId = awardGroupMap.get(model.group);
                    }
                    int awardCount = groupId == null ? 0 : groupId;
                    awardGroupMap.put(model.group, awardCount + 1);
                    subjectOfGroupAward.onNext(model);
                });

        getLPSDKContext().getRoomServer()
                .getObservableOfGroupInfoAward()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(model -> {
                    // Group info replaces all local counts with the server's totals before the
                    // model is published.
                    awardGroupMap.clear();
                    for (LPGroupInfoAwardModel.GroupsBean groupsBean : model.groups) {
                        awardGroupMap.put(groupsBean.group, groupsBean.count);
                    }
                    subjectOfGroupInfoAward.onNext(model);
                });


        // A lottery status counts only when it has a positive duration and begin time, and then
        // merges with explicit lottery starts into subjectOfLotteryModelStart.
        getLPSDKContext().getRoomServer()
                .getObservableOfCommandLotteryStatus()
                .filter(model -> model.duration > 0L && model.beginTime > 0L)
                .mergeWith(getLPSDKContext().getRoomServer()
                        .getObservableOfCommandLotteryStart())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(lpCommandLotteryModel -> {
                    AliYunLogHelper.getInstance().addVerboseLog("口令抽奖开始:" + lpCommandLotteryModel.command + "--剩余时间:" + lpCommandLotteryModel.duration);
                })
                .as(AutoDispose.autoDisposable(this))
                .subscribe(model -> {
                    subjectOfLotteryModelStart.onNext(model);
                });

        getLPSDKContext().getRoomServer().getObservableOfStudyTimeRank()
                .observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(this))
                .subscribe(lpJsonModel -> {
                    // The user_list array is parsed into study statuses; the null check guards
                    // against the subject being absent.
                    List<LPStudyUserStatus> statusList = LPJsonUtils.gson.fromJson(lpJsonModel.data.get("user_list"), new TypeToken<List<LPStudyUserStatus>>() {
                    }.getType());
                    if (subjectOfStudyTimeRankList != null) subjectOfStudyTimeRankList.onNext(statusList);
                });

        getLPSDKContext().getRoomServer()
                .getObservableOfStudyActiveUserStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .map(lpJsonModel -> (List<LPStudyUserStatus>) LPJsonUtils.gson.fromJson(lpJsonModel.data.get("user_list"), new TypeToken<List<LPStudyUserStatus>>() {
                }.getType())).as(AutoDispose.autoDisposable(this))
                .subscribe(lpJsonModel -> {
                    if (subjectOfStudyActiveUserStatus != null) subjectOfStudyActiveUserStatus.onNext(lpJsonModel);
                });

        // Study room mode switches without a status are dropped; the rest publish only the mode.
        getLPSDKContext().getRoomServer()
                .getObservableOfStudyRoomSwitch()
                .observeOn(AndroidSchedulers.mainThread())
                .map(lpJsonModel -> LPJsonUtils.parseJsonObject(lpJsonModel.data, LPStudyRoomStatusModel.class))
                .filter(studyRoomStatusModel -> studyRoomStatusModel.status != null)
                .map(studyRoomStatusModel -> studyRoomStatusModel.status)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(studyRoomMode -> {
                    if (subjectOfStudyRoomMode != null) subjectOfStudyRoomMode.onNext(studyRoomMode);
                });

        getLPSDKContext().getRoomServer()
                .getObservableOfStudyRoomStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .map(lpJsonModel -> LPJsonUtils.parseJsonObject(lpJsonModel.data, LPStudyRoomStatusModel.class))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(lpStudyRoomStatusModel -> {
                    // The study room status updates the mode when present, and always publishes
                    // the start time converted from seconds to milliseconds, so 1700 becomes
                    // 1700000.
                    if (subjectOfStudyRoomMode != null && lpStudyRoomStatusModel.status != null) {
                        subjectOfStudyRoomMode.onNext(lpStudyRoomStatusModel.status);
                    }
                    if (publishSubjectOfRealStartTime != null)
                        publishSubjectOfRealStartTime.onNext(lpStudyRoomStatusModel.startTime * 1000L);
                });

        // Tutor group data is published only when the tutor_group field exists and parses to a
        // non-empty list.
        getLPSDKContext().getRoomServer()
                .getObservableOfStudyRoomTutorGroup()
                .filter(lpJsonModel -> lpJsonModel.data.has("tutor_group"))
                .map(lpJsonModel -> {
                    JsonElement data = lpJsonModel.data.get("tutor_group");
                    return (List<LPStudyRoomTutorModel>) LPJsonUtils.gson.fromJson(data, new TypeToken<List<LPStudyRoomTutorModel>>() {
                    }.getType());
                })
                .filter(lpStudyRoomTutorModels -> !lpStudyRoomTutorModels.isEmpty())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(lpStudyRoomTutorModels -> {
                    if (subjectOfStudyRoomGroup != null) subjectOfStudyRoomGroup.onNext(lpStudyRoomTutorModels);
                });

        getLPSDKContext().getRoomServer()
                .getObservableOfRollCallResult()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this)).
                subscribe(result ->{
                    if(subjectOfRollCallResult!=null) {
                        // The first roll-call result, asked for at launch, is stored only when it
                        // has history and does not notify; every later result is stored and
                        // notified.
                        if(isCacheRollCallResult) {
                            isCacheRollCallResult = false;
                            if (result.hasHistory) subjectOfRollCallResult.setParameterWithoutNotify(result);
                        }else{
                            subjectOfRollCallResult.setParameter(result);
                        }
                    }

                });

        // Mix-screen pushes and replies to requestMixScreenChange share one handler; messages
        // without hide_none_main_screen_user are ignored.
        getLPSDKContext().getRoomServer().getObservableOfMixScreenChange()
                .mergeWith(getLPSDKContext().getRoomServer().getObservableOfMixScreenChangeRes())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(lpJsonModel -> {
                    if(lpJsonModel.data.has("hide_none_main_screen_user")){
                        String type = lpJsonModel.data.get("hide_none_main_screen_user").getAsString();

                        subjectOfMixScreenChange.onNext("show".equals(type));
                    }
                });


        // Only teachers and assistants in NewSmallGroup rooms load the media courseware list;
        // request errors are ignored, leaving the list empty.
        if(getLPSDKContext().isTeacherOrAssistant()&& getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup) {

            getLPSDKContext().getWebServer().getCoursewareList(String.valueOf(getLPSDKContext().getRoomInfo().roomId))
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(list -> {
                        kvoOfMediaCourseware.setParameter(list);
                    }, error -> {
                    });

        }

        // PK status updates that report PK_END are dropped; the remaining statuses and PK starts
        // both go to subjectOfPKStatus.
        getLPSDKContext().getRoomServer().getObservableOfPKStatus()
                .filter(model -> model.status != LPConstants.LPPKStatus.PK_END)
                .mergeWith(getLPSDKContext().getRoomServer().getObservableOfPKStart())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this)).subscribe(lpPKStatusModel -> {
           if(subjectOfPKStatus!=null)  subjectOfPKStatus.onNext(lpPKStatusModel);
                });
    }

    public List<LPMediaCoursewareModel> getMediaCoursewareList() {
        // Returns a new empty list until the courseware list has been loaded.
        return kvoOfMediaCourseware.getParameter() == null ? new ArrayList<>() : kvoOfMediaCourseware.getParameter();
    }

    public Observable<List<LPMediaCoursewareModel>> getObservableOfMediaCoursewareList() {
        return kvoOfMediaCourseware.newObservableOfParameterChanged().toObservable();
    }

    private LPDebugViewModel debugViewModel;

    public LPDebugViewModel getDebugViewModel() {
        return debugViewModel;
    }

    private Resources getResources() {
        return getLPSDKContext().getContext().getResources();
    }

    private Set<LPKVModel> whiteList;

    /**
     * Static, so the send timestamps are shared by every instance of this class in the process;
     * created on first use by isRobot.
     */
    private static ArrayList<Long> frequencyControlList;// 记录最近1min内的发送时间


    /**
     * When the whole room is banned, declining an invite (any status other than 1) marks this user
     * as banned and accepting clears that; the response is then sent regardless.
     */
    public void sendSpeakInviteRes(int status) {
        if (isForbidAll()) {
            setForbidMe(status != 1 && isForbidAll());
        }

        getLPSDKContext().getRoomServer().sendSpeakInviteRes(status);
    }

    public boolean isForbidAll() {
        return isForbidAll;
    }

    public boolean isForbidMe() {
        return isForbidMe;
    }

    /**
     * Every call returns the same instance with only the key replaced, so a caller must use it
     * before the next call; value stays at the wildcard set on creation.
     */
    private LPKVModel getReusedKVModel(String key) {
        if (reusedModel == null) {
            reusedModel = new LPKVModel();
            reusedModel.value = "*";
        }
        reusedModel.key = key;
        return reusedModel;
    }

    /**
     * Handles keys shared by live and cached broadcasts; isFromCache is copied onto models that
     * carry it. A return inside this method exits only this method, so the caller's own key switch
     * still runs afterwards.
     */
    private void handleBroadCastCommon(LPJsonModel model, boolean isFromCache) {
        String key = model.data.get("key").getAsString();
        switch (key) {
            case "main_screen_notice": {
                // Publishes only the inner notice list of the parsed wrapper.
                LPMainScreenNoticeModelList noticeModelList = LPJsonUtils.parseJsonObject(model.data.get("value")
                        .getAsJsonObject(), LPMainScreenNoticeModelList.class);
                publishSubjectOfMainScreenNotice.onNext(noticeModelList.noticeModelList);
                break;
            }
            case "divide_group": {
                JsonObject value = model.data.get("value").getAsJsonObject();
                LPDivideGroupModel divideGroupModel = LPJsonUtils.gson.fromJson(value, LPDivideGroupModel.class);
                divideGroupSubscribe.setParameter(divideGroupModel);
                break;
            }
            case "quiz_cache_list": {
                LPQuizCacheModel quizCacheModel = LPJsonUtils.parseJsonObject(model.data.getAsJsonObject("value"),
                        LPQuizCacheModel.class);
                lpQuizCacheModelLPKVOSubject.setParameter(quizCacheModel);
                break;
            }
            // A non-object value becomes an empty update with a blank action and no items, so
            // subscribers still learn which user sent it.
            case "webpage_view_update":
                try {
                    LPDocViewUpdateModel docViewUpdateModel;
                    if (model.data.get("value").isJsonObject()) {
                        docViewUpdateModel = LPJsonUtils.parseJsonObject(model.data.get("value").getAsJsonObject(),
                                LPDocViewUpdateModel.class);
                    } else {
                        docViewUpdateModel = new LPDocViewUpdateModel();
                        docViewUpdateModel.action = "";
                        docViewUpdateModel.all = new ArrayList<>();
                    }
                    docViewUpdateModel.userId = model.data.get("user_id").getAsString();
                    docViewUpdateModel.isFromCache = isFromCache;
                    subjectOfWebpageUpdate.onNext(docViewUpdateModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "turntable_publish": {
                LPTurntableModel turntableModel = LPJsonUtils.parseJsonObject(model.data.get("value").getAsJsonObject(),
                        LPTurntableModel.class);
                publishSubjectOfTurntable.onNext(turntableModel);
                break;
            }
            // The value is read first as an int compared to 1, and if that throws, as a boolean; a
            // missing value ends handling of this key.
            case "forbid_all_change":
                try {
                    handleSuperGroupForbidChatUI(model.data.get("value").getAsJsonObject().get("forbidAll").getAsInt() == 1);
                } catch (Exception e) {
                    if (model.data.get("value") == null) {
                        return;
                    }
                    handleSuperGroupForbidChatUI(model.data.get("value").getAsJsonObject().get("forbidAll")
                            .getAsBoolean());
                }
                break;
            case "web_page_info": {
                LPWebPageInfoModel webPageInfoModel = LPJsonUtils.parseJsonObject(model.data.getAsJsonObject("value"),
                        LPWebPageInfoModel.class);
                // The sender's user_id is stamped on the model before it is stored.
                webPageInfoModel.userId = model.data.get("user_id").getAsString();
                webPageInfoSubscribe.setParameter(webPageInfoModel);
                break;
            }
            case "paint_color": {
                // Gson builds a raw Map from the object and it is stored as the string-to-string
                // colour map.
                Map colorMap = LPJsonUtils.gson.fromJson(model.data.get("value").getAsJsonObject(), Map.class);
                authPaintColorSubscribe.setParameter(colorMap);
                break;
            }
            case "interaction_effect": {
                LPDualTeacherInteractionModel interactionModel = LPJsonUtils.parseJsonObject(model.data.get("value")
                        .getAsJsonObject(), LPDualTeacherInteractionModel.class);
                dualTeacherInteractionEffect.onNext(interactionModel);
                break;
            }
            // A readable disable flag becomes (isFromCache, disable == 1); an unreadable value
            // falls back to (true, enablePullAudioOnly == 1) from room info.
            case "disable_other_student_video":
                try {
                    int disable = model.data.get("value").getAsJsonObject().get("disable").getAsInt();
                    disableOtherStudentVideo.setParameter(new LPDisableOtherStuVideoModel(isFromCache, disable == 1));
                } catch (Exception e) {
                    disableOtherStudentVideo.setParameter(new LPDisableOtherStuVideoModel(true,
                            getLPSDKContext().getRoomInfo().enablePullAudioOnly == 1));
                    e.printStackTrace();
                }
                break;
            // Read as int 1 first, then as a boolean; requestForbidAllAudio sends a boolean, so
            // its messages take the fallback.
            case "forbid_mic_change":
                try {
                    int forbid = model.data.get("value").getAsJsonObject().get("forbid").getAsInt();
                    forbidAllAudioSubscribe.setParameter(forbid == 1);
                } catch (Exception e) {
                    if (model.data.get("value") == null) {
                        return;
                    }
                    boolean forbid = model.data.get("value").getAsJsonObject().get("forbid").getAsBoolean();
                    forbidAllAudioSubscribe.setParameter(forbid);
                }
                break;
            case "is_student_can_change_ppt":
                try {
                    int forbid = model.data.get("value").getAsJsonObject().get("forbid").getAsInt();
                    forbidOfStudentSwitchPPT.setParameter(forbid == 1);
                } catch (Exception e) {
                    try {
                        if (model.data.get("value") == null) {
                            return;
                        }
                        boolean forbid = model.data.get("value").getAsJsonObject().get("forbid").getAsBoolean();
                        forbidOfStudentSwitchPPT.setParameter(forbid);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                break;
            // The partner default for video in the main area applies unless the value object
            // carries isVideoInMain.
            case "ppt_video_switch": {
                boolean isVideoInMain = getLPSDKContext().getPartnerConfig().isVideoMain == 1;
                boolean showVideoInMain = true;
                if (model.data.has("value")) {
                    if (model.data.get("value").isJsonObject()) {
                        JsonObject value = model.data.get("value").getAsJsonObject();
                        if (value.has("isVideoInMain")) {
                            isVideoInMain = value.get("isVideoInMain").getAsBoolean();
                        }
                    }
                    // 热场视频可用、未上课且来自缓存时保持视频在主屏
                    if (!enableWarmingUpVideo() || isClassStarted || !isFromCache) {
                        showVideoInMain = isVideoInMain;
                    }
                } else {
                    showVideoInMain = isVideoInMain;
                }
                subjectPPTSwitch.onNext(showVideoInMain);
                break;
            }
            // Publishes the start_time from the value object when present, otherwise the room's
            // scheduled startTimets.
            case "classroom_real_start_time": {
                JsonElement value = model.data.get("value");
                if (value.isJsonObject() && value.getAsJsonObject().has("start_time")) {
                    publishSubjectOfRealStartTime.onNext(model.data.get("value").getAsJsonObject().get("start_time")
                            .getAsLong());
                    break;
                }
                publishSubjectOfRealStartTime.onNext(getLPSDKContext().getRoomInfo().startTimets);
                break;
            }
            // Int first, then boolean; a failure in both only prints the error.
            case "forbid_raise_hand_change":
                try {
                    int forbid = model.data.get("value").getAsJsonObject().get("forbid").getAsInt();
                    forbidRaiseHandSubscribe.setParameter(forbid == 1);
                } catch (Exception e) {
                    try {
                        boolean forbid = model.data.get("value").getAsJsonObject().get("forbid").getAsBoolean();
                        forbidRaiseHandSubscribe.setParameter(forbid);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                break;
            case "switch_speech_layout": {
                JsonElement value = model.data.get("value");
                if (value.isJsonObject()) {
                    boolean isSpeech = value.getAsJsonObject().get("isSpeech").getAsBoolean();
                    publishSubjectOfSwitchSpeechLayout.onNext(isSpeech);
                }
                break;
            }
            case "user_star_change": {
                LPDualTeacherStarChangeModel starChangeModel = LPJsonUtils.parseJsonObject(model.data.getAsJsonObject("value"),
                        LPDualTeacherStarChangeModel.class);
                publishSubjectOfDualTeacherInteraction.onNext(starChangeModel);
                break;
            }
            // Value read as an int first, then as a numeric string; an empty string ends handling,
            // and a non-numeric one is printed.
            case "room_layout":
                try {
                    int layoutMode = model.data.get("value").getAsInt();
                    roomLayoutSwitchSubscribe.setParameter(LPConstants.RoomLayoutMode.from(layoutMode));
                } catch (Exception e) {
                    try {
                        String layoutMode = model.data.get("value").getAsString();
                        if (TextUtils.isEmpty(layoutMode)) {
                            return;
                        }
                        roomLayoutSwitchSubscribe.setParameter(LPConstants.RoomLayoutMode.from(Integer.parseInt(layoutMode)));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                break;
            case "switch_gallery_layout": {
                JsonElement value = model.data.get("value");
                if (value.isJsonObject()) {
                    int blocks = value.getAsJsonObject().get("blocks").getAsInt();
                    publishSubjectOfSwitchGalleryLayout.onNext(blocks);
                }
                break;
            }
            // Same shape handling as webpage_view_update, but published to the replaying document
            // subject.
            case "doc_view_update":
                try {
                    LPDocViewUpdateModel docViewUpdateModel;
                    if (model.data.get("value").isJsonObject()) {
                        docViewUpdateModel = LPJsonUtils.parseJsonObject(model.data.get("value").getAsJsonObject(),
                                LPDocViewUpdateModel.class);
                    } else {
                        docViewUpdateModel = new LPDocViewUpdateModel();
                        docViewUpdateModel.action = "";
                        docViewUpdateModel.all = new ArrayList<>();
                    }
                    docViewUpdateModel.userId = model.data.get("user_id").getAsString();
                    docViewUpdateModel.isFromCache = isFromCache;
                    publishSubjectOfDocViewUpdate.onNext(docViewUpdateModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // can_operate is published only from an object value.
            case "h5_ppt_auth_update": {
                JsonElement value = model.data.get("value");
                if (value.isJsonObject()) {
                    boolean canOperate = value.getAsJsonObject().get("can_operate").getAsBoolean();
                    publishSubjectOfH5PPTAuth.onNext(canOperate);
                }
                break;
            }
            case "allow_upload_homework": {
                LPAllowUploadHomeworkModel allowUploadHomeworkModel = LPJsonUtils.parseJsonObject(model.data.getAsJsonObject("value"),
                        LPAllowUploadHomeworkModel.class);
                allowUploadHomeworkSubject.setParameter(allowUploadHomeworkModel);
                break;
            }
            // Checks data, not value, and parses the whole message into the play-mode model, which
            // is pushed into the room server's own play-mode subject.
            case "h5_doc_play_mode":
                if (model.data.isJsonObject()) {
                    LPResH5PlayModeChangeModel playModeChangeModel = LPJsonUtils.parseJsonObject(model.data.getAsJsonObject(),
                            LPResH5PlayModeChangeModel.class);
                    getLPSDKContext().getRoomServer().getObservableOfPlayMode().onNext(playModeChangeModel);
                }
                break;
            case "set_speech_chair": {
                JsonElement value = model.data.get("value");
                if (value.isJsonObject()) {
                    String chairId = value.getAsJsonObject().get("id").getAsString();
                    publishSubjectOfSetSpeechChair.onNext(chairId);
                }
                break;
            }
            // Unlike doc_view_update, this branch has no try, so a parse failure is caught by the
            // caller's try and skips the caller's key switch too.
            case "h5_doc_view_update": {
                LPDocViewUpdateModel docViewUpdateModel;
                if (model.data.get("value").isJsonObject()) {
                    docViewUpdateModel = LPJsonUtils.parseJsonObject(model.data.get("value").getAsJsonObject(),
                            LPDocViewUpdateModel.class);
                } else {
                    docViewUpdateModel = new LPDocViewUpdateModel();
                    docViewUpdateModel.all = new ArrayList<>();
                }
                docViewUpdateModel.userId = model.data.get("user_id").getAsString();
                publishSubjectOfH5DocViewUpdate.onNext(docViewUpdateModel);
                break;
            }
            case "play_media": {
                boolean playing = model.data.get("value").getAsJsonObject().get("playing").getAsBoolean();
                publishSubjectOfPlayMedia.onNext(playing);
                break;
            }
            // Status 1 in the parsed model means recording, and that also updates
            // isCloudRecording, which autoRequestCloudRecord reads; the fallback reads status as a
            // boolean.
            case "cloud_record":
                try {
                    LPCloudRecordModel.LPRecordValueModel recordValueModel = LPJsonUtils.parseJsonObject(model.data.getAsJsonObject("value"),
                            LPCloudRecordModel.LPRecordValueModel.class);
                    isCloudRecording = recordValueModel.status == 1;
                    cloudRecordSubscribe.setParameter(recordValueModel);
                } catch (Exception e) {
                    try {
                        if (model.data.get("value") == null) {
                            return;
                        }
                        boolean status = model.data.get("value").getAsJsonObject().get("status").getAsBoolean();
                        cloudRecordSubscribe.setParameter(new LPCloudRecordModel.LPRecordValueModel(status));
                        isCloudRecording = status;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the shared handler first, then the live-only keys; one try covers both, so an error in
     * the shared part skips the live-only switch for that message.
     */
    private void handleBroadcast(LPJsonModel model) {
        try {
            handleBroadCastCommon(model, false);
            String key = model.data.get("key").getAsString();
            switch (key) {
                // Live-only keys follow; keys already handled by the shared method end in this
                // switch's default branch and are forwarded only if white-listed.
                case "share_desktop": {
                    boolean sharing = model.data.get("value").getAsJsonObject().get("sharing").getAsBoolean();
                    publishSubjectOfShareDesktop.onNext(sharing);
                    break;
                }
                // Each option's isRight value fills both isRight and isCorrect; the countdown,
                // start time, judgement type, description and sender's user_id come from the value
                // object, and any missing field aborts the whole message.
                case "answer_start": {
                    JsonArray options = model.data.get("value").getAsJsonObject().get("options")
                            .getAsJsonArray();
                    LPAnswerModel answerModel = new LPAnswerModel();
                    List<LPAnswerSheetOptionModel> optionList = new ArrayList<>();
                    for (JsonElement option : options) {
                        LPAnswerSheetOptionModel optionModel = new LPAnswerSheetOptionModel();
                        optionModel.isRight = optionModel.isCorrect = option.getAsJsonObject().get("isRight").getAsBoolean();
                        optionModel.text = option.getAsJsonObject().get("text").getAsString();
                        optionList.add(optionModel);
                    }
                    answerModel.options = optionList;
                    answerModel.setType(model.data.get("value").getAsJsonObject().get("isJudgement").getAsBoolean());
                    answerModel.duration = model.data.get("value").getAsJsonObject().get("countDownTime").getAsLong();
                    answerModel.timeStart = model.data.get("value").getAsJsonObject().get("startCountDownTime")
                            .getAsLong();
                    answerModel.userId = model.data.get("user_id").getAsString();
                    answerModel.setDescription(model.data.get("value").getAsJsonObject().get("description").getAsString());
                    publishSubjectOfAnswerStart.onNext(answerModel);
                    break;
                }
                case "answer_end": {
                    LPAnswerEndModel answerEndModel = new LPAnswerEndModel();
                    answerEndModel.isRevoke = false;
                    publishSubjectOfAnswerEnd.onNext(answerEndModel);
                    break;
                }
                case "tool_timer_start":
                    // The whole message, not just value, is mapped to the timer model.
                    publishSubjectTimerStart.onNext(LPJsonUtils.gson.fromJson(model.data, LPTimerModel.class));
                    break;
                case "tool_timer_revoke":
                    publishSubjectTimerRevoke.onNext(LPJsonUtils.gson.fromJson(model.data, LPDataUserModel.class));
                    break;
                case "bjy_timer_countdown": {
                    JsonObject value = model.data.get("value").getAsJsonObject();
                    LPBJTimerModel timerModel = LPJsonUtils.gson.fromJson(value, LPBJTimerModel.class);
                    // Live countdowns are marked as not cached; the cache handler marks its copy
                    // as cached.
                    timerModel.isCache = false;
                    publishSubjectBJTimer.onNext(timerModel);
                    break;
                }
                case "component_destroy": {
                    LPComponentDestroyModel componentDestroyModel = LPJsonUtils.gson.fromJson(model.data,
                            LPComponentDestroyModel.class);
                    publishSubjectComponentDestroy.onNext(componentDestroyModel);
                    break;
                }
                case "interaction": {
                    LPInteractionAwardModel awardModel = LPJsonUtils.gson.fromJson(model.data,
                            LPInteractionAwardModel.class);
                    // Only interaction messages whose value type is award are published; other
                    // interaction types are dropped.
                    if ("award".equals(awardModel.value.type)) {
                        publishSubjectOfAward.onNext(awardModel);
                    }
                    break;
                }
                case "mute_all_mic": {
                    // Read as a boolean first, then as an int where any non-zero value means mute;
                    // if neither works the default false is published.
                    boolean mute = false;
                    try {
                        mute = model.data.get("value").getAsJsonObject().get("mute").getAsBoolean();
                    } catch (Exception e) {
                        try {
                            if (model.data.get("value").getAsJsonObject().get("mute").getAsInt() != 0) {
                                mute = true;
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    publishSubjectQuickMute.onNext(mute);
                    break;
                }
                case "interaction_red_packet":
                    // Red packets are stored only from object values; other shapes are ignored.
                    if (model.data.get("value") != null && model.data.get("value").isJsonObject()) {
                        LPRedPacketModel redPacketModel = LPJsonUtils.parseJsonObject(model.data.getAsJsonObject("value"),
                                LPRedPacketModel.class);
                        kvoOfRedPacket.setParameter(redPacketModel);
                    }
                    break;
                case "interaction_red_packet_finish": {
                    JsonObject value = model.data.get("value").getAsJsonObject();
                    publishSubjectOfRedPacketFinish.onNext(value.get("id").getAsString());
                    break;
                }
                case "interaction_red_packet_ranking_list": {
                    RedPacketTopList topList = LPJsonUtils.parseJsonObject((JsonObject) model.data.get("value"),
                            RedPacketTopList.class);
                    publishSubjectOfRedPacketRankList.onNext(topList);
                    break;
                }
                case "admin_auth":
                    // Assistants outside NewSmallGroup rooms take their own entry, keyed by their
                    // user number, from the value object.
                    if (getLPSDKContext().getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup
                            && getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
                        LPAdminAuthModel adminAuthModel = LPJsonUtils.parseJsonObject(model.data.get("value").getAsJsonObject()
                                        .getAsJsonObject(getLPSDKContext().getCurrentUser().getNumber()),
                                LPAdminAuthModel.class);
                        subjectAdminAuth.onNext(adminAuthModel);
                    }
                    break;
                case SNIPPET_VIEW_UPDATE: {
                    LPDocViewUpdateModel docViewUpdateModel;
                    if (model.data.get("value").isJsonObject()) {
                        docViewUpdateModel = LPJsonUtils.parseJsonObject(model.data.get("value").getAsJsonObject(),
                                LPDocViewUpdateModel.class);
                    } else {
                        docViewUpdateModel = new LPDocViewUpdateModel();
                        docViewUpdateModel.all = new ArrayList<>();
                    }
                    docViewUpdateModel.userId = model.data.get("user_id").getAsString();
                    publishSubjectOfSnippetViewUpdate.onNext(docViewUpdateModel);
                    break;
                }
                case "player_view_update": {
                    LPPlayerViewUpdateModel playerViewUpdateModel = LPJsonUtils.parseJsonObject(model.data.get("value")
                            .getAsJsonObject(), LPPlayerViewUpdateModel.class);
                    playerViewUpdateModel.from = model.data.get("user_id").getAsString();
                    playerViewUpdateSubscribe.setParameter(playerViewUpdateModel);
                    break;
                }
                case "play_cloud_video": {
                    LPPlayCloudVideoModel playCloudVideoModel = LPJsonUtils.parseJsonObject(model.data.get("value")
                            .getAsJsonObject(), LPPlayCloudVideoModel.class);
                    // Ignores cloud video commands sent by this user.
                    if (!playCloudVideoModel.fromId.equals(getLPSDKContext().getCurrentUser().userId)) {
                        publishSubjectOfPlayCloudVideo.onNext(playCloudVideoModel);
                    }
                    break;
                }
                case "sale_goods_update": {
                    // A product update is forwarded only when its class_id matches this room's id.
                    String classId = model.data.get("class_id").getAsString();
                    if (classId != null
                            && classId.equals(String.valueOf(getLPSDKContext().getRoomInfo().roomId))) {
                        publishSubjectOfSellUpdateProduct.onNext(Boolean.TRUE);
                    }
                    break;
                }
                case "media_doc_update":
                    // Reloads the media courseware list for teachers or assistants in
                    // NewSmallGroup rooms; the request is held in disposables and errors are
                    // ignored.
                    if (getLPSDKContext().isTeacherOrAssistant()
                            && getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup) {
                        disposables.add(getLPSDKContext().getWebServer()
                                .getCoursewareList(String.valueOf(getLPSDKContext().getRoomInfo().roomId))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(list -> kvoOfMediaCourseware.setParameter(list), error -> {
                                }));
                    }
                    break;
                case "terminate_extra_stream":
                    // Ignores extra-stream termination this user signalled, then publishes the
                    // stream type named in the value.
                    if (!getLPSDKContext().getCurrentUser().getUserId()
                            .equals(model.data.get("signal_send_by").getAsJsonObject().get("id").getAsString())) {
                        String streamType = model.data.get("value").getAsJsonObject().get("type").getAsString();
                        subjectOfTerminateExtraStream.onNext(streamType);
                    }
                    break;
                default: {
                    // Any other key is forwarded only when whiteList contains an equal LPKVModel,
                    // as LPKVModel equality decides; the white-list entries carry the wildcard
                    // value.
                    LPKVModel kvModel = new LPKVModel(key, model.data.get("value"));
                    if (whiteList.contains(kvModel)) {
                        publishSubjectForBroadcastRev.onNext(kvModel);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors handleBroadcast for replies to cache requests: the shared handler runs with
     * isFromCache true, then the cache-only keys.
     */
    private void handleBroadcastCache(LPJsonModel model) {
        try {
            handleBroadCastCommon(model, true);
            String key = model.data.get("key").getAsString();
            switch (key) {
                case "interaction": {
                    LPInteractionAwardModel awardModel = LPJsonUtils.gson.fromJson(model.data,
                            LPInteractionAwardModel.class);
                    if ("award".equals(awardModel.value.type)) {
                        // Only the newest cached award survives: each one cancels the pending
                        // timer and is published 3 seconds later with isFromCache set, on RxJava's
                        // computation scheduler.
                        LPRxUtils.dispose(subscriptionOfAwardCacheTimer);
                        subscriptionOfAwardCacheTimer = Observable.timer(3000L, TimeUnit.MILLISECONDS).subscribe(aLong -> {
                            awardModel.isFromCache = true;
                            publishSubjectOfAward.onNext(awardModel);
                        });
                    }
                    break;
                }
                case "admin_auth":
                    if (getLPSDKContext().getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup
                            && getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
                        // The assistant's permissions are resolved in order: their own entry by
                        // user number, then a global entry, then the room's default
                        // assistantPermissionDetail. Each result is marked as cached so the toast
                        // subscriber does not show an update toast.
                        boolean useDefaultAuth = false;
                        JsonElement value = model.data.get("value");
                        if (value != null && value.isJsonObject()) {
                            JsonObject authObject = (JsonObject) value;
                            JsonElement userAuth = authObject.get(getLPSDKContext().getCurrentUser().getNumber());
                            if (userAuth != null && !userAuth.isJsonNull()) {
                                if (userAuth.isJsonObject()) {
                                    LPAdminAuthModel adminAuthModel = LPJsonUtils.parseJsonObject((JsonObject) userAuth,
                                            LPAdminAuthModel.class);
                                    adminAuthModel.isCache = true;
                                    subjectAdminAuth.onNext(adminAuthModel);
                                } else {
                                    // An entry that exists but is not an object falls back to the
                                    // room default.
                                    useDefaultAuth = true;
                                }
                            } else {
                                JsonElement globalAuth = authObject.get("global");
                                if (globalAuth != null && globalAuth.isJsonObject()) {
                                    LPAdminAuthModel adminAuthModel = LPJsonUtils.parseJsonObject((JsonObject) globalAuth,
                                            LPAdminAuthModel.class);
                                    adminAuthModel.isCache = true;
                                    subjectAdminAuth.onNext(adminAuthModel);
                                } else {
                                    useDefaultAuth = true;
                                }
                            }
                        } else {
                            useDefaultAuth = true;
                        }
                        LPAdminAuthModel assistantPermissionDetail = getLPSDKContext().getRoomInfo().assistantPermissionDetail;
                        if (useDefaultAuth && assistantPermissionDetail != null) {
                            assistantPermissionDetail.isCache = true;
                            subjectAdminAuth.onNext(assistantPermissionDetail);
                        }
                    }
                    break;
                case "bjy_timer_countdown": {
                    JsonObject value = model.data.get("value").getAsJsonObject();
                    LPBJTimerModel timerModel = LPJsonUtils.gson.fromJson(value, LPBJTimerModel.class);
                    timerModel.isCache = true;
                    publishSubjectBJTimer.onNext(timerModel);
                    break;
                }
                case SNIPPET_VIEW_UPDATE: {
                    LPDocViewUpdateModel docViewUpdateModel;
                    if (model.data.get("value").isJsonObject()) {
                        docViewUpdateModel = LPJsonUtils.parseJsonObject(model.data.get("value").getAsJsonObject(),
                                LPDocViewUpdateModel.class);
                    } else {
                        docViewUpdateModel = new LPDocViewUpdateModel();
                        docViewUpdateModel.all = new ArrayList<>();
                    }
                    docViewUpdateModel.userId = model.data.get("user_id").getAsString();
                    publishSubjectOfSnippetViewUpdateCache.onNext(docViewUpdateModel);
                    break;
                }
                case "player_view_update": {
                    LPPlayerViewUpdateModel playerViewUpdateModel = LPJsonUtils.parseJsonObject(model.data.get("value")
                            .getAsJsonObject(), LPPlayerViewUpdateModel.class);
                    // Cached player view updates are stored without a from field, unlike live
                    // ones.
                    playerViewUpdateSubscribe.setParameter(playerViewUpdateModel);
                    break;
                }
                case "play_cloud_video": {
                    LPPlayCloudVideoModel playCloudVideoModel = LPJsonUtils.parseJsonObject(model.data.get("value")
                            .getAsJsonObject(), LPPlayCloudVideoModel.class);
                    // Marked as a cache replay before the same self-sender check as the live path.
                    playCloudVideoModel.isFromBroadcastCache = true;
                    if (!playCloudVideoModel.fromId.equals(getLPSDKContext().getCurrentUser().userId)) {
                        publishSubjectOfPlayCloudVideo.onNext(playCloudVideoModel);
                    }
                    break;
                }
                case "tool_timer_cache": {
                    LPTimerModel timerModel = LPJsonUtils.parseJsonObject(model.data, LPTimerModel.class);
                    LPTimerModel.ValueBean value = timerModel.value;
                    // A cached timer with zero start and duration is how requestTimerRevoke clears
                    // the cache, so it is published as a revoke.
                    if (value.startTime == 0L && value.duration == 0L) {
                        publishSubjectTimerRevoke.onNext(timerModel);
                        break;
                    }
                    // 扣除缓存后已经过去的秒数
                    value.duration = Math.max(0L,
                            value.duration - (System.currentTimeMillis() - timerModel.value.startTime) / 1000L);
                    // Example: a 300-second timer started 120000 ms ago becomes 300 - 120 = 180
                    // seconds; one started 400 seconds ago becomes 0, not negative.
                    publishSubjectTimerStart.onNext(timerModel);
                    break;
                }
                default: {
                    LPKVModel kvModel = new LPKVModel(key, model.data.get("value"));
                    if (whiteList.contains(kvModel)) {
                        publishSubjectForBroadcastCacheRev.onNext(kvModel);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a group chat ban of duration seconds, where any value above 0 bans. It optionally
     * notifies at once and always restarts the expiry timer, so a new call replaces the remaining
     * time of the previous ban.
     */
    private void handleGroupForbidChatWithTime(boolean notify, long duration) {
        boolean isForbid = duration > 0L;
        AliYunLogHelper.getInstance()
                .addVerboseLog("handleGroupForbidChatWithTime \u804a\u5929\u7981\u8a00\uff0c \u65f6\u957f=" + duration);
        isGroupForbidChat = isForbid;
        if (notify) {
            publishSubjectOfForbidAllChat.onNext(getForbidChatResult(isForbid, LPConstants.LPForbidChatType.TYPE_GROUP));
        }
        LPRxUtils.dispose(subscriptionOfGroupForbidChatTimer);
        if (isForbid) {
            // Fires on RxJava's computation scheduler, so subscribers to
            // publishSubjectOfForbidAllChat may receive the lift off the main thread.
            subscriptionOfGroupForbidChatTimer = Observable.timer(duration, TimeUnit.SECONDS).subscribe(aLong -> {
                isGroupForbidChat = false;
                publishSubjectOfForbidAllChat.onNext(getForbidChatResult(false, LPConstants.LPForbidChatType.TYPE_GROUP));
                AliYunLogHelper.getInstance().addDebugLog("\u804a\u5929\u7981\u8a00\u7ed3\u675f");
            });
        }
    }

    /**
     * Publishes this user's own ban state and restarts the expiry timer; a duration of 0 or below
     * clears the ban and cancels any pending timer.
     */
    private void handleSelfForbidChatWithTime(long duration) {
        boolean isForbid = duration > 0L;
        AliYunLogHelper.getInstance().addDebugLog("handleSelfForbidChatWithTime \u804a\u5929\u7981\u8a00 isForbid=" + isForbid);
        publishSubjectForbidChatSelf.onNext(isForbid);
        LPRxUtils.dispose(subscriptionOfForbidChatTimer);
        if (isForbid) {
            // After duration seconds a false value is published, on the timer's computation
            // thread.
            subscriptionOfForbidChatTimer = Observable.timer(duration, TimeUnit.SECONDS).subscribe(aLong -> {
                publishSubjectForbidChatSelf.onNext(Boolean.FALSE);
                AliYunLogHelper.getInstance().addDebugLog("\u804a\u5929\u7981\u8a00\u7ed3\u675f");
            });
        }
    }

    /**
     * Synchronized because both the main thread and the super-group timer call it; it sets the
     * room-wide flag and always notifies with TYPE_ALL.
     */
    private synchronized void handleSuperGroupForbidChatUI(boolean isSuperGroupForbidChat) {
        this.isSuperGroupForbidChat = isSuperGroupForbidChat;
        publishSubjectOfForbidAllChat.onNext(getForbidChatResult(isSuperGroupForbidChat,
                LPConstants.LPForbidChatType.TYPE_ALL));
    }

    /**
     * Room-wide counterpart of the group handler: with notify false only the flag changes, used
     * when the launch state reply is applied before a single summary is sent.
     */
    private void handleSuperGroupForbidChatWithTime(boolean notify, long duration) {
        boolean isForbid = duration > 0L;
        AliYunLogHelper.getInstance()
                .addVerboseLog("handleSuperGroupForbidChatWithTime \u804a\u5929\u7981\u8a00 isForbid=" + isForbid);
        if (notify) {
            handleSuperGroupForbidChatUI(isForbid);
        } else {
            isSuperGroupForbidChat = isForbid;
        }
        LPRxUtils.dispose(subscriptionOfSuperGroupForbidChatTimer);
        if (isForbid) {
            // When the room-wide ban ends, any group ban ends with it: the group flag is cleared,
            // its timer cancelled, and one TYPE_ALL false result is published.
            subscriptionOfSuperGroupForbidChatTimer = Observable.timer(duration, TimeUnit.SECONDS).subscribe(aLong -> {
                isGroupForbidChat = false;
                LPRxUtils.dispose(subscriptionOfGroupForbidChatTimer);
                handleSuperGroupForbidChatUI(false);
                AliYunLogHelper.getInstance().addVerboseLog("\u804a\u5929\u7981\u8a00\u7ed3\u675f");
            });
        }
    }

    // 校验最近1s、1min，超过5条或60条视为频繁发送
    private synchronized boolean isRobot() {
        // Prunes timestamps older than one minute, then decides. Example: with 6 stored timestamps
        // where the newest 6 fall within the last second, the count is 6, above 5, so the send is
        // rejected and not recorded; with exactly 5 in the last second it is allowed and recorded.
        long currentTimeMillis = System.currentTimeMillis();
        if (frequencyControlList == null) {
            frequencyControlList = new ArrayList<>();
        }
        Iterator<Long> iterator = frequencyControlList.iterator();
        while (iterator.hasNext()) {
            if (currentTimeMillis - iterator.next() > _1minute) {
                iterator.remove();
            }
        }
        // Fewer than 5 sends in the last minute are always allowed without scanning.
        if (frequencyControlList.size() < _1secondMaxSignal) {
            frequencyControlList.add(currentTimeMillis);
            return false;
        }
        if (frequencyControlList.size() >= _1minuteMaxSignal) {
            return true;
        }
        int countInLastSecond = 0;
        // Timestamps are appended in time order, so the scan walks back from the newest and stops
        // at the first entry at least one second old.
        for (int index = frequencyControlList.size() - 1;
             index >= 0 && currentTimeMillis - frequencyControlList.get(index) < _1second; index--) {
            countInLastSecond++;
        }
        if (countInLastSecond > _1secondMaxSignal) {
            return true;
        }
        frequencyControlList.add(currentTimeMillis);
        return false;
    }

    /**
     * Rebuilds the white list from the built-in keys plus each comma-separated partner key, stored
     * with the wildcard value; an empty key string leaves only the built-in keys.
     */
    private void makeCustomBroadcastList() {
        whiteList.clear();
        whiteList.addAll(LPBroadcastWhiteListUtil.getList());
        if (getLPSDKContext().getPartnerConfig() != null
                && getLPSDKContext().getPartnerConfig().customerBroadcast != null) {
            if (TextUtils.isEmpty(getLPSDKContext().getPartnerConfig().customerBroadcast.keys)) {
                return;
            }
            for (String customKey : getLPSDKContext().getPartnerConfig().customerBroadcast.keys.split(",")) {
                whiteList.add(new LPKVModel(customKey, "*"));
            }
        }
    }

    /**
     * Asks the server to replay the first-stage cached broadcasts; replies go to
     * handleBroadcastCache. The speech layout and chair keys are requested only in dual-teacher
     * rooms.
     */
    private void requestBroadcastCache() {
        if (getLPSDKContext().isDualTeacher()) {
            getLPSDKContext().getRoomServer().requestBroadcastCache("switch_speech_layout");
            getLPSDKContext().getRoomServer().requestBroadcastCache("set_speech_chair");
        }
        getLPSDKContext().getRoomServer().requestBroadcastCache("forbid_all_change");
        getLPSDKContext().getRoomServer().requestBroadcastCache("cloud_record");
        getLPSDKContext().getRoomServer().requestBroadcastCache("forbid_raise_hand_change");
        getLPSDKContext().getRoomServer().requestBroadcastCache("play_media");
        getLPSDKContext().getRoomServer().requestBroadcastCache("forbid_mic_change");
        getLPSDKContext().getRoomServer().requestBroadcastCache("answer_start");
        getLPSDKContext().getRoomServer().requestBroadcastCache("divide_group");
        getLPSDKContext().getRoomServer().requestBroadcastCache("room_layout");
        getLPSDKContext().getRoomServer().requestBroadcastCache("interaction");
        getLPSDKContext().getRoomServer().requestBroadcastCache("user_star_change");
        getLPSDKContext().getRoomServer().requestBroadcastCache("paint_color");
        getLPSDKContext().getRoomServer().requestBroadcastCache("web_page_info");
        getLPSDKContext().getRoomServer().requestBroadcastCache("allow_upload_homework");
        getLPSDKContext().getRoomServer().requestBroadcastCache("quiz_cache_list");
        getLPSDKContext().getRoomServer().requestBroadcastCache("is_student_can_change_ppt");
        getLPSDKContext().getRoomServer().requestBroadcastCache("admin_auth");
        getLPSDKContext().getRoomServer().requestBroadcastCache("bjy_timer_countdown");
        getLPSDKContext().getRoomServer().requestBroadcastCache("study_room_layout");
        getLPSDKContext().getRoomServer().requestBroadcastCache("switch_gallery_layout");
        getLPSDKContext().getRoomServer().requestBroadcastCache("main_screen_notice");
        // Ends with every white-listed key, so custom keys added by makeCustomBroadcastList get
        // their cached values too.
        for (LPKVModel kvModel : whiteList) {
            getLPSDKContext().getRoomServer().requestBroadcastCache(kvModel.key);
        }
    }

    /**
     * Second-stage cache keys, requested from onPostRoomLaunchSuccess after the first launch
     * stage.
     */
    private void requestBroadcastCachePost() {
        getLPSDKContext().getRoomServer().requestBroadcastCache("play_cloud_video");
        getLPSDKContext().getRoomServer().requestBroadcastCache("player_view_update");
        getLPSDKContext().getRoomServer().requestBroadcastCache("doc_view_update");
        getLPSDKContext().getRoomServer().requestBroadcastCache("ppt_video_switch");
        getLPSDKContext().getRoomServer().requestBroadcastCache("disable_other_student_video");
        getLPSDKContext().getRoomServer().requestBroadcastCache("h5_ppt_auth_update");
        getLPSDKContext().getRoomServer().requestBroadcastCache(SNIPPET_VIEW_UPDATE);
        getLPSDKContext().getRoomServer().requestBroadcastCache("webpage_view_update");
    }

    /**
     * Builds a report of SDK name and version, partner, room and, when a current user exists, user
     * id, number, role and group, and posts it; the result is ignored and errors are printed.
     */
    private void requestSDKReport() {
        LPSDKReportModel reportModel = new LPSDKReportModel(getLPSDKContext().getContext());
        reportModel.sdkName = "BJLiveCore";
        reportModel.sdkVersion = "3.23.3";
        reportModel.partnerId = getLPSDKContext().getPartnerId();
        reportModel.roomId = String.valueOf(getLPSDKContext().getRoomInfo().roomId);
        reportModel.roomType = getLPSDKContext().getRoomInfo().roomType.getType();
        reportModel.webrtcType = getLPSDKContext().getRoomInfo().webRTCType;
        LPUserModel currentUser = getLPSDKContext().getCurrentUser();
        if (currentUser != null) {
            reportModel.userId = currentUser.userId;
            reportModel.userNumber = currentUser.number;
            reportModel.userRole = currentUser.type.getType();
            reportModel.userGroup = currentUser.groupId;
        }
        String reportSDKUrl = getLPSDKContext().getPartnerConfig().reportSDKUrl;
        // Sends only when the configured address is non-empty and starts with http, which also
        // covers https; the report goes to that address with /sdkreport appended.
        if (!TextUtils.isEmpty(reportSDKUrl) && (reportSDKUrl.startsWith("http") || reportSDKUrl.startsWith("https"))) {
            String reportUrl = reportSDKUrl + "/sdkreport";
            getLPSDKContext().getWebServer().sendSdkReport(reportUrl, reportModel).subscribe(result -> {
            }, Throwable::printStackTrace);
        }
    }

    /**
     * The key h5_doc always uses custom cast; any other key uses it only when the partner lists no
     * custom broadcast keys, so with listed keys those keys take the normal broadcast path.
     */
    private boolean shouldUseCustomCast(String key) {
        String customerBroadcastKeys = getLPSDKContext().getPartnerConfig().customerBroadcast == null ? ""
                : getLPSDKContext().getPartnerConfig().customerBroadcast.keys;
        if (key.equals("h5_doc")) {
            return true;
        }
        return TextUtils.isEmpty(customerBroadcastKeys);
    }
}
