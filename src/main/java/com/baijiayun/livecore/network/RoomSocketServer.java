/*
 * Room signalling client over one WebSocket. Outgoing calls build a JsonObject tagged with a
 * message_type and pass it through sendRequest, which merges extraParams into it, and then to
 * sendRawText, which prunes repeated queued login requests before sending. Incoming text enters
 * onMessage, which dispatches it at once or, when mix mode is on or a TCP link has a publish
 * session, holds selected types in pendingMessages until flushBufferedMessages releases them.
 * dispatchMessage parses each message for the listener registered under its type. Getters build
 * and cache one stream per message type, and a 10-second heartbeat runs while the state is
 * Connected.
 */
package com.baijiayun.livecore.network;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.context.RoomContextImpl;
import com.baijiayun.livecore.listener.IDebugSignallingListener;
import com.baijiayun.livecore.models.LPAnswerEndModel;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRankModel;
import com.baijiayun.livecore.models.LPAttentionAlertModel;
import com.baijiayun.livecore.models.LPAttentionEndModel;
import com.baijiayun.livecore.models.LPAwardAllRecord;
import com.baijiayun.livecore.models.LPAwardUserInfo;
import com.baijiayun.livecore.models.LPBroadcastModel;
import com.baijiayun.livecore.models.LPCloudRecordModel;
import com.baijiayun.livecore.models.LPCommandLotteryModel;
import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPGroupAwardModel;
import com.baijiayun.livecore.models.LPGroupInfoAwardModel;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPLotteryResultModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPMediaPublishReqModel;
import com.baijiayun.livecore.models.LPMirrorModeListModel;
import com.baijiayun.livecore.models.LPMirrorModeModel;
import com.baijiayun.livecore.models.LPPKStatusModel;
import com.baijiayun.livecore.models.LPPresenterChangeModel;
import com.baijiayun.livecore.models.LPQuestionForbidResModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPubTriggerModel;
import com.baijiayun.livecore.models.LPQuestionPullReqModel;
import com.baijiayun.livecore.models.LPQuestionPullResModel;
import com.baijiayun.livecore.models.LPQuestionSendModel;
import com.baijiayun.livecore.models.LPQuizModel;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;
import com.baijiayun.livecore.models.LPRoomForbidAllModel;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.models.LPSpeakInviteConfirmModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPSurveyAnswerModel;
import com.baijiayun.livecore.models.LPTurntableModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.LPVoteUserModel;
import com.baijiayun.livecore.models.checksupport.LPResCheckSupportModel;
import com.baijiayun.livecore.models.file.homework.LPHomeworkModel;
import com.baijiayun.livecore.models.file.homework.LPReqHomeworkAllModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkAddModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkAllModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkDelModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.models.responsedebug.LPDebugLogInfoModel;
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.responsedebug.LPRoomDebugDataLinkInfoModel;
import com.baijiayun.livecore.models.responsedebug.LPRoomDebugDataModel;
import com.baijiayun.livecore.models.responsedebug.LPRoomDebugDataRuntimeInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPReRoomAnswerSendModel;
import com.baijiayun.livecore.models.roomresponse.LPReRoomStudentAuthModel;
import com.baijiayun.livecore.models.roomresponse.LPReqBdsRepaintModel;
import com.baijiayun.livecore.models.roomresponse.LPReqStickMessageModel;
import com.baijiayun.livecore.models.roomresponse.LPResBdsRepaintModel;
import com.baijiayun.livecore.models.roomresponse.LPResH5PlayModeChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomActiveUserListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserListMOdel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomClassEndModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomClassStartModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomClassSwitchModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCloudRecordStartProcessingModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCodeOnlyModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAttachModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocDetachModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocLibraryListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocUpdateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGiftReceiveModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupMemberModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLinkTypeChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaPublishResModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaSubscribeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaSubscribeResModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMyGiftModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomNoticeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPreviousSurveyModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomReloadModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomStuSpeakApplyModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomStudentPPTAuthModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomSurveyReceiveModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomSurveyStatisticWrapModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserMoreModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserStateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserUpdateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomVideoResolutionChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomDocPageModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatAllModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomRollCallModel;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.utils.LPFlowable;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPObservable;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.LPWSResponseEmitter;
import com.baijiayun.livecore.utils.LPWSResponseEmitterFlowable;
import com.baijiayun.network.webscoket.BJMessageBody;
import com.baijiayun.network.webscoket.BJNetworkClientState;
import com.baijiayun.network.webscoket.IBJNetworkClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

/**
 * 房间信令 WebSocket 服务器
 */
public class RoomSocketServer extends LPWSServer implements RoomServer {

    /**
     * Wire names used as message_type. In the code below, names ending in _trigger or _req are
     * mostly sent by this class, and _res or bare event names are mostly listened for. Speak
     * apply, speak invite and study room tutor apply names are used in both directions.
     */
    public static final String SPEAK_APPLY_RES_RESULT = "speak_apply_res_result";
    public static final String PK_STATUS_RES = "pk_status_res";
    public static final String AWARD_GROUP_RES = "award_group_res";
    public static final String NOTICE_CHANGE_TRIGGER = "notice_change_trigger";
    public static final String NOTICE_RES = "notice_res";
    public static final String NOTICE_REQ = "notice_req";
    public static final String NOTICE_CHANGE = "notice_change";
    public static final String SPEAK_APPLY_RES = "speak_apply_res";
    public static final String SPEAK_APPLY_DENY = "speak_apply_deny";
    public static final String SPEAK_APPLY_REQ = "speak_apply_req";
    public static final String SPEAK_INVITE_REQ = "speak_invite_req";
    public static final String SPEAK_INVITE_RES = "speak_invite_res";
    public static final String QUESTION_SEND_RES = "question_send_res";
    public static final String QUESTION_SEND_REQ = "question_send_req";
    /**
     * Sent every 10 seconds by the heartbeat timer. Both the send log in sendRawText and the
     * receive log in onMessage skip it, and dispatchMessage does not warn when it has no listener.
     */
    public static final String HEART_BEAT = "heart_beat";
    public static final String RANDOM_SELECT_RES = "random_select_res";
    public static final String MEDIA_PUBLISH_RES = "media_publish_res";
    public static final String MEDIA_PUBLISH_REQ = "media_publish_req";
    public static final String MEDIA_UNPUBLISH = "media_unpublish";
    public static final String MEDIA_PUBLISH = "media_publish";
    public static final String MEDIA_PUBLISH_DENY = "media_publish_deny";
    public static final String MEDIA_REPUBLISH_DENY = "media_republish_deny";
    public static final String MEDIA_PUBLISH_EXT_DENY = "media_publish_ext_deny";
    public static final String MEDIA_PUBLISH_EXT = "media_publish_ext";
    public static final String MEDIA_REPUBLISH = "media_republish";
    public static final String MEDIA_REPUBLISH_EXT = "media_republish_ext";
    public static final String MEDIA_REPUBLISH_EXT_DENY = "media_republish_ext_deny";
    public static final String MEDIA_PUBLISH_EXT_TRIGGER = "media_publish_ext_trigger";
    public static final String MEDIA_REPUBLISH_TRIGGER = "media_republish_trigger";
    public static final String MEDIA_PUBLISH_TRIGGER = "media_publish_trigger";
    public static final String MEDIA_PUBLISH_MIX = "media_publish_mix";
    public static final String MEDIA_SUBSCRIBE_RES = "media_subscribe_res";
    public static final String MEDIA_SUBSCRIBE_REQ = "media_subscribe_req";
    public static final String MEDIA_REMOTE_CONTROL = "media_remote_control";
    public static final String MEDIA_REMOTE_CONTROL_RES = "media_remote_control_res";
    public static final String MEDIA_REMOTE_CONTROL_TRIGGER = "media_remote_control_trigger";
    public static final String MEDIA_REMOTE_CONTROL_DENY = "media_remote_control_deny";
    public static final String QUESTION_PUB_TRIGGER = "question_pub_trigger";
    public static final String QUESTION_PULL_REQ = "question_pull_req";
    public static final String QUESTION_PULL_RES = "question_pull_res";
    public static final String QUESTION_PUB = "question_pub";
    public static final String QUESTION_SWITCH_FORBID_RES = "question_switch_forbid_res";
    public static final String ANSWER_PULL_RES = "answer_pull_res";
    public static final String ANSWER_PULL_REQ = "answer_pull_req";
    public static final String ANSWER_UPDATE = "answer_update";
    public static final String ANSWER_START_TRIGGER = "answer_start_trigger";
    public static final String ANSWER_START = "answer_start";
    public static final String ANSWER_END_TRIGGER = "answer_end_trigger";
    public static final String ANSWER_END = "answer_end";
    public static final String ANSWER_RANK_LIST_REQ = "answer_rank_list_req";
    public static final String ANSWER_RANK_LIST_RES = "answer_rank_list_res";
    /**
     * dispatchMessage does not pass this type on to debugSignallingListener, and onMessage does
     * not log any type that starts with user_count.
     */
    public static final String USER_COUNT_CHANGE = "user_count_change";
    public static final String USER_ACTIVE_REQ = "user_active_req";
    public static final String USER_ACTIVE_RES = "user_active_res";
    public static final String USER_IN = "user_in";
    public static final String USER_MORE_REQ = "user_more_req";
    public static final String USER_MORE_RES = "user_more_res";
    public static final String USER_ACTIVE_ADD_TRIGGER = "user_active_add_trigger";
    public static final String USER_ACTIVE_ADD = "user_active_add";
    public static final String USER_ACTIVE_ADD_DENY = "user_active_add_deny";
    public static final String USER_ACTIVE_REMOVE = "user_active_remove";
    public static final String USER_ACTIVE_REMOVE_TRIGGER = "user_active_remove_trigger";
    public static final String USER_OUT = "user_out";
    public static final String USER_STATE_REQ = "user_state_req";
    public static final String USER_STATE_RES = "user_state_res";
    public static final String USER_UPDATE_TRIGGER = "user_update_trigger";
    public static final String USER_UPDATE = "user_update";
    public static final String SHAPE_ALL_REQ = "shape_all_req";
    public static final String SHAPE_ALL_RES = "shape_all_res";
    public static final String SHAPE_ADD = "shape_add";
    public static final String SHAPE_APPEND = "shape_append";
    public static final String SHAPE_ADD_TRIGGER = "shape_add_trigger";
    public static final String SHAPE_APPEND_TRIGGER = "shape_append_trigger";
    public static final String SHAPE_DEL = "shape_del";
    public static final String SHAPE_DEL_TRIGGER = "shape_del_trigger";
    public static final String SHAPE_UPDATE = "shape_update";
    public static final String SHAPE_UPDATE_TRIGGER = "shape_update_trigger";
    public static final String SHAPE_LASER = "shape_laser";
    public static final String SHAPE_LASER_TRIGGER = "shape_laser_trigger";
    public static final String PAGE_CHANGE = "page_change";
    public static final String PAGE_CHANGE_TRIGGER = "page_change_trigger";
    public static final String DOC_ADD = "doc_add";
    public static final String DOC_DEL = "doc_del";
    public static final String DOC_UPDATE = "doc_update";
    public static final String DOC_ALL_RES = "doc_all_res";
    public static final String DOC_ALL_REQ = "doc_all_req";
    public static final String DOC_ADD_TRIGGER = "doc_add_trigger";
    public static final String DOC_DEL_TRIGGER = "doc_del_trigger";
    public static final String DOC_UPDATE_TRIGGER = "doc_update_trigger";
    public static final String PAGE_ADD_TRIGGER = "page_add_trigger";
    public static final String PAGE_ADD = "page_add";
    public static final String PAGE_DEL_TRIGGER = "page_del_trigger";
    public static final String PAGE_DEL = "page_del";
    public static final String DOC_LIBRARY_LIST_RES = "doc_library_list_res";
    public static final String DOC_LIBRARY_LIST_REQ = "doc_library_list_req";
    public static final String DOC_DETACH_RES = "doc_detach_res";
    public static final String DOC_DETACH_REQ = "doc_detach_req";
    public static final String DOC_ATTACH_RES = "doc_attach_res";
    public static final String DOC_ATTACH_REQ = "doc_attach_req";
    public static final String ROOM_RELOAD = "room_reload";
    public static final String WEBRTC_TYPE_CHANGE = "webrtc_type_change";
    public static final String LOGIN_CONFLICT = "login_conflict";
    /**
     * sendRawText matches LOGIN_REQ as a substring of the whole outgoing text. Any request whose
     * text contains login_req anywhere is logged only as that word and can be pruned as a repeated
     * login.
     */
    public static final String LOGIN_RES = "login_res";
    public static final String LOGIN_REQ = "login_req";
    public static final String ATTENTION_DETECTION_START_TRIGGER = "attention_detection_start_trigger";
    public static final String ATTENTION_DETECTION_ALERT_TRIGGER = "attention_detection_alert_trigger";
    public static final String ATTENTION_DETECTION_ALERT = "attention_detection_alert";
    public static final String ATTENTION_DETECTION_START = "attention_detection_start";
    public static final String ATTENTION_DETECTION_REPORT = "attention_detection_report";
    public static final String ATTENTION_DETECTION_END = "attention_detection_end";
    public static final String BDS_REPAINT_RES = "bds_repaint_res";
    public static final String BDS_REPAINT_REQ = "bds_repaint_req";
    public static final String BROADCAST_CACHE_REQ = "broadcast_cache_req";
    public static final String BROADCAST_CACHE_RES = "broadcast_cache_res";
    public static final String BROADCAST_SEND = "broadcast_send";
    public static final String BROADCAST_RECEIVE = "broadcast_receive";
    public static final String STUDY_ROOM_CHANGE_TRIGGER = "study_room_change_trigger";
    public static final String STUDY_ROOM_CHANGE = "study_room_change";
    public static final String STUDY_ROOM_TUTOR_APPLY_REQ = "study_room_tutor_apply_req";
    public static final String STUDY_ROOM_TUTOR_APPLY_RES = "study_room_tutor_apply_res";
    public static final String STUDY_ROOM_TUTOR_GROUP_REQ = "study_room_tutor_group_req";
    public static final String STUDY_ROOM_TUTOR_GROUP_RES = "study_room_tutor_group_res";
    public static final String STUDY_ROOM_TUTOR_START = "study_room_tutor_start";
    public static final String STUDY_ROOM_TUTOR_START_TRIGGER = "study_room_tutor_start_trigger";
    public static final String STUDY_ROOM_TUTOR_END_TRIGGER = "study_room_tutor_end_trigger";
    public static final String STUDY_ROOM_TUTOR_END = "study_room_tutor_end";
    public static final String STUDY_ROOM_ACTIVE_USER_STATUS_REQ = "study_room_active_user_status_req";
    public static final String STUDY_ROOM_ACTIVE_USER_STATUS_RES = "study_room_active_user_status_res";
    public static final String STUDY_ROOM_HANG_UP = "study_room_hang_up";
    public static final String STUDY_ROOM_HANG_UP_TRIGGER = "study_room_hang_up_trigger";
    public static final String STUDY_ROOM_TIME_RANK_REQ = "study_room_time_rank_req";
    public static final String STUDY_ROOM_TIME_RANK_RES = "study_room_time_rank_res";
    public static final String STUDY_ROOM_PRIVATE_ROOM_CLOSE = "study_room_private_room_close";
    public static final String STUDY_ROOM_STATUS_REQ = "study_room_status_req";
    public static final String STUDY_ROOM_STATUS_RES = "study_room_status_res";
    public static final String TRANSFER_CLASS_BEGIN_REQ = "transfer_class_begin_req";
    public static final String TRANSFER_CLASS_BEGIN_RES = "transfer_class_begin_res";
    public static final String TRANSFER_CLASS_END_REQ = "transfer_class_end_req";
    public static final String TRANSFER_CLASS_END_RES = "transfer_class_end_res";
    public static final String TRANSFER_CLASS_STATUS_REQ = "transfer_class_status_req";
    public static final String TRANSFER_CLASS_STATUS_RES = "transfer_class_status_res";
    public static final String PARENT_ROOM_QUIZ_REQ = "parent_room_quiz_req";
    public static final String PARENT_ROOM_QUIZ_RES = "parent_room_quiz_res";
    public static final String QUIZ_REQ = "quiz_req";
    public static final String QUIZ_RES = "quiz_res";
    public static final String STUDENT_AUTH_SWITCH = "student_auth_switch";
    public static final String STUDENT_PAINT_SWITCH = "student_paint_switch";
    public static final String STANDARD_LOTTERY_END = "standard_lottery_end";
    public static final String COMMAND_LOTTERY_BEGIN = "command_lottery_begin";
    public static final String COMMAND_LOTTERY_HIT_REQ = "command_lottery_hit_req";
    public static final String COMMAND_LOTTERY_ABORT = "command_lottery_abort";
    public static final String COMMAND_LOTTERY_STATUS_REQ = "command_lottery_status_req";
    public static final String COMMAND_LOTTERY_STATUS_RES = "command_lottery_status_res";
    public static final String COMMAND_SEND = "command_send";
    public static final String COMMAND_RECEIVE = "command_receive";
    public static final String BLOCKED_USER = "blocked_user";
    public static final String BLOCKED_USER_FREE_TRIGGER_RES = "blocked_user_free_trigger_res";
    public static final String BLOCKED_USER_FREE_TRIGGER = "blocked_user_free_trigger";
    public static final String BLOCKED_USER_FREE_ALL_TRIGGER_RES = "blocked_user_free_all_trigger_res";
    public static final String BLOCKED_USER_FREE_ALL_TRIGGER = "blocked_user_free_all_trigger";
    public static final String BLOCKED_USER_LIST_RES = "blocked_user_list_res";
    public static final String BLOCKED_USER_LIST_REQ = "blocked_user_list_req";
    public static final String GET_FORBID_LIST_RES = "get_forbid_list_res";
    public static final String GET_FORBID_LIST = "get_forbid_list";
    public static final String MESSAGE_SEND_FORBID_ALL = "message_send_forbid_all";
    public static final String MESSAGE_SEND_FORBID_ALL_RES = "message_send_forbid_all_res";
    public static final String MESSAGE_SEND_FORBID_ALL_REQ = "message_send_forbid_all_req";
    public static final String MESSAGE_SEND_FORBID_ALL_TRIGGER = "message_send_forbid_all_trigger";
    public static final String MESSAGE_SEND_FORBID = "message_send_forbid";
    public static final String MESSAGE_SEND_FORBID_TRIGGER = "message_send_forbid_trigger";
    public static final String GIFT_SEND = "gift_send";
    public static final String GIFT_RECEIVE = "gift_receive";
    public static final String LINK_TYPE_CHANGE = "link_type_change";
    public static final String QUIZ_START = "quiz_start";
    public static final String QUIZ_END = "quiz_end";
    public static final String H5_RECORDS_ADD = "h5_records_add";
    public static final String H5_RECORDS_ALL_RES = "h5_records_all_res";
    public static final String H5_RECORDS_ALL_REQ = "h5_records_all_req";
    public static final String H5_SNAPSHOT_UPDATE = "h5_snapshot_update";
    public static final String CUSTOMCAST_SEND = "customcast_send";
    public static final String CUSTOMCAST_CACHE_RES = "customcast_cache_res";
    public static final String CUSTOMCAST_RECEIVE = "customcast_receive";
    public static final String CUSTOMCAST_CACHE_REQ = "customcast_cache_req";
    public static final String CALL_SERVICE_RES = "call_service_res";
    public static final String CALL_SERVICE_REQ = "call_service_req";
    public static final String UPLINK_LINK_TYPE_CHANGE_TRIGGER = "uplink_link_type_change_trigger";
    public static final String DOWNLINK_LINK_TYPE_CHANGE_TRIGGER = "downlink_link_type_change_trigger";
    public static final String UDP_UPLINK_SERVER_SWITCH_TRIGGER = "udp_uplink_server_switch_trigger";
    public static final String UDP_DOWNLINK_SERVER_SWITCH_TRIGGER = "udp_downlink_server_switch_trigger";
    public static final String ROLL_CALL_RESULT = "roll_call_result";
    public static final String ROLL_CALL_RESULT_REQ = "roll_call_result_req";
    public static final String ROLL_CALL_TRIGGER = "roll_call_trigger";
    public static final String ROLL_CALL_RES = "roll_call_res";
    public static final String ROLL_CALL_FINISH = "roll_call_finish";
    public static final String HOMEWORK_ALL_RES = "homework_all_res";
    public static final String HOMEWORK_ALL_REQ = "homework_all_req";
    public static final String HOMEWORK_ADD = "homework_add";
    public static final String HOMEWORK_DEL = "homework_del";
    public static final String HOMEWORK_ADD_TRIGGER = "homework_add_trigger";
    public static final String HOMEWORK_DEL_TRIGGER = "homework_del_trigger";
    public static final String HOMEWORK_SYNC_NOTICE = "homework_sync_notice";
    public static final String CLASS_END = "class_end";
    public static final String CLASS_END_TRIGGER = "class_end_trigger";
    public static final String CLASS_START = "class_start";
    public static final String CLASS_START_TRIGGER = "class_start_trigger";
    public static final String GROUP_INFO = "group_info";
    public static final String GROUP_INFO_UPDATE = "group_info_update";
    public static final String GROUP_MEMBER_UPDATE = "group_member_update";
    public static final String GROUP_INFO_REQ = "group_info_req";
    public static final String GROUP_INFO_UPDATE_TRIGGER = "group_info_update_trigger";
    public static final String GROUP_MEMBER_UPDATE_TRIGGER = "group_member_update_trigger";
    public static final String AWARD_GROUP_REQ = "award_group_req";
    public static final String AWARD_GROUP_INFO_REQ = "award_group_info_req";
    public static final String AWARD_GROUP_INFO_RES = "award_group_info_res";
    public static final String SURVEY_ANSWER_COUNT = "survey_answer_count";
    public static final String SURVEY_PREV_REQ = "survey_prev_req";
    public static final String SURVEY_PREV_RES = "survey_prev_res";
    public static final String SURVEY_RECEIVE = "survey_receive";
    public static final String SURVEY_ANSWER_SEND = "survey_answer_send";
    public static final String SURVEY_CLOSE_RECEIVE = "survey_close_receive";
    /**
     * Plain text label with spaces on both sides; nothing in the methods shown reads it.
     */
    public static final String USE_LABEL = " use ";
    public static final String VIDEO_RESOLUTION_CHANGE = "video_resolution_change";
    public static final String THROW_SCREEN_STOP = "throw_screen_stop";
    public static final String PRESENTER_CHANGE = "presenter_change";
    public static final String PRESENTER_CHANGE_TRIGGER = "presenter_change_trigger";
    public static final String PRESENTER_CLEAR = "presenter_clear";
    public static final String MIX_SCREEN_CHANGE_TRIGGER = "mix_screen_change_trigger";
    public static final String MIX_SCREEN_CHANGE = "mix_screen_change";
    public static final String MIX_MAIN_SCREEN_REQ = "mix_main_screen_req";
    public static final String MIX_MAIN_SCREEN_RES = "mix_main_screen_res";
    public static final String MIRROR_MODE_SWITCH = "mirror_mode_switch";
    public static final String MIRROR_MODE_SWITCH_TRIGGER = "mirror_mode_switch_trigger";
    public static final String MIRROR_MODE_SWITCH_ALL_TRIGGER = "mirror_mode_switch_all_trigger";
    public static final String MIRROR_MODE_LIST_REQ = "mirror_mode_list_req";
    public static final String MIRROR_MODE_LIST_RES = "mirror_mode_list_res";
    /**
     * Returned by getWSServerName and put at the start of the verbose log lines written on send
     * and on important receives.
     */
    public static final String WS_SERVER_NAME = "LPRoomServer";
    public static final String STUDENT_PAINT_SWITCH_TRIGGER = "student_paint_switch_trigger";
    public static final String STUDENT_AUTH_SWITCH_TRIGGER = "student_auth_switch_trigger";
    public static final String USER_LINK_SWITCH_TRIGGER = "user_link_switch_trigger";
    public static final String CHECK_SUPPORT_REQ = "check_support_req";
    public static final String CHECK_SUPPORT_RES = "check_support_res";
    /**
     * Sliding window for isBroadcastRateLimited: 60 * 1000 = 60000 ms. A recorded send time older
     * than this is pruned before the count is taken.
     */
    public static final long BROADCAST_WINDOW_MILLIS = 60 * 1000L;
    public static final String CLOUD_RECORD_COMMAND_SEND = "cloud_record_command_send";
    public static final String CLOUD_RECORD_COMMAND_ACCEPT = "cloud_record_command_accept";
    public static final String RECORD_SHAPE_CLEAN_REQ = "record_shape_clean_req";
    public static final String MOCK_CLEAR_CACHE = "mock_clear_cache";
    public static final String USER_MEDIA_CONTROL_TRIGGER = "user_media_control_trigger";
    public static final String MY_GIFT_REQ = "my_gift_req";
    public static final String MY_GIFT_RES = "my_gift_res";
    public static final String AV_PLAY_BUFFER_ADD_TRIGGER = "av_play_buffer_add_trigger";
    public static final String ROLL_CALL = "roll_call";
    public static final String LOCAL_LOG_UPLOAD_REQ = "local_log_upload_req";
    public static final String RUNTIME_INFO_REQ = "runtime_info_req";
    public static final String RUNTIME_INFO_RES = "runtime_info_res";
    public static final String LINK_INFO_REQ = "link_info_req";
    public static final String LINK_INFO_RES = "link_info_res";
    public static final String QUIZ_START_TRIGGER = "quiz_start_trigger";
    public static final String QUIZ_END_TRIGGER = "quiz_end_trigger";
    public static final String QUIZ_SOLUTION_TRIGGER = "quiz_solution_trigger";
    public static final String QUIZ_SOLUTION = "quiz_solution";
    public static final String QUIZ_SUBMIT = "quiz_submit";
    public static final String QUIZ_SUBMIT_TOSUPER = "quiz_submit_tosuper";
    public static final String CLASS_SWITCH_TRIGGER = "class_switch_trigger";
    public static final String CLASS_SWITCH = "class_switch";
    public static final String CLASS_TYPE_CHANGE_TRIGGER = "class_type_change_trigger";
    public static final String PK_START = "pk_start";
    public static final String PK_STATUS_REQ = "pk_status_req";
    public static final String PK_VOTE_TRIGGER = "pk_vote_trigger";
    public static final String PK_VOTE = "pk_vote";
    /**
     * Called with the message type of each dispatched message that has a parsed model, except
     * user_count_change. disconnect sets it to null, so a listener must be set again after that.
     */
    public IDebugSignallingListener debugSignallingListener;

    /**
     * Replaces any earlier listener. A null argument stops the debug callbacks without any other
     * effect.
     */
    public void setDebugSignallingListener(IDebugSignallingListener listener) {
        this.debugSignallingListener = listener;
    }

    /**
     * Incoming message held while buffering applies. The raw text and the parsed JSON are both
     * kept, so dispatchMessage does not parse it again. The timestamp is taken at construction,
     * which is the arrival time that flushBufferedMessages compares with the buffer time.
     */
    public static class QueuedMessage {
        public JsonObject json;
        public String content;
        public long timestamp;

        /**
         * Construct this only when the message is queued, because the age of the entry is measured
         * from this moment.
         */
        public QueuedMessage(String content, JsonObject json) {
            this.content = content;
            this.json = json;
            timestamp = System.currentTimeMillis();
        }
    }

    /**
     * FIFO of messages waiting to be released. onMessage adds to it on the client's callback
     * thread and the flush timer drains it on the interval's scheduler thread, so a concurrent
     * queue is used.
     */
    public Queue<QueuedMessage> pendingMessages = new ConcurrentLinkedQueue<>();
    /**
     * Non-null while the 150 ms flush timer runs. onMessage starts the timer only when this is
     * null, and the immediate-dispatch path and disconnect dispose it and set it back to null.
     */
    public Disposable tickSubscription;
    /**
     * Twenty-two message types that are delayed when buffering applies: quiz, whiteboard shape,
     * page and doc add/del, media publish and answer events. Types not listed, such as doc_update,
     * always go straight to dispatch.
     */
    public Set<String> bufferedMessageTypes = new HashSet<>(
            Arrays.asList("quiz_start", "quiz_end", "quiz_solution", "shape_add", "shape_append", "shape_del", "shape_update",
                    "shape_laser", "page_change", "doc_add", "doc_del", "page_add", "page_del",
                    "media_publish_ext", "media_republish_ext", "media_publish", "media_republish",
                    "answer_start", "answer_end", "answer_update", "answer_pull_res",
                    "attention_detection_alert"));
    /**
     * These are broadcast keys, not message types. A broadcast_receive whose key is answer_start
     * or answer_end is buffered like the types above.
     */
    public Set<String> answerMessageTypes = new HashSet<>(Arrays.asList("answer_start", "answer_end"));

    /**
     * Receives the raw text of every dispatched message whose type starts with doc, page or user.
     * Because it is a PublishSubject, a subscriber sees only the messages that arrive after it
     * subscribes.
     */
    public PublishSubject<String> jsCommandSubject;
    /**
     * When set, each heartbeat tick pushes the current wall-clock millis into it after the
     * heartbeat request is sent.
     */
    public PublishSubject<Long> heartBeatSubject;
    /**
     * Disposable of the heartbeat timer started when the state becomes Connected. Any other state
     * disposes it.
     */
    public Disposable connectedSubscription;
    /**
     * Each stream field from here on starts as null. Its getter fills it on the first call, and
     * every later caller receives that same cached instance. Flowable fields wrap the flowable
     * emitter, and Observable fields wrap the plain one.
     */
    public Flowable<LPResRoomPageChangeModel> pageChangeObservable;
    public Flowable<LPRoomDocPageModel> pageAddObservable;
    public Flowable<LPRoomDocPageModel> pageDelObservable;

    public Flowable<LPResRoomShapeSingleModel> shapeAddObservable;
    public Flowable<LPResRoomShapeSingleModel> shapeAppendObservable;
    public Flowable<LPResRoomShapeDelModel> shapeDelObservable;
    public Flowable<LPResRoomShapeMultipleModel> shapeUpdateObservable;
    public Observable<LPResRoomShapeMultipleModel> shapeAllObservable;
    public Flowable<LPResRoomShapeSingleModel> shapeLaserObservable;

    public Flowable<LPResRoomDocAddModel> docAddObservable;
    public Flowable<LPResRoomDocDelModel> docDelObservable;
    public Flowable<LPResRoomDocUpdateModel> docUpdateObservable;
    public Observable<LPResRoomDocAllModel> docAllObservable;
    public Observable<LPResRoomDocAttachModel> docAttachObservable;
    public Observable<LPResRoomDocDetachModel> docDetachObservable;
    public Observable<LPResRoomDocLibraryListModel> docLibraryListObservable;

    public Observable<LPQuestionSendModel> questionSendObservable;
    public Observable<LPQuestionPullResModel> questionPullResObservable;
    public Observable<LPQuestionPubModel> questionPubObservable;
    public Observable<LPQuestionForbidResModel> questionForbidResObservable;
    public Flowable<LPMediaModel> mediaPublishExtObservable;
    public Flowable<LPMediaModel> mediaRepublishExtObservable;
    public Observable<LPMediaModel> mediaPublishExtDenyObservable;
    public Observable<LPMediaModel> mediaRepublishExtDenyObservable;
    public Flowable<LPMediaModel> mediaPublishObservable;
    public Observable<LPMediaModel> mediaPublishMixObservable;
    public Flowable<LPMediaModel> mediaRepublishObservable;
    public Observable<LPMediaModel> mediaPublishDenyObservable;
    public Observable<LPMediaModel> mediaRepublishDenyObservable;

    public Observable<LPResRoomMediaPublishResModel> mediaPublishResObservable;
    public Observable<LPResRoomMediaSubscribeResModel> mediaSubscribeObservable;

    public Observable<LPPresenterChangeModel> presenterChangeObservable;
    public Observable<LPResRoomModel> presenterClearObservable;

    public Observable<LPResRoomDebugModel> commandReceiveObservable;

    public Observable<LPResRoomVideoResolutionChangeModel> videoResolutionObservable;
    public Observable<LPJsonModel> miscJsonObservable;
    // 通知推送
    public Observable<LPResRoomNoticeModel> noticeResObservable;
    public Observable<LPResRoomNoticeModel> noticeChangeObservable;

    public Observable<LPGroupAwardModel> groupAwardObservable;

    public Observable<LPResRoomPreviousSurveyModel> previousSurveyObservable;
    public Observable<LPResRoomSurveyReceiveModel> surveyReceivedObservable;
    public Observable<LPResRoomSurveyStatisticWrapModel> surveyStatisticObservable;
    public Observable<Void> surveyCloseObservable;

    public Observable<LPRoomForbidChatModel> forbidChatObservable;
    public Observable<LPRoomForbidChatAllModel> forbidChatAllObservable;
    public Observable<LPRoomForbidAllModel> forbidAllObservable;

    public Observable<LPSpeakInviteModel> speakInviteObservable;
    public Observable<LPSpeakInviteConfirmModel> speakInviteResObservable;

    public Flowable<LPJsonModel> broadcastCacheObservable;
    public Flowable<LPJsonModel> customCastReceiveObservable;
    public Flowable<LPJsonModel> customCastCacheFlowable;
    public Flowable<LPJsonModel> broadcastReceiveFlowable;

    public Observable<LPJsonModel> studyRoomSwitchObservable;
    public Observable<LPJsonModel> studyRoomStatusObservable;
    public Observable<LPJsonModel> studyRoomTutorApplyObservable;
    public Observable<LPJsonModel> studyRoomTutorApplyResultObservable;
    public Observable<LPJsonModel> studyRoomTutorGroupObservable;
    public Observable<LPJsonModel> studyRoomTutorStartObservable;
    public Observable<LPJsonModel> studyRoomTutorEndObservable;
    public Observable<LPJsonModel> studyRoomTutorCloseObservable;
    public Observable<LPJsonModel> studyRoomHangUpObservable;
    public Observable<LPJsonModel> studyTimeRankObservable;
    public Observable<LPJsonModel> studyActiveUserStatusObservable;

    public Observable<LPJsonModel> h5RecordAddObservable;
    public Observable<LPJsonModel> h5RecordAllObservable;
    public Observable<LPJsonModel> snapUpdateObservable;
    public Observable<LPJsonModel> quizSolutionObservable;
    public Observable<LPJsonModel> quizStartObservable;
    public Observable<LPJsonModel> quizEndObservable;
    public Observable<LPJsonModel> quizResObservable;
    public Observable<List<LPQuizModel>> quizInfoObservable;

    public Observable<LPGroupInfoAwardModel> groupInfoAwardObservable;
    public Observable<LPResRoomGroupInfoModel> groupInfoObservable;
    public Observable<LPResRoomGroupInfoModel> groupInfoUpdateObservable;
    public Observable<LPResRoomGroupMemberModel> groupMemberUpdateObservable;

    public Flowable<LPResHomeworkAddModel> homeworkAddFlowable;
    public Flowable<LPResHomeworkDelModel> homeworkDelFlowable;
    public Observable<LPResHomeworkAllModel> homeworkAllObservable;
    public Observable<LPJsonModel> homeworkSyncObservable;

    // 点名
    public Observable<LPRoomRollCallModel> rollCallObservable;
    public Observable<LPRoomRollCallResultModel> rollCallResultObservable;

    // 视频答题器
    public Observable<LPAnswerModel> answerStartObservable;
    public Observable<LPAnswerEndModel> answerEndObservable;
    public Observable<LPAnswerModel> answerUpdateObservable;
    public Observable<LPJsonModel> answerPullResObservable;
    public Observable<LPAnswerRankModel> answerRankObservable;

    // 随机点名
    public Observable<LPRandomSelectValueModel> randomSelectObservable;

    /**
     * Kept from the constructor so that disconnect can stop the user_active_add feed into
     * activeUserAddSubject.
     */
    public Disposable activeUserAddSubscription;
    /**
     * Created in the constructor and returned as it is by getObservableOfPlayMode. As a
     * BehaviorSubject it replays its latest value to each new subscriber, and disconnect completes
     * it.
     */
    public BehaviorSubject<LPResH5PlayModeChangeModel> playModeSubject;

    public Flowable<LPResCheckSupportModel> checkSupportObservable;
    public Observable<LPPKStatusModel> pkStatusObservable;

    public Observable<LPLotteryResultModel> standardLotteryObservable;
    public Observable<LPCommandLotteryModel> commandLotteryStartObservable;
    public Observable<LPLotteryResultModel> commandLotteryAbortObservable;
    public Observable<LPCommandLotteryModel> commandLotteryStatusObservable;

    public Observable<LPPKStatusModel> pkStartObservable;
    public Observable<LPPKStatusModel> pkVoteObservable;
    public Observable<LPResRoomMediaControlModel> speakApplyResResultObservable;
    public Observable<LPResRoomMediaControlModel> speakApplyResObservable;

    public Observable<LPResRoomUserUpdateModel> userUpdateObservable;
    public Observable<LPResRoomUserMoreModel> userMoreObservable;
    public Observable<LPResRoomUserCountModel> userCountObservable;
    public Observable<LPResRoomActiveUserListModel> activeUserObservable;
    public Flowable<LPResRoomUserInModel> userInObservable;
    public Observable<LPResRoomUserInModel> activeUserAddDenyObservable;
    public Flowable<LPResRoomUserOutModel> userOutObservable;
    public Observable<LPResRoomUserStateModel> userStateObservable;
    public Observable<LPResRoomStudentPPTAuthModel> studentPPTAuthObservable;
    public Observable<LPReRoomStudentAuthModel> studentDrawingAuthObservable;

    // 广播广播相关
    public Observable<LPBroadcastModel> broadcastBeginObservable;
    public Observable<LPBroadcastModel> broadcastEndObservable;
    public Observable<LPBroadcastModel> broadcastStatusObservable;

    public Observable<LPResRoomGiftReceiveModel> giftReceiveObservable;
    public Observable<LPResRoomMyGiftModel> myGiftObservable;

    //单独禁用用户
    public Observable<LPResRoomForbidListModel> forbidListObservable;
    public Observable<LPResRoomBlockedUserModel> blockedUserObservable;

    public Observable<LPResRoomModel> blockedUserFreeAllObservable;
    public Observable<LPJsonModel> blockedUserFreeObservable;

    public Observable<LPResRoomBlockedUserListMOdel> blockedUserListObservable;

    // 登录相关
    public Observable<LPResRoomLoginConflictModel> loginConflictObservable;
    public Observable<LPResRoomReloadModel> roomReloadObservable;
    public Observable<LPResRoomReloadModel> webrtcTypeChangeObservable;
    public Observable<LPResRoomLoginModel> loginObservable;
    public Observable<LPResRoomCodeOnlyModel> codeOnlyObservable;

    public Observable<LPAttentionAlertModel> attentionAlertObservable;
    public Observable<LPJsonModel> attentionDetectionObservable;
    public Observable<LPAttentionEndModel> attentionEndObservable;

    public Observable<LPResBdsRepaintModel> bdsRepaintObservable;

    //上麦申请
    public Observable<LPResRoomStuSpeakApplyModel> stuSpeakApplyObservable;
    public Observable<LPResRoomStuSpeakApplyModel> stuSpeakApplyDenyObservable;

    // 转播混屏
    public Observable<LPJsonModel> mixScreenChangeObservable;
    public Observable<LPJsonModel> mixMainScreenResObservable;

    public Observable<LPResRoomCloudRecordStartProcessingModel> cloudRecordStartObservable;

    public Observable<LPMirrorModeModel> mirrorModeSwitchObservable;
    public Observable<LPMirrorModeListModel> mirrorModeListObservable;
    public Observable<LPResRoomMediaControlModel> mediaRemoteControlObservable;
    public Observable<LPResRoomMediaControlModel> mediaRemoteControlDenyObservable;
    public Observable<LPResRoomLinkTypeChangeModel> linkTypeChangeObservable;
    /**
     * Filled by the subscription made in the constructor. Subscribers that arrive later still
     * receive the most recent user_active_add event.
     */
    public BehaviorSubject<LPResRoomUserInModel> activeUserAddSubject;
    /**
     * Kept so that disconnect can stop the user_active_remove feed into activeUserRemoveSubject.
     */
    public Disposable activeUserRemoveSubscription;
    public BehaviorSubject<LPResRoomUserInModel> activeUserRemoveSubject;

    public Observable<LPResRoomClassStartModel> classStartObservable;
    public Observable<LPResRoomClassEndModel> classEndObservable;
    public Observable<LPResRoomClassSwitchModel> classSwitchObservable;

    /**
     * Fields merged into every request sent through sendRequest, and the source of class_id and
     * user_id for sendWithUserContext. Only values of type String, Boolean, Integer, Long and
     * JsonObject are copied.
     */
    public HashMap<String, Object> extraParams;
    /**
     * Largest number of broadcast sends allowed inside one 60-second window. Zero turns the limit
     * off. It is set from the partner config.
     */
    public int broadcastTriggerSpeed;
    /**
     * Send times in epoch millis, created on the first rate-limited call. Times older than the
     * window are pruned on each check.
     */
    public List<Long> broadcastSendTimes;
    /**
     * Highest window size seen so far. It is only logged.
     */
    public int minuteMaxCount = 0;//调试数据
    /**
     * Room context used for mode checks, the current user, the link type, the buffer time and the
     * publish session.
     */
    public LPSDKContext sdkContext;

    /**
     * Subscribes to user_active_add and user_active_remove right away, so these events are
     * captured into their BehaviorSubjects even before any consumer subscribes.
     */
    public RoomSocketServer(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
        setClientName(RoomSocketServer.class.getSimpleName());
        jsCommandSubject = PublishSubject.create();
        playModeSubject = BehaviorSubject.create();
        activeUserAddSubject = BehaviorSubject.create();
        activeUserRemoveSubject = BehaviorSubject.create();
        // LPObservable.create wraps an emitter bound to this server and the user_active_add type.
        // Each model it emits is pushed into activeUserAddSubject.
        activeUserAddSubscription = LPObservable.create(new LPWSResponseEmitter<>(this,
                LPResRoomUserInModel.class, USER_ACTIVE_ADD))
                .subscribe(this::onActiveUserAdd);
        activeUserRemoveSubscription = LPObservable.create(new LPWSResponseEmitter<>(this,
                LPResRoomUserInModel.class, USER_ACTIVE_REMOVE))
                .subscribe(this::onActiveUserRemove);
    }

    /**
     * Bridges the user_active_add stream into the subject, so getObservableOfActiveUserAdd can
     * hand out one shared stream that replays its latest value.
     */
    private void onActiveUserAdd(LPResRoomUserInModel lpResRoomUserInModel) throws Exception {
        activeUserAddSubject.onNext(lpResRoomUserInModel);
    }

    /**
     * Same bridge for user_active_remove, which feeds activeUserRemoveSubject.
     */
    private void onActiveUserRemove(LPResRoomUserInModel lpResRoomUserInModel) throws Exception {
        activeUserRemoveSubject.onNext(lpResRoomUserInModel);
    }

    /**
     * Tears down the socket first through the parent class, then completes the subjects and
     * disposes the timers and the bridge subscriptions. A completed subject delivers nothing more,
     * to existing or new subscribers.
     */
    @Override
    public void disconnect() {
        super.disconnect();
        if (jsCommandSubject != null) {
            jsCommandSubject.onComplete();
        }
        if (playModeSubject != null) {
            playModeSubject.onComplete();
        }
        if (activeUserAddSubject != null) {
            activeUserAddSubject.onComplete();
        }
        if (activeUserAddSubscription != null) {
            activeUserAddSubscription.dispose();
        }
        LPRxUtils.dispose(activeUserRemoveSubscription);
        LPRxUtils.dispose(tickSubscription);
        // Cleared so that a buffered message arriving after a reconnect starts a fresh flush timer
        // in onMessage.
        tickSubscription = null;
        debugSignallingListener = null;
        // Clearing the send times resets the broadcast window, so the next broadcast after a
        // reconnect starts from a count of zero.
        if (broadcastSendTimes != null) {
            broadcastSendTimes.clear();
        }
    }

    /**
     * The first call builds the stream for blocked_user and caches it in the field. Later calls
     * return the same object, so all subscribers share one emitter built over this server.
     */
    @Override
    public Observable<LPResRoomBlockedUserModel> getObservableOfBlockedUser() {
        if (blockedUserObservable == null) {
            blockedUserObservable = LPObservable.create(new LPWSResponseEmitter<>(this,
                    LPResRoomBlockedUserModel.class, BLOCKED_USER));
        }
        return blockedUserObservable;
    }

    /**
     * Carries the answer to requestBlockUserList. The first call builds and caches it, like the
     * other getters.
     */
    @Override
    public Observable<LPResRoomBlockedUserListMOdel> getObservableOfBlockedUserList() {
        if (blockedUserListObservable == null) {
            blockedUserListObservable = LPObservable.create(new LPWSResponseEmitter<>(this,
                    LPResRoomBlockedUserListMOdel.class, BLOCKED_USER_LIST_RES));
        }
        return blockedUserListObservable;
    }

    /**
     * Carries the server's reply to requestBlockedUserFree as raw JSON in LPJsonModel.data, with
     * no typed parsing.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfBlockedUserFree() {
        if (blockedUserFreeObservable == null) {
            blockedUserFreeObservable = LPObservable.create(new LPWSResponseEmitter<>(this,
                    LPJsonModel.class, BLOCKED_USER_FREE_TRIGGER_RES));
        }
        return blockedUserFreeObservable;
    }

    /**
     * Carries the reply to requestBlockUserFreeAll, parsed into the generic room model.
     */
    @Override
    public Observable<LPResRoomModel> getObservableOfBlockedUserFreeAll() {
        if (blockedUserFreeAllObservable == null) {
            blockedUserFreeAllObservable = LPObservable.create(new LPWSResponseEmitter<>(this,
                    LPResRoomModel.class, BLOCKED_USER_FREE_ALL_TRIGGER_RES));
        }
        return blockedUserFreeAllObservable;
    }

    /**
     * page_change is in bufferedMessageTypes, so when buffering applies these models arrive only
     * after the buffer time, unless the current user sent them. Its raw text also reaches
     * jsCommandSubject.
     */
    @Override
    public Flowable<LPResRoomPageChangeModel> getObservableOfPageChange() {
        if (pageChangeObservable == null) {
            pageChangeObservable = LPFlowable.create(
                    new LPWSResponseEmitterFlowable<>(this,
                            LPResRoomPageChangeModel.class, PAGE_CHANGE));
        }
        return pageChangeObservable;
    }

    /**
     * page_add is buffered like page_change, and it is forwarded to jsCommandSubject because its
     * type starts with page.
     */
    @Override
    public Flowable<LPRoomDocPageModel> getObservableOfPageAdd() {
        if (pageAddObservable == null) {
            pageAddObservable = LPFlowable.create(
                    new LPWSResponseEmitterFlowable<>(this,
                            LPRoomDocPageModel.class, PAGE_ADD));
        }
        return pageAddObservable;
    }

    /**
     * page_del is buffered and forwarded to jsCommandSubject in the same way as page_add.
     */
    @Override
    public Flowable<LPRoomDocPageModel> getObservableOfPageDel() {
        if (pageDelObservable == null) {
            pageDelObservable = LPFlowable.create(
                    new LPWSResponseEmitterFlowable<>(this,
                            LPRoomDocPageModel.class, PAGE_DEL));
        }
        return pageDelObservable;
    }

    /**
     * The shape streams pass an extra true flag to the emitter, and shape_laser does not.
     * shape_add is one of the buffered types.
     */
    @Override
    public Flowable<LPResRoomShapeSingleModel> getObservableOfShapeAdd() {
        if (shapeAddObservable == null) {
            shapeAddObservable = LPFlowable.create(
                    new LPWSResponseEmitterFlowable<>(this,
                            LPResRoomShapeSingleModel.class, SHAPE_ADD, true));
        }
        return shapeAddObservable;
    }

    /**
     * Delivers incremental appends to a shape as single-shape models. It is a buffered type with
     * the same extra emitter flag as shape_add.
     */
    @Override
    public Flowable<LPResRoomShapeSingleModel> getObservableOfShapeAppend() {
        if (shapeAppendObservable == null) {
            shapeAppendObservable = LPFlowable.create(
                    new LPWSResponseEmitterFlowable<>(this,
                            LPResRoomShapeSingleModel.class, SHAPE_APPEND, true));
        }
        return shapeAppendObservable;
    }

    /**
     * Buffered type. Its model has its own delete shape rather than the single-shape model.
     */
    @Override
    public Flowable<LPResRoomShapeDelModel> getObservableOfShapeDel() {
        if (shapeDelObservable == null) {
            shapeDelObservable = LPFlowable.create(
                    new LPWSResponseEmitterFlowable<>(this,
                            LPResRoomShapeDelModel.class, SHAPE_DEL, true));
        }
        return shapeDelObservable;
    }

    /**
     * shape_update carries several shapes in one message, hence the multiple-shape model. It is a
     * buffered type.
     */
    @Override
    public Flowable<LPResRoomShapeMultipleModel> getObservableOfShapeUpdate() {
        if (shapeUpdateObservable == null) {
            shapeUpdateObservable = LPFlowable.create(
                    new LPWSResponseEmitterFlowable<>(this,
                            LPResRoomShapeMultipleModel.class, SHAPE_UPDATE, true));
        }
        return shapeUpdateObservable;
    }

    /**
     * Observable rather than Flowable: this is the full-page reply to requestShapeAll, not a
     * high-rate event stream. shape_all_res is not a buffered type.
     */
    @Override
    public Observable<LPResRoomShapeMultipleModel> getObservableOfShapeAll() {
        if (shapeAllObservable == null) {
            shapeAllObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPResRoomShapeMultipleModel.class, SHAPE_ALL_RES, true));
        }
        return shapeAllObservable;
    }

    /**
     * The only shape stream built without the extra true flag. shape_laser is still a buffered
     * type.
     */
    @Override
    public Flowable<LPResRoomShapeSingleModel> getObservableOfShapeLaser() {
        if (shapeLaserObservable == null) {
            shapeLaserObservable = LPFlowable.create(
                    new LPWSResponseEmitterFlowable<>(this,
                            LPResRoomShapeSingleModel.class, SHAPE_LASER));
        }
        return shapeLaserObservable;
    }

    /**
     * doc_add is buffered, and its raw text also reaches jsCommandSubject because the type starts
     * with doc.
     */
    @Override
    public Flowable<LPResRoomDocAddModel> getObservableOfDocAdd() {
        if (docAddObservable == null) {
            docAddObservable = LPFlowable.create(
                    new LPWSResponseEmitterFlowable<>(this,
                            LPResRoomDocAddModel.class, DOC_ADD));
        }
        return docAddObservable;
    }

    /**
     * doc_del is buffered and forwarded to jsCommandSubject like doc_add.
     */
    @Override
    public Flowable<LPResRoomDocDelModel> getObservableOfDocDel() {
        if (docDelObservable == null) {
            docDelObservable = LPFlowable.create(
                    new LPWSResponseEmitterFlowable<>(this,
                            LPResRoomDocDelModel.class, DOC_DEL));
        }
        return docDelObservable;
    }

    /**
     * doc_update is not in bufferedMessageTypes, so it is always dispatched at once, even while
     * other doc events are being delayed.
     */
    @Override
    public Flowable<LPResRoomDocUpdateModel> getObservableOfDocUpdate() {
        if (docUpdateObservable == null) {
            docUpdateObservable = LPFlowable.create(
                    new LPWSResponseEmitterFlowable<>(this,
                            LPResRoomDocUpdateModel.class, DOC_UPDATE));
        }
        return docUpdateObservable;
    }

    /**
     * Carries the reply to requestDocAll. It is not buffered, but its type starts with doc, so the
     * raw text also reaches jsCommandSubject.
     */
    @Override
    public Observable<LPResRoomDocAllModel> getObservableOfDocAll() {
        if (docAllObservable == null) {
            docAllObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPResRoomDocAllModel.class, DOC_ALL_RES));
        }
        return docAllObservable;
    }

    /**
     * Carries the reply to requestDocLibraryList. This getter is not part of the RoomServer
     * interface.
     */
    public Observable<LPResRoomDocLibraryListModel> getObservableOfDocLibraryList() {
        if (docLibraryListObservable == null) {
            docLibraryListObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPResRoomDocLibraryListModel.class, DOC_LIBRARY_LIST_RES));
        }
        return docLibraryListObservable;
    }

    /**
     * media_publish is a buffered type, so a publish by another user can reach subscribers up to
     * the buffer time late. The current user's own publish is not delayed.
     */
    @Override
    public Flowable<LPMediaModel> getObservableOfMedia() {
        if (mediaPublishObservable == null) {
            mediaPublishObservable = LPFlowable.create(
                    new LPWSResponseEmitterFlowable<>(this,
                            LPMediaModel.class, MEDIA_PUBLISH));
        }

        return mediaPublishObservable;
    }

    /**
     * Deny replies are not buffered, so they can arrive before a delayed publish event for the
     * same media.
     */
    @Override
    public Observable<LPMediaModel> getObservableOfMediaPublishDeny() {
        if (mediaPublishDenyObservable == null) {
            mediaPublishDenyObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPMediaModel.class, MEDIA_PUBLISH_DENY));
        }
        return mediaPublishDenyObservable;
    }

    /**
     * media_republish is buffered like media_publish.
     */
    @Override
    public Flowable<LPMediaModel> getObservableOfMediaRepublish() {
        if (mediaRepublishObservable == null) {
            mediaRepublishObservable = LPFlowable.create(
                    new LPWSResponseEmitterFlowable<>(this,
                            LPMediaModel.class, MEDIA_REPUBLISH));
        }
        return mediaRepublishObservable;
    }

    /**
     * Not a buffered type: republish denials are delivered as soon as they arrive.
     */
    @Override
    public Observable<LPMediaModel> getObservableOfMediaRepublishDeny() {
        if (mediaRepublishDenyObservable == null) {
            mediaRepublishDenyObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPMediaModel.class, MEDIA_REPUBLISH_DENY));
        }
        return mediaRepublishDenyObservable;
    }

    /**
     * media_publish_ext is buffered, and it is emitted as the same media model as plain publish.
     */
    @Override
    public Flowable<LPMediaModel> getObservableOfMediaExt() {
        if (mediaPublishExtObservable == null) {
            mediaPublishExtObservable = LPFlowable.create(
                    new LPWSResponseEmitterFlowable<>(this,
                            LPMediaModel.class, MEDIA_PUBLISH_EXT));
        }
        return mediaPublishExtObservable;
    }

    /**
     * The ext denial is delivered at once, because only the ext publish and republish events are
     * buffered.
     */
    @Override
    public Observable<LPMediaModel> getObservableOfMediaPublishExtDeny() {
        if (mediaPublishExtDenyObservable == null) {
            mediaPublishExtDenyObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPMediaModel.class, MEDIA_PUBLISH_EXT_DENY));
        }
        return mediaPublishExtDenyObservable;
    }

    /**
     * media_republish_ext is a buffered type.
     */
    @Override
    public Flowable<LPMediaModel> getObservableOfMediaRepublishExt() {
        if (mediaRepublishExtObservable == null) {
            mediaRepublishExtObservable = LPFlowable.create(
                    new LPWSResponseEmitterFlowable<>(this,
                            LPMediaModel.class, MEDIA_REPUBLISH_EXT));
        }
        return mediaRepublishExtObservable;
    }

    /**
     * media_publish_mix is not buffered. Its model is the same media model as the other publish
     * streams.
     */
    @Override
    public Observable<LPMediaModel> getObservableOfMediaPublishMix() {
        if (mediaPublishMixObservable == null) {
            mediaPublishMixObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPMediaModel.class, MEDIA_PUBLISH_MIX));
        }
        return mediaPublishMixObservable;
    }

    /**
     * Not buffered.
     */
    @Override
    public Observable<LPMediaModel> getObservableOfMediaRepublishExtDeny() {
        if (mediaRepublishExtDenyObservable == null) {
            mediaRepublishExtDenyObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPMediaModel.class, MEDIA_REPUBLISH_EXT_DENY));
        }
        return mediaRepublishExtDenyObservable;
    }

    /**
     * Carries the reply to requestMediaPublishReq.
     */
    @Override
    public Observable<LPResRoomMediaPublishResModel> getObservableOfMediaPublishRes() {
        if (mediaPublishResObservable == null) {
            mediaPublishResObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPResRoomMediaPublishResModel.class, MEDIA_PUBLISH_RES));
        }
        return mediaPublishResObservable;
    }

    /**
     * Carries the reply to requestMediaSubscribe, which is sent as media_subscribe_req.
     */
    @Override
    public Observable<LPResRoomMediaSubscribeResModel> getObservableOfMediaSubscribe() {
        if (mediaSubscribeObservable == null) {
            mediaSubscribeObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPResRoomMediaSubscribeResModel.class, MEDIA_SUBSCRIBE_RES));
        }
        return mediaSubscribeObservable;
    }

    /**
     * Incoming remote control commands. Outgoing control goes through
     * requestMediaRemoteControlTrigger or sendRemoteControl instead.
     */
    @Override
    public Observable<LPResRoomMediaControlModel> getObservableOfMediaRemoteControl() {
        if (mediaRemoteControlObservable == null) {
            mediaRemoteControlObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPResRoomMediaControlModel.class, MEDIA_REMOTE_CONTROL));
        }
        return mediaRemoteControlObservable;
    }

    /**
     * Denials of a remote control trigger, parsed into the same control model.
     */
    @Override
    public Observable<LPResRoomMediaControlModel> getObservableOfMediaRemoteControlDeny() {
        if (mediaRemoteControlDenyObservable == null) {
            mediaRemoteControlDenyObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPResRoomMediaControlModel.class, MEDIA_REMOTE_CONTROL_DENY));
        }
        return mediaRemoteControlDenyObservable;
    }

    /**
     * Result of a random select, parsed into a value model.
     */
    @Override
    public Observable<LPRandomSelectValueModel> getObservableOfRandomSelect() {
        if (randomSelectObservable == null) {
            randomSelectObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPRandomSelectValueModel.class, RANDOM_SELECT_RES));
        }
        return randomSelectObservable;
    }

    /**
     * In mock live or push live no stream is built. Observable.empty() completes at once, so
     * subscribers get onComplete and no items, and the field stays null for a later mode.
     */
    @Override
    public Observable<LPResRoomStuSpeakApplyModel> getObservableOfStuSpeakApply() {
        if (!sdkContext.isMockLive() && !sdkContext.isPushLive()) {
            if (stuSpeakApplyObservable == null) {
                stuSpeakApplyObservable = LPObservable.create(
                        new LPWSResponseEmitter<>(this,
                                LPResRoomStuSpeakApplyModel.class, SPEAK_APPLY_REQ));
            }
            return stuSpeakApplyObservable;
        } else {
            return Observable.empty();
        }
    }

    /**
     * Builds and caches a stream for speak_apply_deny regardless of the live mode, unlike the
     * apply stream above.
     */
    @Override
    @Deprecated
    public Observable<LPResRoomStuSpeakApplyModel> getObservableOfStuSpeakApplyDeny() {
        if (stuSpeakApplyDenyObservable == null) {
            stuSpeakApplyDenyObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPResRoomStuSpeakApplyModel.class, SPEAK_APPLY_DENY));
        }
        return stuSpeakApplyDenyObservable;
    }

    /**
     * speak_invite_req is also what sendSpeakInviteReq sends, so this delivers invites coming from
     * the other side.
     */
    @Override
    public Observable<LPSpeakInviteModel> getObservableOfSpeakInvite() {
        if (speakInviteObservable == null) {
            speakInviteObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPSpeakInviteModel.class, SPEAK_INVITE_REQ));
        }
        return speakInviteObservable;
    }

    /**
     * Confirmations of an invite. sendSpeakInviteRes sends the same type in the other direction.
     */
    @Override
    public Observable<LPSpeakInviteConfirmModel> getObservableOfSpeakInviteRes() {
        if (speakInviteResObservable == null) {
            speakInviteResObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPSpeakInviteConfirmModel.class, SPEAK_INVITE_RES));
        }
        return speakInviteResObservable;
    }

    /**
     * Carries the reply to requestQuestionSend.
     */
    @Override
    public Observable<LPQuestionSendModel> getObservableOfQuestionSendRes() {
        if (questionSendObservable == null) {
            questionSendObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPQuestionSendModel.class, QUESTION_SEND_RES));
        }
        return questionSendObservable;
    }

    /**
     * speak_apply_res is also sent by responseStuSpeakApply. This stream delivers incoming ones as
     * media control models.
     */
    @Override
    public Observable<LPResRoomMediaControlModel> getObservableOfSpeakApplyRes() {
        if (speakApplyResObservable == null) {
            speakApplyResObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPResRoomMediaControlModel.class, SPEAK_APPLY_RES));
        }
        return speakApplyResObservable;
    }

    /**
     * Final result of a speak application, parsed into the same control model as speak_apply_res.
     */
    @Override
    public Observable<LPResRoomMediaControlModel> getObservableOfSpeakApplyResResult() {
        if (speakApplyResResultObservable == null) {
            speakApplyResResultObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPResRoomMediaControlModel.class, SPEAK_APPLY_RES_RESULT));
        }
        return speakApplyResResultObservable;
    }

    /**
     * Carries the reply to requestQuestionPullReq.
     */
    @Override
    public Observable<LPQuestionPullResModel> getObservableOfQuestionPullRes() {
        if (questionPullResObservable == null) {
            questionPullResObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPQuestionPullResModel.class, QUESTION_PULL_RES));
        }
        return questionPullResObservable;
    }

    /**
     * Published questions, which are announced after requestQuestionPub.
     */
    @Override
    public Observable<LPQuestionPubModel> getObservableOfQuestionPub() {
        if (questionPubObservable == null) {
            questionPubObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPQuestionPubModel.class, QUESTION_PUB));
        }
        return questionPubObservable;
    }

    /**
     * Result of switching the question forbid state.
     */
    @Override
    public Observable<LPQuestionForbidResModel> getObservableOfQuestionForbidRes() {
        if (questionForbidResObservable == null) {
            questionForbidResObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPQuestionForbidResModel.class, QUESTION_SWITCH_FORBID_RES));
        }
        return questionForbidResObservable;
    }

    /**
     * answer_start is buffered directly, and a broadcast_receive with key answer_start is buffered
     * too.
     */
    @Override
    public Observable<LPAnswerModel> getObservableOfAnswerStart() {
        if (answerStartObservable == null) {
            answerStartObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPAnswerModel.class, ANSWER_START));
        }
        return answerStartObservable;
    }

    /**
     * answer_end is buffered, and so is a broadcast_receive keyed answer_end.
     */
    @Override
    public Observable<LPAnswerEndModel> getObservableOfAnswerEnd() {
        if (answerEndObservable == null) {
            answerEndObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPAnswerEndModel.class, ANSWER_END));
        }
        return answerEndObservable;
    }

    /**
     * answer_update is a buffered type and is parsed into the same model as answer_start.
     */
    @Override
    public Observable<LPAnswerModel> getObservableOfAnswerUpdate() {
        if (answerUpdateObservable == null) {
            answerUpdateObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPAnswerModel.class, ANSWER_UPDATE));
        }
        return answerUpdateObservable;
    }

    /**
     * answer_pull_res is buffered even though it is a reply to requestAnswerPullReq. It is
     * delivered as raw JSON.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfAnswerPullRes() {
        if (answerPullResObservable == null) {
            answerPullResObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPJsonModel.class, ANSWER_PULL_RES));
        }
        return answerPullResObservable;
    }

    /**
     * Carries the reply to requestAnswerRankList.
     */
    @Override
    public Observable<LPAnswerRankModel> getObservableOfAnswerRankRes() {
        if (answerRankObservable == null) {
            answerRankObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPAnswerRankModel.class, ANSWER_RANK_LIST_RES));
        }
        return answerRankObservable;
    }

    /**
     * Carries the reply to requestUserActive. Its raw text also reaches jsCommandSubject because
     * the type starts with user.
     */
    @Override
    public Observable<LPResRoomActiveUserListModel> getObservableOfUserActive() {
        if (activeUserObservable == null) {
            activeUserObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPResRoomActiveUserListModel.class, USER_ACTIVE_RES));

        }
        return activeUserObservable;
    }

    /**
     * user_count_change is excluded from the receive log and from the debug listener, but it still
     * reaches jsCommandSubject.
     */
    @Override
    public Observable<LPResRoomUserCountModel> getObservableOfUserCountChange() {
        if (userCountObservable == null) {
            userCountObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPResRoomUserCountModel.class, USER_COUNT_CHANGE));

        }
        return userCountObservable;
    }

    /**
     * Built with Flowable.create and BackpressureStrategy.BUFFER rather than LPFlowable, so a slow
     * subscriber makes user_in events queue without bound instead of being dropped.
     */
    @Override
    public Flowable<LPResRoomUserInModel> getObservableOfUserIn() {
        if (userInObservable == null) {
            userInObservable = Flowable.create(
                    new LPWSResponseEmitterFlowable<>(this,
                            LPResRoomUserInModel.class, USER_IN), BackpressureStrategy.BUFFER);
        }
        return userInObservable;
    }

    /**
     * Returns the subject fed since construction, rather than building a new stream. A new
     * subscriber first gets the latest add event.
     */
    @Override
    public Observable<LPResRoomUserInModel> getObservableOfActiveUserAdd() {
        return activeUserAddSubject;
    }

    /**
     * Denials of requestAddActiveUser, delivered as user-in models.
     */
    @Override
    public Observable<LPResRoomUserInModel> getObservableOfActiveUserAddDeny() {
        if (activeUserAddDenyObservable == null) {
            activeUserAddDenyObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPResRoomUserInModel.class, USER_ACTIVE_ADD_DENY));
        }
        return activeUserAddDenyObservable;
    }

    /**
     * Returns the subject fed since construction. disconnect does not complete this one.
     */
    @Override
    public Observable<LPResRoomUserInModel> getObservableOfActiveUserRemove() {
        return activeUserRemoveSubject;
    }

    /**
     * BUFFER strategy, so user_out events queue in memory for a slow subscriber, the same as
     * user_in.
     */
    @Override
    public Flowable<LPResRoomUserOutModel> getObservableOfUserOut() {
        if (userOutObservable == null) {
            userOutObservable = Flowable.create(
                    new LPWSResponseEmitterFlowable<>(this,
                            LPResRoomUserOutModel.class, USER_OUT), BackpressureStrategy.BUFFER);
        }
        return userOutObservable;
    }

    /**
     * Carries the reply to requestUserState.
     */
    @Override
    public Observable<LPResRoomUserStateModel> getObservableOfUserState() {
        if (userStateObservable == null) {
            userStateObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPResRoomUserStateModel.class, USER_STATE_RES));
        }
        return userStateObservable;
    }

    /**
     * Incoming user_update events, the counterpart of the requestUserUpdate overloads.
     */
    @Override
    public Observable<LPResRoomUserUpdateModel> getObservableOfUserUpdate() {
        if (userUpdateObservable == null) {
            userUpdateObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPResRoomUserUpdateModel.class, USER_UPDATE));
        }
        return userUpdateObservable;
    }

    /**
     * command_receive is parsed into the debug model. The outgoing counterpart is the command_send
     * built by the response* methods.
     */
    @Override
    public Observable<LPResRoomDebugModel> getObservableOfCommandReceive() {
        if (commandReceiveObservable == null) {
            commandReceiveObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPResRoomDebugModel.class, COMMAND_RECEIVE));
        }
        return commandReceiveObservable;
    }

    /**
     * Video resolution change events.
     */
    @Override
    public Observable<LPResRoomVideoResolutionChangeModel> getObservableOfVideoResolutionChange() {
        if (videoResolutionObservable == null) {
            videoResolutionObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomVideoResolutionChangeModel.class, VIDEO_RESOLUTION_CHANGE));
        }
        return videoResolutionObservable;
    }

    /**
     * Carries the reply to the requestNotice overloads.
     */
    @Override
    public Observable<LPResRoomNoticeModel> getObservableOfNotice() {
        if (noticeResObservable == null) {
            noticeResObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomNoticeModel.class, NOTICE_RES));
        }
        return noticeResObservable;
    }

    /**
     * Notice changes pushed by the server, parsed into the same model as notice_res.
     */
    @Override
    public Observable<LPResRoomNoticeModel> getObservableOfNoticeChange() {
        if (noticeChangeObservable == null) {
            noticeChangeObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomNoticeModel.class, NOTICE_CHANGE));
        }
        return noticeChangeObservable;
    }

    /**
     * Group award results, the counterpart of requestGroupAward.
     */
    @Override
    public Observable<LPGroupAwardModel> getObservableOfGroupAward() {
        if (groupAwardObservable == null) {
            groupAwardObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPGroupAwardModel.class, AWARD_GROUP_RES));
        }
        return groupAwardObservable;
    }

    /**
     * Carries the reply to requestPreviousSurvey.
     */
    @Override
    public Observable<LPResRoomPreviousSurveyModel> getObservableOfPreviousSurvey() {
        if (previousSurveyObservable == null) {
            previousSurveyObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomPreviousSurveyModel.class, SURVEY_PREV_RES));
        }
        return previousSurveyObservable;
    }

    /**
     * Incoming surveys.
     */
    @Override
    public Observable<LPResRoomSurveyReceiveModel> getObservableOfSurveyReceived() {
        if (surveyReceivedObservable == null) {
            surveyReceivedObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomSurveyReceiveModel.class, SURVEY_RECEIVE));
        }
        return surveyReceivedObservable;
    }

    /**
     * Survey answer counts, wrapped in the statistic model.
     */
    @Override
    public Observable<LPResRoomSurveyStatisticWrapModel> getObservableOfSurveyStatistic() {
        if (surveyStatisticObservable == null) {
            surveyStatisticObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomSurveyStatisticWrapModel.class, SURVEY_ANSWER_COUNT));
        }
        return surveyStatisticObservable;
    }

    @Override
    public Observable<Void> getObservableOfSurveyClose() {
        if (surveyCloseObservable == null) {
            surveyCloseObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, SURVEY_CLOSE_RECEIVE))
                    .map(model -> null);
        }
        return surveyCloseObservable;
    }

    /**
     * Single-user chat forbid events, parsed into the same model requestForbidChat serializes.
     */
    @Override
    public Observable<LPRoomForbidChatModel> getObservableOfForbidChat() {
        if (forbidChatObservable == null) {
            forbidChatObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPRoomForbidChatModel.class, MESSAGE_SEND_FORBID));
        }
        return forbidChatObservable;
    }

    /**
     * Reply to requestForbidChatAll, which is sent as message_send_forbid_all_req.
     */
    @Override
    public Observable<LPRoomForbidChatAllModel> getObservableOfForbidChatAll() {
        if (forbidChatAllObservable == null) {
            forbidChatAllObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPRoomForbidChatAllModel.class, MESSAGE_SEND_FORBID_ALL_RES));
        }
        return forbidChatAllObservable;
    }

    /**
     * Room-wide forbid events, parsed into the model requestForbidAll serializes.
     */
    @Override
    public Observable<LPRoomForbidAllModel> getObservableOfForbidAll() {
        if (forbidAllObservable == null) {
            forbidAllObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPRoomForbidAllModel.class, MESSAGE_SEND_FORBID_ALL));
        }
        return forbidAllObservable;
    }

    /**
     * Acceptance of a cloud record command, such as the one sent by
     * requestCloudRecordStartProcessing.
     */
    @Override
    public Observable<LPResRoomCloudRecordStartProcessingModel> getObservableOfCloudRecordStartProcessing() {
        if (cloudRecordStartObservable == null) {
            cloudRecordStartObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomCloudRecordStartProcessingModel.class, CLOUD_RECORD_COMMAND_ACCEPT));
        }
        return cloudRecordStartObservable;
    }

    /**
     * Raw JSON for each added H5 record.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfH5RecordAdd() {
        if (h5RecordAddObservable == null) {
            h5RecordAddObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, H5_RECORDS_ADD));
        }
        return h5RecordAddObservable;
    }

    /**
     * Carries the reply to requestH5RecordCache as raw JSON.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfH5RecordAll() {
        if (h5RecordAllObservable == null) {
            h5RecordAllObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, H5_RECORDS_ALL_RES));
        }
        return h5RecordAllObservable;
    }

    /**
     * quiz_solution is a buffered type, so when buffering applies solutions are delayed by the
     * buffer time.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfQuizSolution() {
        if (quizSolutionObservable == null) {
            quizSolutionObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, QUIZ_SOLUTION));
        }
        return quizSolutionObservable;
    }

    /**
     * quiz_start is buffered, and it is delivered as raw JSON.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfQuizStart() {
        if (quizStartObservable == null) {
            quizStartObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, QUIZ_START));
        }
        return quizStartObservable;
    }

    /**
     * quiz_end is buffered, and it is delivered as raw JSON.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfQuizEnd() {
        if (quizEndObservable == null) {
            quizEndObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, QUIZ_END));
        }
        return quizEndObservable;
    }

    /**
     * Carries the reply to sendQuizReq as raw JSON.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfQuizRes() {
        if (quizResObservable == null) {
            quizResObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, QUIZ_RES));
        }
        return quizResObservable;
    }

    /**
     * H5 snapshot updates as raw JSON.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfSnapUpdate() {
        if (snapUpdateObservable == null) {
            snapUpdateObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, H5_SNAPSHOT_UPDATE));
        }
        return snapUpdateObservable;
    }

    /**
     * Uses BUFFER strategy, so custom cast messages queue without bound for a slow subscriber.
     */
    @Override
    public Flowable<LPJsonModel> getObservableOfCustomCastReceive() {
        if (customCastReceiveObservable == null) {
            customCastReceiveObservable = Flowable.create(
                    new LPWSResponseEmitterFlowable<>(this,
                            LPJsonModel.class, CUSTOMCAST_RECEIVE), BackpressureStrategy.BUFFER);
        }
        return customCastReceiveObservable;
    }

    /**
     * Carries the reply to requestCustomCastCache. It is buffered in memory for slow subscribers.
     */
    @Override
    public Flowable<LPJsonModel> getObservableOfCustomCastCache() {
        if (customCastCacheFlowable == null) {
            customCastCacheFlowable = Flowable.create(new LPWSResponseEmitterFlowable<>(this,
                    LPJsonModel.class, CUSTOMCAST_CACHE_RES), BackpressureStrategy.BUFFER);
        }
        return customCastCacheFlowable;
    }

    /**
     * Carries the reply to requestBroadcastCache as raw JSON, with BUFFER strategy.
     */
    @Override
    public Flowable<LPJsonModel> getObservableOfBroadcastCache() {
        if (broadcastCacheObservable == null) {
            broadcastCacheObservable = Flowable.create((new LPWSResponseEmitterFlowable<>((this),
                    LPJsonModel.class, BROADCAST_CACHE_RES)), BackpressureStrategy.BUFFER);
        }
        return broadcastCacheObservable;
    }

    /**
     * broadcast_receive is buffered only when its key is answer_start or answer_end. Other keys
     * are dispatched at once.
     */
    @Override
    public Flowable<LPJsonModel> getObservableOfBroadcastReceive() {
        if (broadcastReceiveFlowable == null) {
            broadcastReceiveFlowable = Flowable.create((new LPWSResponseEmitterFlowable<>((this),
                    LPJsonModel.class, BROADCAST_RECEIVE)), BackpressureStrategy.BUFFER);
        }
        return broadcastReceiveFlowable;
    }

    /**
     * Study room mode changes as raw JSON, the counterpart of requestStudyRoomChange.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfStudyRoomSwitch() {
        if (studyRoomSwitchObservable == null) {
            studyRoomSwitchObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_CHANGE));
        }
        return studyRoomSwitchObservable;
    }

    /**
     * Carries the reply to requestStudyRoomStatus.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfStudyRoomStatus() {
        if (studyRoomStatusObservable == null) {
            studyRoomStatusObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_STATUS_RES));
        }
        return studyRoomStatusObservable;
    }

    /**
     * study_room_tutor_apply_req is also what requestTutorApply sends. This stream delivers
     * applications from other users.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfStudyRoomTutorApply() {
        if (studyRoomTutorApplyObservable == null) {
            studyRoomTutorApplyObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_TUTOR_APPLY_REQ));

        }
        return studyRoomTutorApplyObservable;
    }

    /**
     * Tutor apply results. requestTutorApplyResult sends the same type.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfStudyRoomTutorApplyResult() {
        if (studyRoomTutorApplyResultObservable == null) {
            studyRoomTutorApplyResultObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_TUTOR_APPLY_RES));

        }
        return studyRoomTutorApplyResultObservable;
    }

    /**
     * Carries the reply to requestTutorGroup.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfStudyRoomTutorGroup() {
        if (studyRoomTutorGroupObservable == null) {
            studyRoomTutorGroupObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_TUTOR_GROUP_RES));

        }
        return studyRoomTutorGroupObservable;
    }

    /**
     * Tutor session start events, which follow a requestTutorStart trigger.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfStudyRoomTutorStart() {
        if (studyRoomTutorStartObservable == null) {
            studyRoomTutorStartObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_TUTOR_START));
        }
        return studyRoomTutorStartObservable;
    }

    /**
     * Tutor session end events, which follow a requestTutorEnd trigger.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfStudyRoomTutorEnd() {
        if (studyRoomTutorEndObservable == null) {
            studyRoomTutorEndObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_TUTOR_END));
        }
        return studyRoomTutorEndObservable;
    }

    /**
     * Private study room close events, delivered as raw JSON.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfStudyRoomTutorClose() {
        if (studyRoomTutorCloseObservable == null) {
            studyRoomTutorCloseObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_PRIVATE_ROOM_CLOSE));
        }
        return studyRoomTutorCloseObservable;
    }

    /**
     * Hang-up state changes, which follow a requestHangUp trigger.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfStudyHangUp() {
        if (studyRoomHangUpObservable == null) {
            studyRoomHangUpObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_HANG_UP));
        }
        return studyRoomHangUpObservable;
    }

    /**
     * Carries the reply to requestStudyTimeRank.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfStudyTimeRank() {
        if (studyTimeRankObservable == null) {
            studyTimeRankObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_TIME_RANK_RES));
        }
        return studyTimeRankObservable;
    }

    /**
     * Carries the reply to requestStudyActiveUserStatus.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfStudyActiveUserStatus() {
        if (studyActiveUserStatusObservable == null) {
            studyActiveUserStatusObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_ACTIVE_USER_STATUS_RES));
        }
        return studyActiveUserStatusObservable;
    }

    /**
     * Mix screen change events, the result of the trigger overloads of requestMixScreenChange.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfMixScreenChange() {
        if (mixScreenChangeObservable == null) {
            mixScreenChangeObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, MIX_SCREEN_CHANGE));
        }
        return mixScreenChangeObservable;
    }

    /**
     * Carries the reply to the requestMixScreenChange overload that sends mix_main_screen_req.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfMixScreenChangeRes() {
        if (mixMainScreenResObservable == null) {
            mixMainScreenResObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, MIX_MAIN_SCREEN_RES));
        }
        return mixMainScreenResObservable;
    }

    /**
     * Carries the reply to requestMirrorModeList.
     */
    @Override
    public Observable<LPMirrorModeListModel> getObservableOfMirrorModeList() {
        if (mirrorModeListObservable == null) {
            mirrorModeListObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPMirrorModeListModel.class, MIRROR_MODE_LIST_RES));
        }
        return mirrorModeListObservable;
    }

    /**
     * Mirror mode switch events, parsed into the same model that requestMirrorModeSwitch
     * serializes.
     */
    @Override
    public Observable<LPMirrorModeModel> getObservableOfMirrorModeSwitch() {
        if (mirrorModeSwitchObservable == null) {
            mirrorModeSwitchObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPMirrorModeModel.class, MIRROR_MODE_SWITCH));
        }
        return mirrorModeSwitchObservable;
    }

    /**
     * Carries the reply to requestCommandLotteryStatus.
     */
    @Override
    public Observable<LPCommandLotteryModel> getObservableOfCommandLotteryStatus() {
        if (commandLotteryStatusObservable == null) {
            commandLotteryStatusObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPCommandLotteryModel.class, COMMAND_LOTTERY_STATUS_RES));
        }
        return commandLotteryStatusObservable;
    }

    /**
     * Results of a standard lottery when it ends.
     */
    @Override
    public Observable<LPLotteryResultModel> getObservableOfStandardLottery() {
        if (standardLotteryObservable == null) {
            standardLotteryObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPLotteryResultModel.class, STANDARD_LOTTERY_END));
        }
        return standardLotteryObservable;
    }

    /**
     * Start of a command lottery.
     */
    @Override
    public Observable<LPCommandLotteryModel> getObservableOfCommandLotteryStart() {
        if (commandLotteryStartObservable == null) {
            commandLotteryStartObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPCommandLotteryModel.class, COMMAND_LOTTERY_BEGIN));
        }
        return commandLotteryStartObservable;
    }

    /**
     * Despite the getter's name, this listens on command_lottery_abort and parses it into a
     * lottery result.
     */
    @Override
    public Observable<LPLotteryResultModel> getObservableOfCommandLottery() {
        if (commandLotteryAbortObservable == null) {
            commandLotteryAbortObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPLotteryResultModel.class, COMMAND_LOTTERY_ABORT));
        }
        return commandLotteryAbortObservable;
    }

    /**
     * Presenter changes, the counterpart of requestSwitchPresenter.
     */
    @Override
    public Observable<LPPresenterChangeModel> getObservableOfPresenterChange() {
        if (presenterChangeObservable == null) {
            presenterChangeObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPPresenterChangeModel.class, PRESENTER_CHANGE));
        }
        return presenterChangeObservable;
    }

    /**
     * Presenter clear events, parsed into the generic room model.
     */
    @Override
    public Observable<LPResRoomModel> getObservableOfPresenterClear() {
        if (presenterClearObservable == null) {
            presenterClearObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomModel.class, PRESENTER_CLEAR));
        }
        return presenterClearObservable;
    }

    /**
     * Student PPT permission switches, the counterpart of requestStudentPPTAuth.
     */
    @Override
    public Observable<LPResRoomStudentPPTAuthModel> getObservableOfStudentPPTAuth() {
        if (studentPPTAuthObservable == null) {
            studentPPTAuthObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomStudentPPTAuthModel.class,
                    STUDENT_AUTH_SWITCH));
        }
        return studentPPTAuthObservable;
    }

    /**
     * Student drawing permission switches, the counterpart of requestStudentDrawingAuth.
     */
    @Override
    public Observable<LPReRoomStudentAuthModel> getObservableOfStudentDrawingAuth() {
        if (studentDrawingAuthObservable == null) {
            studentDrawingAuthObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPReRoomStudentAuthModel.class,
                    STUDENT_PAINT_SWITCH));
        }
        return studentDrawingAuthObservable;
    }

    /**
     * Carries the reply to requestGroupInfoReq.
     */
    @Override
    public Observable<LPResRoomGroupInfoModel> getObservableOfGroupInfo() {
        if (groupInfoObservable == null) {
            groupInfoObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomGroupInfoModel.class, GROUP_INFO));
        }
        return groupInfoObservable;
    }

    /**
     * Carries the reply to requestGroupInfoAward.
     */
    @Override
    public Observable<LPGroupInfoAwardModel> getObservableOfGroupInfoAward() {
        if (groupInfoAwardObservable == null) {
            groupInfoAwardObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPGroupInfoAwardModel.class, AWARD_GROUP_INFO_RES));
        }
        return groupInfoAwardObservable;
    }

    /**
     * Group info updates, parsed into the same model as group_info.
     */
    @Override
    public Observable<LPResRoomGroupInfoModel> getObservableOfGroupInfoUpdate() {
        if (groupInfoUpdateObservable == null) {
            groupInfoUpdateObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomGroupInfoModel.class, GROUP_INFO_UPDATE));
        }
        return groupInfoUpdateObservable;
    }

    /**
     * Group membership updates.
     */
    @Override
    public Observable<LPResRoomGroupMemberModel> getObservableOfGroupMemberUpdate() {
        if (groupMemberUpdateObservable == null) {
            groupMemberUpdateObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomGroupMemberModel.class, GROUP_MEMBER_UPDATE));
        }
        return groupMemberUpdateObservable;
    }

    /**
     * PK start events.
     */
    @Override
    public Observable<LPPKStatusModel> getObservableOfPKStart() {
        if (pkStartObservable == null) {
            pkStartObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPPKStatusModel.class, PK_START));
        }
        return pkStartObservable;
    }

    /**
     * Carries the reply to requestPKStatus.
     */
    @Override
    public Observable<LPPKStatusModel> getObservableOfPKStatus() {
        if (pkStatusObservable == null) {
            pkStatusObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPPKStatusModel.class, PK_STATUS_RES));
        }
        return pkStatusObservable;
    }

    /**
     * Only the underlying stream is cached. map runs on every call, so each caller gets a new
     * derived stream over the shared source, emitting only the userList of each pk_vote model.
     */
    @Override
    public Observable<List<LPVoteUserModel>> getObservableOfPKVote() {
        if (pkVoteObservable == null) {
            pkVoteObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPPKStatusModel.class, PK_VOTE));
        }
        return pkVoteObservable.map(lpPKStatusModel -> lpPKStatusModel.userList);
    }

    /**
     * Roll call start events, listened for on roll_call, not on the roll_call_trigger that
     * startRollCall sends.
     */
    @Override
    public Observable<LPRoomRollCallModel> getObservableOfRollCall() {
        if (rollCallObservable == null) {
            rollCallObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPRoomRollCallModel.class, ROLL_CALL));
        }
        return rollCallObservable;
    }

    /**
     * Roll call results, such as those answering requestRollCallResult.
     */
    @Override
    public Observable<LPRoomRollCallResultModel> getObservableOfRollCallResult() {
        if (rollCallResultObservable == null) {
            rollCallResultObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPRoomRollCallResultModel.class, ROLL_CALL_RESULT));
        }
        return rollCallResultObservable;
    }

    /**
     * Homework add events, with the flowable emitter.
     */
    @Override
    public Flowable<LPResHomeworkAddModel> getObservableOfHomeworkAddRes() {
        if (homeworkAddFlowable == null) {
            homeworkAddFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPResHomeworkAddModel.class, HOMEWORK_ADD));
        }
        return homeworkAddFlowable;
    }

    /**
     * Homework delete events, with the flowable emitter.
     */
    @Override
    public Flowable<LPResHomeworkDelModel> getObservableOfHomeworkDel() {
        if (homeworkDelFlowable == null) {
            homeworkDelFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPResHomeworkDelModel.class, HOMEWORK_DEL));
        }
        return homeworkDelFlowable;
    }

    /**
     * Carries the reply to requestHomeworkAll.
     */
    @Override
    public Observable<LPResHomeworkAllModel> getObservableOfHomeworkAll() {
        if (homeworkAllObservable == null) {
            homeworkAllObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResHomeworkAllModel.class, HOMEWORK_ALL_RES));
        }
        return homeworkAllObservable;
    }

    /**
     * Homework sync notices as raw JSON.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfHomeworkSync() {
        if (homeworkSyncObservable == null) {
            homeworkSyncObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, HOMEWORK_SYNC_NOTICE));
        }
        return homeworkSyncObservable;
    }

    /**
     * The cached stream already includes the mapping, so every subscriber gets the parsed list of
     * the parent room quizzes in reply to requestQuizInfo.
     */
    @Override
    public Observable<List<LPQuizModel>> getObservableOfQuizInfo() {
        if (quizInfoObservable == null) {
            quizInfoObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, PARENT_ROOM_QUIZ_RES))
                    .map(this::parseQuizList);
        }
        return quizInfoObservable;
    }

    /**
     * Room reload commands from the server.
     */
    @Override
    public Observable<LPResRoomReloadModel> getObservableOfRoomReload() {
        if (roomReloadObservable == null) {
            roomReloadObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomReloadModel.class, ROOM_RELOAD));
        }
        return roomReloadObservable;
    }

    /**
     * The WebRTC type change shares the reload model with room_reload.
     */
    @Override
    public Observable<LPResRoomReloadModel> getObservableOfWebrtcTypeChange() {
        if (webrtcTypeChangeObservable == null) {
            webrtcTypeChangeObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomReloadModel.class, WEBRTC_TYPE_CHANGE));
        }
        return webrtcTypeChangeObservable;
    }

    /**
     * attention_detection_alert is a buffered type, so alerts from other users can arrive up to
     * the buffer time late.
     */
    @Override
    public Observable<LPAttentionAlertModel> getObservableOfAttentionAlert() {
        if (attentionAlertObservable == null) {
            attentionAlertObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPAttentionAlertModel.class, ATTENTION_DETECTION_ALERT));
        }
        return attentionAlertObservable;
    }

    /**
     * Attention detection start events as raw JSON.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfAttentionDetection() {
        if (attentionDetectionObservable == null) {
            attentionDetectionObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPJsonModel.class, ATTENTION_DETECTION_START));
        }
        return attentionDetectionObservable;
    }

    /**
     * Attention detection end events.
     */
    @Override
    public Observable<LPAttentionEndModel> getObservableOfAttentionEnd() {
        if (attentionEndObservable == null) {
            attentionEndObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPAttentionEndModel.class, ATTENTION_DETECTION_END));
        }
        return attentionEndObservable;
    }

    /**
     * Carries the reply to requestBdsRepaint.
     */
    @Override
    public Observable<LPResBdsRepaintModel> getObservableOfBdsRepaint() {
        if (bdsRepaintObservable == null) {
            bdsRepaintObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResBdsRepaintModel.class, BDS_REPAINT_RES));
        }
        return bdsRepaintObservable;
    }

    /**
     * Transfer-class begin replies to requestBroadcastStart.
     */
    @Override
    public Observable<LPBroadcastModel> getObservableOfBroadcastBegin() {
        if (broadcastBeginObservable == null) {
            broadcastBeginObservable = LPObservable.create(new LPWSResponseEmitter<>(this,
                    LPBroadcastModel.class, TRANSFER_CLASS_BEGIN_RES));
        }
        return broadcastBeginObservable;
    }

    /**
     * Transfer-class end replies to requestBroadcastEnd.
     */
    @Override
    public Observable<LPBroadcastModel> getObservableOfBroadcastEnd() {
        if (broadcastEndObservable == null) {
            broadcastEndObservable = LPObservable.create(new LPWSResponseEmitter<>(this,
                    LPBroadcastModel.class, TRANSFER_CLASS_END_RES));
        }
        return broadcastEndObservable;
    }

    /**
     * Transfer-class status replies to requestBroadcastStatus.
     */
    @Override
    public Observable<LPBroadcastModel> getObservableOfBroadcastStatus() {
        if (broadcastStatusObservable == null) {
            broadcastStatusObservable = LPObservable.create(new LPWSResponseEmitter<>(this,
                    LPBroadcastModel.class, TRANSFER_CLASS_STATUS_RES));
        }
        return broadcastStatusObservable;
    }

    /**
     * Carries the reply to requestCheckSupport, with the flowable emitter.
     */
    @Override
    public Flowable<LPResCheckSupportModel> getObservableOfSupportCheck() {
        if (checkSupportObservable == null) {
            checkSupportObservable = LPFlowable.create(
                    new LPWSResponseEmitterFlowable<>(this,
                            LPResCheckSupportModel.class, CHECK_SUPPORT_RES));
        }
        return checkSupportObservable;
    }

    /**
     * Carries the reply to requestUserMore. It also reaches jsCommandSubject.
     */
    @Override
    public Observable<LPResRoomUserMoreModel> getObservableOfUserMore() {
        if (userMoreObservable == null) {
            userMoreObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this,
                            LPResRoomUserMoreModel.class, USER_MORE_RES));

        }
        return userMoreObservable;
    }

    /**
     * Class start events, the counterpart of the requestClassStart overloads.
     */
    @Override
    public Observable<LPResRoomClassStartModel> getObservableOfClassStart() {
        if (classStartObservable == null) {
            classStartObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomClassStartModel.class, CLASS_START));
        }
        return classStartObservable;
    }

    /**
     * Class end events, the counterpart of the requestClassEnd overloads.
     */
    @Override
    public Observable<LPResRoomClassEndModel> getObservableOfClassEnd() {
        if (classEndObservable == null) {
            classEndObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomClassEndModel.class, CLASS_END));
        }
        return classEndObservable;
    }

    /**
     * Class switch events, the counterpart of requestSwitchClass.
     */
    @Override
    public Observable<LPResRoomClassSwitchModel> getObservableOfClassSwitch() {
        if (classSwitchObservable == null) {
            classSwitchObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomClassSwitchModel.class, CLASS_SWITCH));
        }
        return classSwitchObservable;
    }

    /**
     * Incoming gifts. This getter is not part of the RoomServer interface.
     */
    public Observable<LPResRoomGiftReceiveModel> getGiftReceiveObservable() {
        if (giftReceiveObservable == null) {
            giftReceiveObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomGiftReceiveModel.class, GIFT_RECEIVE));
        }
        return giftReceiveObservable;
    }

    /**
     * Carries the reply to requestMyGift.
     */
    public Observable<LPResRoomMyGiftModel> getMyGiftObservable() {
        if (myGiftObservable == null) {
            myGiftObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomMyGiftModel.class, MY_GIFT_RES));
        }
        return myGiftObservable;
    }

    /**
     * Carries the reply to requestForbidList, which is sent as get_forbid_list.
     */
    @Override
    public Observable<LPResRoomForbidListModel> getObservableOfForbidList() {
        if (forbidListObservable == null) {
            forbidListObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomForbidListModel.class, GET_FORBID_LIST_RES));
        }
        return forbidListObservable;
    }

    /**
     * Link type change events.
     */
    @Override
    public Observable<LPResRoomLinkTypeChangeModel> getObservableOfLinkTypeChange() {
        if (linkTypeChangeObservable == null) {
            linkTypeChangeObservable = LPObservable.create(
                    new LPWSResponseEmitter<>(this, LPResRoomLinkTypeChangeModel.class, LINK_TYPE_CHANGE));
        }
        return linkTypeChangeObservable;
    }

    /**
     * Hands out the subject itself, so callers could also push into it. It stays alive until
     * disconnect completes it.
     */
    @Override
    public PublishSubject<String> getObservableOfJSCommandNotifier() {
        return jsCommandSubject;
    }

    /**
     * Returns the replaying subject created in the constructor.
     */
    @Override
    public BehaviorSubject<LPResH5PlayModeChangeModel> getObservableOfPlayMode() {
        return playModeSubject;
    }

    /**
     * Login conflict events.
     */
    @Override
    public Observable<LPResRoomLoginConflictModel> getObservableOfLoginConfict() {
        if (loginConflictObservable == null) {
            loginConflictObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomLoginConflictModel.class, LOGIN_CONFLICT));
        }
        return loginConflictObservable;
    }

    /**
     * Carries the reply to requestLogin.
     */
    public Observable<LPResRoomLoginModel> getLoginObservable() {
        if (loginObservable == null) {
            loginObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomLoginModel.class, LOGIN_RES));
        }
        return loginObservable;
    }

    /**
     * Returns an empty string when the AV manager has no recorder. onMessage treats an empty
     * session as "not publishing" when it decides whether buffering applies.
     */
    public final String currentPublishSession() {
        if (sdkContext.getAVManager().getRecorder() != null) {
            return sdkContext.getAVManager().getRecorder().getPublishSession();
        }
        return "";
    }

    /**
     * Runs on the main thread through startHeartBeatTimer. The heartbeat is sent before the tick
     * time is published.
     */
    private void onHeartBeatTick(Long aLong) throws Exception {
        sendHeartBeat();
        if (heartBeatSubject != null) {
            heartBeatSubject.onNext(System.currentTimeMillis());
        }
    }

    /**
     * The reply arrives on getObservableOfDocLibraryList.
     */
    public void requestDocLibraryList() {
        JsonObject object = new JsonObject();
        object.addProperty("message_type", DOC_LIBRARY_LIST_REQ);
        sendRequest(object);
    }

    /**
     * Bare heartbeat frame. sendRequest still merges extraParams into it, and sendRawText keeps it
     * out of the send log.
     */
    public final void sendHeartBeat() {
        JsonObject object = new JsonObject();
        object.addProperty("message_type", HEART_BEAT);
        sendRequest(object);
    }

    /**
     * The reply arrives on getMyGiftObservable.
     */
    public void requestMyGift() {
        JsonObject object = new JsonObject();
        object.addProperty("message_type", MY_GIFT_REQ);
        sendRequest(object);
    }

    @Override
    public void endRollCall(int groupId) {
        JsonObject object = new JsonObject();
        object.addProperty("message_type", ROLL_CALL_FINISH);
        object.addProperty("group_id", groupId);
        sendRequest(object);
    }

    @Override
    public void requestBlockUserList() {
        JsonObject object = new JsonObject();
        object.addProperty("message_type", BLOCKED_USER_LIST_REQ);
        sendRequest(object);
    }

    @Override
    public void requestCheckSupport() {
        JsonObject object = new JsonObject();
        object.addProperty("message_type", CHECK_SUPPORT_REQ);
        sendRequest(object);
    }

    /**
     * An empty or null number sends nothing. Any other value goes out as user_number, and the
     * reply arrives on getObservableOfBlockedUserFree.
     */
    @Override
    public void requestBlockedUserFree(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        JsonObject object = new JsonObject();
        object.addProperty("message_type", BLOCKED_USER_FREE_TRIGGER);
        object.addProperty("user_number", number);
        sendRequest(object);
    }

    /**
     * Only the type is sent. The reply arrives on getObservableOfCommandLotteryStatus.
     */
    @Override
    public void requestCommandLotteryStatus() {
        JsonObject object = new JsonObject();
        object.addProperty("message_type", COMMAND_LOTTERY_STATUS_REQ);

        sendRequest(object);
    }

    /**
     * 请求清除云端录制的画笔
     */
    @Override
    public void requestCloudRecordShapeClean(String classId, String userId) {
        // Both ids are sent as given. addProperty with a null String stores a JSON null.
        JsonObject object = new JsonObject();
        object.addProperty("message_type", RECORD_SHAPE_CLEAN_REQ);
        object.addProperty("class_id", classId);
        object.addProperty("user_id", userId);
        sendRequest(object);
    }

    /**
     * 请求云端录制开始处理
     */
    @Override
    public void requestCloudRecordStartProcessing() {
        // Uses the cloud record command channel with the fixed command start_processing. The
        // acceptance arrives on getObservableOfCloudRecordStartProcessing.
        JsonObject object = new JsonObject();
        object.addProperty("message_type", CLOUD_RECORD_COMMAND_SEND);
        object.addProperty("command", "start_processing");
        sendRequest(object);
    }

    @Override
    public void requestCloudRecordChangeResolution(String classId, int width, int height) {
        // Width and height are nested in a value object. For example, 1280 and 720 give
        // "value":{"width":1280,"height":720} next to "command":"change_resolution".
        JsonObject object = new JsonObject();
        object.addProperty("message_type", CLOUD_RECORD_COMMAND_SEND);
        object.addProperty("command", "change_resolution");
        object.addProperty("user_id", classId);
        JsonObject valueJson = new JsonObject();
        valueJson.addProperty("width", width);
        valueJson.addProperty("height", height);
        object.add("value", valueJson);
        sendRequest(object);
    }

    @Override
    public void requestTutorApply(String from, String to) {
        JsonObject object = new JsonObject();
        object.addProperty("message_type", STUDY_ROOM_TUTOR_APPLY_REQ);
        object.addProperty("from", from);
        object.addProperty("to", to);
        sendRequest(object);
    }

    @Override
    public void requestTutorApplyResult(String from, String to, boolean isAccept) {
        // The boolean is sent as tutor_state: 1 when accepted and 0 when refused.
        JsonObject object = new JsonObject();
        object.addProperty("message_type", STUDY_ROOM_TUTOR_APPLY_RES);
        object.addProperty("from", from);
        object.addProperty("to", to);
        object.addProperty("tutor_state", isAccept ? 1 : 0);
        sendRequest(object);
    }

    @Override
    public void requestTutorEnd(String tutor_id) {
        JsonObject object = new JsonObject();
        object.addProperty("message_type", STUDY_ROOM_TUTOR_END_TRIGGER);
        object.addProperty("tutor_id", tutor_id);
        sendRequest(object);
    }

    @Override
    public void requestTutorGroup() {
        JsonObject object = new JsonObject();
        object.addProperty("message_type", STUDY_ROOM_TUTOR_GROUP_REQ);
        sendRequest(object);
    }

    @Override
    public void requestStudyTimeRank() {
        JsonObject object = new JsonObject();
        object.addProperty("message_type", STUDY_ROOM_TIME_RANK_REQ);
        sendRequest(object);
    }

    @Override
    public void requestStudyRoomStatus() {
        JsonObject object = new JsonObject();
        object.addProperty("message_type", STUDY_ROOM_STATUS_REQ);
        sendRequest(object);
    }

    @Override
    public void requestStudyActiveUserStatus() {
        JsonObject object = new JsonObject();
        object.addProperty("message_type", STUDY_ROOM_ACTIVE_USER_STATUS_REQ);
        sendRequest(object);
    }

    @Override
    public void requestHangUp(boolean is_hang_up, String user_number) {
        // is_hang_up is sent as 1 or 0, not as a JSON boolean.
        JsonObject object = new JsonObject();
        object.addProperty("message_type", STUDY_ROOM_HANG_UP_TRIGGER);
        object.addProperty("user_number", user_number);
        object.addProperty("is_hang_up", is_hang_up ? 1 : 0);
        sendRequest(object);
    }

    @Override
    public void requestTutorStart(String from, String to) {
        JsonObject object = new JsonObject();
        object.addProperty("message_type", STUDY_ROOM_TUTOR_START_TRIGGER);
        object.addProperty("from", from);
        object.addProperty("to", to);
        sendRequest(object);
    }

    @Override
    public void requestStudyRoomChange(LPConstants.StudyRoomMode mode) {
        // status takes the numeric value of the mode, not its name.
        JsonObject object = new JsonObject();
        object.addProperty("message_type", STUDY_ROOM_CHANGE_TRIGGER);
        object.addProperty("status", mode.getStudyRoomModeValue());
        sendRequest(object);
    }

    /**
     * Ticks every 150 ms on the default scheduler of Observable.interval, so buffered messages are
     * dispatched off the socket callback thread. Calling it again overwrites tickSubscription;
     * onMessage avoids that by checking for null first.
     */
    public final void startFlushTimer() {
        tickSubscription = Observable.interval(150L, TimeUnit.MILLISECONDS)
                .subscribe(this::flushBufferedMessages);
    }

    /**
     * Ticks every 10 seconds, the first one 10 seconds after it starts. A tick the main thread
     * cannot take in time is dropped rather than queued. The caller owns the returned Disposable.
     */
    public final Disposable startHeartBeatTimer() {
        return Flowable
                .interval(10L, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onHeartBeatTick);

    }

    /**
     * Precondition: every text frame is a JSON object with a string message_type, because the type
     * is read without any check.
     */
    @Override
    public void onMessage(IBJNetworkClient client, String text) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(text);
        String msgType = jsonObject.get("message_type").getAsString();

        // Heartbeats and user_count types are left out of the debug log.
        if (!msgType.equals(HEART_BEAT) && !msgType.startsWith("user_count")) {
            LPLogger.d("RoomServer onMessage:", msgType + "::" + text);
        }

        // Buffering applies only when mix mode is on, or when the link is TCP and a publish
        // session exists. Otherwise this branch first drains anything queued earlier and stops the
        // flush timer, so old messages are delivered before the new one and order is kept.
        if (!sdkContext.isMixModeOn() && (sdkContext.getLinkType() != LPConstants.LPLinkType.TCP || TextUtils.isEmpty(currentPublishSession()))) {
            LPRxUtils.dispose(tickSubscription);
            while (pendingMessages.peek() != null) {
                QueuedMessage queuedMessage = pendingMessages.poll();
                if (queuedMessage != null) {
                    dispatchMessage(queuedMessage.content, queuedMessage.json);
                }
            }
            // Cleared so that the next time buffering applies, the else branch starts the timer
            // again.
            tickSubscription = null;
            dispatchMessage(text, jsonObject);
        } else if (shouldBufferMessage(msgType, jsonObject)) {
            pendingMessages.offer(new QueuedMessage(text, jsonObject));
            if (tickSubscription == null) {
                startFlushTimer();
            }
        } else {
            dispatchMessage(text, jsonObject);
        }
    }

    /**
     * Never buffers a message whose signal_send_by.number equals the current user's number, so the
     * user's own actions are dispatched without delay. Precondition: the current user has a
     * number.
     */
    public final boolean shouldBufferMessage(String msgType, JsonObject jsonObject) {

        JsonObject signalSendBy = jsonObject.getAsJsonObject("signal_send_by");
        if (signalSendBy != null && signalSendBy.has("number")) {
            String number = signalSendBy.get("number").getAsString();
            String mySelfNumber = sdkContext.getCurrentUser().number;
            if (mySelfNumber.equals(number)) {
                return false;
            }
        }

        // For example, shape_add is buffered, broadcast_receive with key answer_end is buffered,
        // and broadcast_receive with key class_time is not.
        return bufferedMessageTypes.contains(msgType) ||
                (msgType.equals(BROADCAST_RECEIVE) &&
                        jsonObject.has("key") &&
                        answerMessageTypes.contains(jsonObject.get("key").getAsString()));
    }

    /**
     * Looks up the listener registered in the inherited responseListeners map under the message
     * type. Parses the JSON into that listener's class, calls it, then forwards the raw text and
     * notifies the debug listener.
     */
    public final void dispatchMessage(String text, JsonObject jsonObject) {
        String msg_type = jsonObject.get("message_type").getAsString();
        LPWSServer.ResponseListener listener = responseListeners.get(msg_type);
        // No registered listener means nothing consumes the message. It is dropped with a warning,
        // except for heartbeats, which would otherwise flood the log.
        if (listener == null) {
            if (!HEART_BEAT.equals(msg_type)) {
                LPLogger.w("已被取消订阅:" + LPJsonUtils.toString(jsonObject));
            }
            return;
        }
        // Which types count as important is decided by isImportantMessage. Those are kept for
        // crash reports and written to the verbose remote log before parsing.
        if (isImportantMessage(msg_type)) {
            AliYunLogHelper.getInstance().addMessageForCrash(text);
            AliYunLogHelper.getInstance().addVerboseLog(getWSServerName() + " onMessage: " + LPJsonUtils.toString(jsonObject));
        }
        // A listener with no model class ends dispatch here, so neither jsCommandSubject nor the
        // debug listener hears about the message.
        if (listener.clazz == null) {
            return;
        }
        Class clazz = listener.clazz;
        LPDataModel model;
        // LPJsonModel streams get the already parsed object itself in data, so they skip a second
        // parse through LPJsonUtils.
        if (LPJsonModel.class.equals(clazz)) {
            model = new LPJsonModel();
            ((LPJsonModel) model).data = jsonObject;
        } else {
            model = (LPDataModel) LPJsonUtils.parseJsonObject(jsonObject, clazz);
        }
        if (listener.listener != null) {
            listener.listener.onResponseModel(model);
        }
        // Forwarding happens after the typed listener, so a subscriber to the typed stream sees
        // the model before the raw text reaches jsCommandSubject.
        if (msg_type.startsWith("doc") || msg_type.startsWith("page") || msg_type.startsWith("user")) {
            jsCommandSubject.onNext(text);
        }
        if (debugSignallingListener != null) {
            if (USER_COUNT_CHANGE.equals(msg_type)) {
                return;
            }
            debugSignallingListener.onDebugSignalling(msg_type);
        }
    }

    /**
     * Releases queued messages whose age has reached the buffer time. For example, with a buffer
     * time of 1.5 s the threshold is 1500 ms: a message queued at 1000 stays at a tick at 2400
     * (age 1400) and is dispatched at a tick at 2550 (age 1550).
     */
    private void flushBufferedMessages(Long aLong) throws Exception {
        long currentTime = System.currentTimeMillis();

        // Only the head is tested. Entries are queued in arrival order, so the first one that is
        // too young ends the pass, and later ones wait for the next 150 ms tick. The timer keeps
        // ticking on an empty queue until it is disposed.
        while (pendingMessages.peek() != null) {

            QueuedMessage queuedMessage = pendingMessages.peek();
            if (queuedMessage != null && (currentTime - queuedMessage.timestamp >= (sdkContext.getBufferTime() * 1000.0F))) {
                queuedMessage = pendingMessages.poll();
                if (queuedMessage != null) {
                    dispatchMessage(queuedMessage.content, queuedMessage.json);
                }
            } else {
                break;
            }
        }
    }

    /**
     * Connected starts the heartbeat. Every other state, including reconnecting ones, stops it if
     * it is still running.
     */
    @Override
    public void onStateChanged(IBJNetworkClient client, BJNetworkClientState state) {
        LPLogger.d("LPRoomServer", "onStateChanged state=" + state);
        if (state == BJNetworkClientState.Connected) {
            connectedSubscription = startHeartBeatTimer();
        } else {
            if (connectedSubscription != null && !connectedSubscription.isDisposed()) {
                connectedSubscription.dispose();
            }
        }
    }

    /**
     * Binary frames are ignored; this server handles text frames only.
     */
    @Override
    public void onMessage(IBJNetworkClient client, ByteString message) {
    }

    @Override
    public void onClose(IBJNetworkClient client) {

    }

    @Override
    public String getWSServerName() {
        return WS_SERVER_NAME;
    }

    @Override
    public void requestAddActiveUser(IUserModel user) {
        // The user type is sent as the ordinal of its enum, so reordering that enum changes the
        // wire value. Unlike requestRemoveActiveUser, this also sends the user's group.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", USER_ACTIVE_ADD_TRIGGER);

        JsonObject userJson = new JsonObject();
        userJson.addProperty("id", user.getUserId());
        userJson.addProperty("number", user.getNumber());
        userJson.addProperty("type", user.getType().ordinal());
        userJson.addProperty("name", user.getName());
        userJson.addProperty("avatar", user.getAvatar());
        userJson.addProperty("end_type", user.getEndType().getType());
        userJson.addProperty("group", user.getGroup());
        jsonObject.add("user", userJson);
        sendRequest(jsonObject);
    }

    /**
     * is_revoke goes out as a JSON boolean and delay as a number.
     */
    @Override
    public void requestAnswerEnd(boolean isRevoke, long delayTime) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", ANSWER_END_TRIGGER);
        jsonObject.addProperty("is_revoke", isRevoke);
        jsonObject.addProperty("delay", delayTime);
        sendRequest(jsonObject);
    }

    /**
     * An empty or null id omits the id field, so the request is sent with the message type alone.
     */
    @Override
    public void requestAnswerPullReq(String answerId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", ANSWER_PULL_REQ);
        if (!TextUtils.isEmpty(answerId)) {
            jsonObject.addProperty("id", answerId);
        }
        sendRequest(jsonObject);
    }

    @Override
    public void requestAnswerRankList(int type, String number, int group) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", ANSWER_RANK_LIST_REQ);
        jsonObject.addProperty("top", type);
        jsonObject.addProperty("user_number", number);
        jsonObject.addProperty("group", group);
        sendRequest(jsonObject);
    }

    /**
     * Sets messageType on the caller's model before serializing it, so the model still carries
     * answer_start_trigger afterwards.
     */
    @Override
    public void requestAnswerStart(LPAnswerModel lpAnswerPublishBaseModel) {
        lpAnswerPublishBaseModel.messageType = ANSWER_START_TRIGGER;
        sendRequest(LPJsonUtils.toJsonObject(lpAnswerPublishBaseModel));
    }

    /**
     * Sets messageType on the caller's model, which keeps that value after the call.
     */
    @Override
    public void requestAttentionAlert(LPAttentionAlertModel lpAttentionAlertModel) {
        lpAttentionAlertModel.messageType = ATTENTION_DETECTION_ALERT_TRIGGER;
        sendRequest(LPJsonUtils.toJsonObject(lpAttentionAlertModel));
    }

    @Override
    public void requestAttentionDetection(long timeOut) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", ATTENTION_DETECTION_START_TRIGGER);
        jsonObject.addProperty("timeout", timeOut);
        sendRequest(jsonObject);
    }

    /**
     * attention_level is 0 when attentive and 1 when not. The user is serialized in full.
     */
    @Override
    public void requestAttentionReport(boolean isAttention, LPUserModel user) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", ATTENTION_DETECTION_REPORT);
        jsonObject.addProperty("attention_level", isAttention ? 0 : 1);
        jsonObject.add("user", LPJsonUtils.toJsonObject(user));
        sendRequest(jsonObject);
    }

    /**
     * Wraps the single recipient in a one-item list and uses the list form of requestAward.
     */
    @Override
    public void requestAward(String userId, String to, String awardType, HashMap<String, LPAwardUserInfo> recordAward) {
        List<String> students = new ArrayList<>();
        students.add(to);
        requestAward(userId, to, students, awardType, recordAward);
    }

    /**
     * Builds an interaction award broadcast with cache and all set, serializes it, then adjusts
     * the JSON. Precondition: sdkContext is a RoomContextImpl, because it is cast without a check.
     */
    @Override
    public void requestAward(String userId, String to, List<String> students, String awardType, HashMap<String, LPAwardUserInfo> recordAward) {
        LPInteractionAwardModel lpAwardModel = new LPInteractionAwardModel();
        lpAwardModel.messageType = BROADCAST_SEND;
        lpAwardModel.key = "interaction";
        lpAwardModel.userId = userId;//触发用户的id
        lpAwardModel.value.to = to;
        lpAwardModel.value.toStudents = students;
        lpAwardModel.value.type = "award";
        LPAwardAllRecord lpAwardAllRecord = new LPAwardAllRecord();
        lpAwardAllRecord.recordAward = recordAward;
        lpAwardModel.value.recordAwardAll = lpAwardAllRecord;
        lpAwardModel.value.record = lpAwardModel.value.getRecord();
        lpAwardModel.value.awardType = awardType;
        lpAwardModel.options.all = true;
        lpAwardModel.options.cache = true;
        JsonObject jsonObject = LPJsonUtils.toJsonObject(lpAwardModel);
        // When both the user id and the recipient are empty, from, value.to and value.type are
        // removed, so the broadcast carries only the award records and type.
        if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(to)) {
            jsonObject.remove("from");
            jsonObject.getAsJsonObject("value").remove("to");
            jsonObject.getAsJsonObject("value").remove("type");
        }
        // In a new group live or when a parent room is known, the award is routed to master.
        // parent_class_id is added only when the parent id is not -1, and it is sent as a string.
        if (((RoomContextImpl) sdkContext).isNewGroupLive() || ((RoomContextImpl) sdkContext).getParentRoomInfo() != null) {
            jsonObject.addProperty("route", "master");
            if (((RoomContextImpl) sdkContext).getParentRoomId() != -1L) {
                jsonObject.addProperty("parent_class_id", String.valueOf(((RoomContextImpl) sdkContext).getParentRoomId()));
            }
        }
        sendRequest(jsonObject);
    }

    @Override
    public void requestBdsRepaint(LPReqBdsRepaintModel lpReqBdsRepaintModel) {
        // The caller's model fields are kept, and only message_type is added.
        JsonObject jsonObject = LPJsonUtils.toJsonObject(lpReqBdsRepaintModel);
        jsonObject.addProperty("message_type", BDS_REPAINT_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public void requestBlockUserFreeAll() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", BLOCKED_USER_FREE_ALL_TRIGGER);
        sendRequest(jsonObject);
    }

    /**
     * The key selects which cached broadcast the server returns on getObservableOfBroadcastCache.
     */
    @Override
    public void requestBroadcastCache(String type) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", BROADCAST_CACHE_REQ);
        jsonObject.addProperty("key", type);
        sendRequest(jsonObject);
    }

    @Override
    public void requestBroadcastEnd(String broadcastId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("relation_class", broadcastId);
        jsonObject.addProperty("message_type", TRANSFER_CLASS_END_REQ);
        sendRequest(jsonObject);
    }

    /**
     * Every call counts toward the rate limit, checked before the frame is built. A limited call
     * is only logged, and the caller gets no error.
     */
    @Override
    public void requestBroadcastSend(String type, JsonElement content, boolean useCache, boolean sendAll) {
        if (!isBroadcastRateLimited()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("message_type", BROADCAST_SEND);
            jsonObject.addProperty("key", type);
            jsonObject.add("value", content);

            // The options text uses unquoted keys, so this relies on jsonParser accepting lenient
            // JSON, for example {cache: true, all: false}.
            jsonObject.add("options", LPJsonUtils.jsonParser.parse("{cache: " + useCache + ", all: " + sendAll + "}"));
            sendRequest(jsonObject);
        } else {
            LPLogger.d("broadcast", "forbid key " + type);
        }
    }

    /**
     * Prunes send times older than 60 s, records this call, then refuses when the count exceeds
     * the limit. With a limit of 2: sends at 0 s and 5 s pass (counts 1 and 2), and the call at 10
     * s is refused (count 3). A call at 61 s drops the 0 s entry but still counts 3, because the
     * refused 10 s call was recorded.
     */
    public final boolean isBroadcastRateLimited() {
        if (broadcastTriggerSpeed == 0) {
            return false;
        }
        if (broadcastSendTimes == null) {
            broadcastSendTimes = new ArrayList<>();
        }
        long currentTime = System.currentTimeMillis();
        for (Iterator<Long> iterator = broadcastSendTimes.iterator(); iterator.hasNext(); ) {
            long time = iterator.next();
            if (currentTime - time > BROADCAST_WINDOW_MILLIS) {
                iterator.remove();
            }
        }
        // The attempt is recorded before the check, so refused attempts also fill the window.
        broadcastSendTimes.add(System.currentTimeMillis());
        boolean limited = broadcastSendTimes.size() > broadcastTriggerSpeed;

        minuteMaxCount = Math.max(minuteMaxCount, broadcastSendTimes.size());
        LPLogger.d("braodcast", "_1minuteMaxCount " + minuteMaxCount);
        return limited;
    }

    /**
     * Precondition: partnerConfig is not null. Only the broadcast limit is read from it.
     */
    public void setPartnerConfig(LPEnterRoomNative.LPPartnerConfig partnerConfig) {
        this.broadcastTriggerSpeed = partnerConfig.broadcastTriggerSpeed;
    }

    @Override
    public void requestBroadcastStart(String broadcastId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("relation_class", broadcastId);
        jsonObject.addProperty("message_type", TRANSFER_CLASS_BEGIN_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public void requestBroadcastStatus() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", TRANSFER_CLASS_STATUS_REQ);
        sendRequest(jsonObject);
    }

    /**
     * The second field holds the JSON text of the first sticky message, or an empty string when
     * the list is null or empty. The full list is passed along as the third field.
     */
    @Override
    public void requestChatSticky(List<IMessageModel> sticky) {
        LPReqStickMessageModel lpReqStickMessageModel = new LPReqStickMessageModel(
                NOTICE_CHANGE_TRIGGER,
                sticky == null || sticky.size() == 0 ? "" : LPJsonUtils.toJsonObject(sticky.get(0)).toString(),
                sticky,
                true
        );
        JsonObject jsonObject = LPJsonUtils.toJsonObject(lpReqStickMessageModel);

        sendRequest(jsonObject);
    }

    @Override
    public void requestClassEnd() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", CLASS_END_TRIGGER);
        sendRequest(jsonObject);
    }

    /**
     * Reads the list array from the raw parent_room_quiz_res data with Gson, using a TypeToken so
     * each element becomes an LPQuizModel.
     */
    private List<LPQuizModel> parseQuizList(LPJsonModel model) throws Exception {
        List<LPQuizModel> list = LPJsonUtils.gson.fromJson(model.data.get("list"), new TypeToken<List<LPQuizModel>>() {
        }.getType());
        return list;
    }

    /**
     * The three camera fields are added only when both numbers differ from -1 and the config map
     * is not null. Otherwise only the trigger is sent.
     */
    @Override
    public void requestClassStart(int contentType, int definition, Map<String, Object> definitionConfig) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", CLASS_START_TRIGGER);
        if (contentType != -1 && definition != -1 && definitionConfig != null) {
            jsonObject.addProperty("camera_ratio", contentType);
            jsonObject.addProperty("camera_quality", definition);
            jsonObject.add("large_class_definition", LPJsonUtils.toJsonObject(definitionConfig));
        }
        sendRequest(jsonObject);
    }

    /**
     * A relay from a child room adds route master and otherwise builds the same frame as the
     * three-argument overload. A non-relay call delegates to that overload.
     */
    @Override
    public void requestClassStart(boolean isRelayFromChild, int contentType, int definition, Map<String, Object> definitionConfig) {
        if (isRelayFromChild) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("message_type", CLASS_START_TRIGGER);
            jsonObject.addProperty("route", "master");
            if (contentType != -1 && definition != -1 && definitionConfig != null) {
                jsonObject.addProperty("camera_ratio", contentType);
                jsonObject.addProperty("camera_quality", definition);
                jsonObject.add("large_class_definition", LPJsonUtils.toJsonObject(definitionConfig));
            }
            sendRequest(jsonObject);
        } else {
            requestClassStart(contentType, definition, definitionConfig);
        }
    }

    /**
     * direct_end is sent as 1 only when asked for, and it is omitted otherwise. Non-relay calls
     * send a bare class_end_trigger.
     */
    @Override
    public void requestClassEnd(boolean isRelayFromChild, boolean isDirectEnd) {
        if (isRelayFromChild) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("message_type", CLASS_END_TRIGGER);
            if (isDirectEnd) {
                jsonObject.addProperty("direct_end", 1);
            }
            jsonObject.addProperty("route", "master");
            sendRequest(jsonObject);
        } else {
            requestClassEnd();
        }
    }

    @Override
    public void requestCommandLottery(String number) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", COMMAND_LOTTERY_HIT_REQ);
        jsonObject.addProperty("number", number);
        sendRequest(jsonObject);
    }

    @Override
    public void requestCustomCastCache(String specialKey) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", CUSTOMCAST_CACHE_REQ);
        jsonObject.addProperty("key", specialKey);
        sendRequest(jsonObject);
    }

    /**
     * Same frame as requestBroadcastSend but with the custom cast type, and it is not rate
     * limited.
     */
    @Override
    public void requestCustomCastSend(String type, JsonElement content, boolean useCache, boolean sendAll) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", CUSTOMCAST_SEND);
        jsonObject.addProperty("key", type);
        jsonObject.add("value", content);
        jsonObject.add("options", LPJsonUtils.jsonParser.parse("{cache: " + useCache + ", all: " + sendAll + "}"));

        sendRequest(jsonObject);
    }

    /**
     * The document's id is stripped before sending, so the server assigns one.
     */
    @Override
    public void requestDocAdd(LPDocumentModel lpDocumentModel) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", DOC_ADD_TRIGGER);

        JsonObject docJson = LPJsonUtils.toJsonObject(lpDocumentModel);
        docJson.remove("id");
        jsonObject.add("doc", docJson);
        sendRequest(jsonObject);
    }

    /**
     * While broadcasting, the relation class id is added so that the documents of the broadcast
     * room are requested.
     */
    @Override
    public void requestDocAll() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", DOC_ALL_REQ);
        if (sdkContext.isBroadcasting()) {
            jsonObject.addProperty("relation_class", sdkContext.getBroadcastRoomId());
        }
        sendRequest(jsonObject);
    }

    @Override
    public void requestDocDel(String id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", DOC_DEL_TRIGGER);
        jsonObject.addProperty("doc_id", id);
        sendRequest(jsonObject);
    }

    /**
     * A scrollTop that doesn't parse as a float is logged to the error log with the whole request,
     * but the request is still sent.
     */
    @Override
    public void requestDocUpdate(LPResRoomDocUpdateModel lpResRoomDocUpdateModel) {
        JsonObject json = LPJsonUtils.toJsonObject(lpResRoomDocUpdateModel);
        json.addProperty("message_type", DOC_UPDATE_TRIGGER);
        try {
            Float.parseFloat(lpResRoomDocUpdateModel.docUpdateExtraModel.scrollTop);
        } catch (NumberFormatException e) {
            AliYunLogHelper.getInstance().addErrorLog("requestDocUpdate " + json);
        }
        sendRequest(json);
    }

    /**
     * The numbers become the model's group and duration. message_type is added after serializing.
     */
    @Override
    public void requestForbidAll(LPUserModel manager, int type, int days) {
        LPRoomForbidAllModel forbidAllModel = new LPRoomForbidAllModel();
        forbidAllModel.from = manager;
        forbidAllModel.group = type;
        forbidAllModel.duration = days;
        JsonObject jsonObject = LPJsonUtils.toJsonObject(forbidAllModel);
        jsonObject.addProperty("message_type", MESSAGE_SEND_FORBID_ALL_TRIGGER);
        sendRequest(jsonObject);
    }

    /**
     * The long argument becomes the forbid duration, and both users are serialized inside the
     * model.
     */
    @Override
    public void requestForbidChat(LPUserModel manager, LPUserModel student, long type) {
        LPRoomForbidChatModel forbidChatModel = new LPRoomForbidChatModel();
        forbidChatModel.duration = type;
        forbidChatModel.from = manager;
        forbidChatModel.to = student;
        JsonObject jsonObject = LPJsonUtils.toJsonObject(forbidChatModel);
        jsonObject.addProperty("message_type", MESSAGE_SEND_FORBID_TRIGGER);
        sendRequest(jsonObject);
    }

    @Override
    public void requestForbidChatAll(int types) {
        LPLogger.d("******LPRoomServer", "requestForbidChatAll : " + types);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("group", types);
        jsonObject.addProperty("message_type", MESSAGE_SEND_FORBID_ALL_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public void requestForbidList() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", GET_FORBID_LIST);
        sendRequest(jsonObject);
    }

    @Override
    public void requestGroupAward(int group, String groupName) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", AWARD_GROUP_REQ);
        jsonObject.addProperty("group", group);
        jsonObject.addProperty("group_name", groupName);
        sendRequest(jsonObject);
    }

    @Override
    public void requestGroupInfoAward() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", AWARD_GROUP_INFO_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public void requestGroupInfoReq() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", GROUP_INFO_REQ);
        sendRequest(jsonObject);
    }

    /**
     * Requests the H5 records of one document. While broadcasting, the broadcast room id is added
     * as relation_class.
     */
    @Override
    public void requestH5RecordCache(String docId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", H5_RECORDS_ALL_REQ);
        jsonObject.addProperty("doc_id", docId);
        if (sdkContext.isBroadcasting()) {
            jsonObject.addProperty("relation_class", sdkContext.getBroadcastRoomId());
        }
        sendRequest(jsonObject);
    }

    /**
     * The serialized homework is nested under homework.
     */
    @Override
    public void requestHomeworkAdd(LPHomeworkModel lpHomeworkModel) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", HOMEWORK_ADD_TRIGGER);
        JsonObject homeworkJson = LPJsonUtils.toJsonObject(lpHomeworkModel);
        jsonObject.add("homework", homeworkJson);
        sendRequest(jsonObject);
    }

    @Override
    public void requestHomeworkAll(LPReqHomeworkAllModel homeworkAllModel) {
        JsonObject homeworkJson = LPJsonUtils.toJsonObject(homeworkAllModel);
        homeworkJson.addProperty("message_type", HOMEWORK_ALL_REQ);
        sendRequest(homeworkJson);
    }

    /**
     * role is sent as the numeric type of the user type.
     */
    @Override
    public void requestHomeworkDel(String homework_id, LPConstants.LPUserType role) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", HOMEWORK_DEL_TRIGGER);
        jsonObject.addProperty("homework_id", homework_id);
        jsonObject.addProperty("role", role.getType());
        sendRequest(jsonObject);
    }

    /**
     * command_type is goback or logout. not_block is the inverse of isBlock: blocking sends 0 and
     * not blocking sends 1.
     */
    @Override
    public void requestKickOutUser(String number, boolean isGoBack, boolean isBlock) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", COMMAND_SEND);
        jsonObject.addProperty("to", number);
        JsonObject dataJson = new JsonObject();
        dataJson.addProperty("command_type", isGoBack ? "goback" : "logout");
        dataJson.addProperty("not_block", isBlock ? 0 : 1);
        jsonObject.add("data", dataJson);
        sendRequest(jsonObject);
    }

    /**
     * Sets messageType on the caller's model, which keeps media_publish_trigger after the call.
     */
    @Override
    public void requestMediaPublish(LPMediaModel mediaModel) {
        mediaModel.messageType = MEDIA_PUBLISH_TRIGGER;
        sendRequest(LPJsonUtils.toJsonObject(mediaModel));
    }

    @Override
    public void requestMediaPublishExt(LPMediaModel mediaModel) {
        mediaModel.messageType = MEDIA_PUBLISH_EXT_TRIGGER;
        sendRequest(LPJsonUtils.toJsonObject(mediaModel));

    }

    /**
     * An empty session is set to null, so the serialized request omits it rather than sending an
     * empty string. The caller's model keeps that null.
     */
    @Override
    public void requestMediaPublishReq(LPMediaPublishReqModel mediaPubModel) {
        mediaPubModel.messageType = MEDIA_PUBLISH_REQ;
        if (TextUtils.isEmpty(mediaPubModel.session)) {
            mediaPubModel.session = null;
        }
        sendRequest(LPJsonUtils.toJsonObject(mediaPubModel));
    }

    /**
     * In mock live or push live nothing is sent.
     */
    @Override
    public void requestMediaRemoteControlTrigger(LPResRoomMediaControlModel lpResRoomMediaControlModel) {
        if (sdkContext.isMockLive() || sdkContext.isPushLive()) {
            return;
        }
        JsonObject json = LPJsonUtils.toJsonObject(lpResRoomMediaControlModel);
        json.addProperty("message_type", MEDIA_REMOTE_CONTROL_TRIGGER);
        sendRequest(json);
    }

    @Override
    public void requestMediaRepublish(LPMediaModel mediaModel) {
        mediaModel.messageType = MEDIA_REPUBLISH_TRIGGER;
        sendRequest(LPJsonUtils.toJsonObject(mediaModel));

    }

    @Override
    public void requestMediaSubscribe(LPResRoomMediaSubscribeModel lpResRoomMediaSubscribeModel) {
        lpResRoomMediaSubscribeModel.messageType = MEDIA_SUBSCRIBE_REQ;
        sendRequest(LPJsonUtils.toJsonObject(lpResRoomMediaSubscribeModel));

    }

    /**
     * Always routed to master.
     */
    @Override
    public void requestMediaUnPublish(String classid, String userid, String publishSessionId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", MEDIA_UNPUBLISH);
        jsonObject.addProperty("class_id", classid);
        jsonObject.addProperty("user_id", userid);
        jsonObject.addProperty("session_id", publishSessionId);
        jsonObject.addProperty("route", "master");
        sendRequest(jsonObject);
    }

    /**
     * Both flags are sent as 1 or 0, to all users.
     */
    @Override
    public void requestMirrorModeAllSwitch(boolean isHorizonMirrorMode, boolean isVerticalMirrorMode) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("horizon_mirror_mode", isHorizonMirrorMode ? 1 : 0);
        jsonObject.addProperty("vertical_mirror_mode", isVerticalMirrorMode ? 1 : 0);
        jsonObject.addProperty("message_type", MIRROR_MODE_SWITCH_ALL_TRIGGER);
        sendRequest(jsonObject);
    }

    @Override
    public void requestMirrorModeList() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", MIRROR_MODE_LIST_REQ);
        sendRequest(jsonObject);
    }

    /**
     * Targets one user: isToAll is false, the given from and to numbers are set, and the flags are
     * sent as 1 or 0.
     */
    @Override
    public void requestMirrorModeSwitch(String from, String to, boolean isHorizonMirrorMode, boolean isVerticalMirrorMode) {
        LPMirrorModeModel lpMirrorModeModel = new LPMirrorModeModel();
        lpMirrorModeModel.isToAll = false;
        lpMirrorModeModel.userNumber = from;
        lpMirrorModeModel.to = to;
        lpMirrorModeModel.horizonMirrorMode = isHorizonMirrorMode ? 1 : 0;
        lpMirrorModeModel.verticalMirrorMode = isVerticalMirrorMode ? 1 : 0;
        JsonObject jsonObject = LPJsonUtils.toJsonObject(lpMirrorModeModel);
        jsonObject.addProperty("message_type", MIRROR_MODE_SWITCH_TRIGGER);
        sendRequest(jsonObject);
    }

    /**
     * mix_template is always an empty string, and the user is serialized in full.
     */
    @Override
    public void requestMixScreenChange(long classId, String mainScreenUid, String mainScreenMediaId, LPUserModel user) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", MIX_SCREEN_CHANGE_TRIGGER);
        jsonObject.addProperty("class_id", classId);
        jsonObject.addProperty("main_screen_uid", mainScreenUid);
        jsonObject.addProperty("main_screen_media_id", mainScreenMediaId);
        jsonObject.addProperty("mix_template", "");
        jsonObject.add("user", LPJsonUtils.toJsonObject(user));
        sendRequest(jsonObject);
    }

    /**
     * This overload sends mix_main_screen_req. The reply arrives on
     * getObservableOfMixScreenChangeRes.
     */
    @Override
    public void requestMixScreenChange(long classId, LPUserModel user) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", MIX_MAIN_SCREEN_REQ);
        jsonObject.addProperty("class_id", classId);
        jsonObject.add("user", LPJsonUtils.toJsonObject(user));
        sendRequest(jsonObject);
    }

    /**
     * Same as the first overload, plus hide_none_main_screen_user, which is the text "show" when
     * the flag is true and "hide" when it is false.
     */
    @Override
    public void requestMixScreenChange(long classId, String mainScreenUid, String mainScreenMediaId, LPUserModel user, boolean hideNoneMainScreenUser) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", MIX_SCREEN_CHANGE_TRIGGER);
        jsonObject.addProperty("class_id", classId);
        jsonObject.addProperty("main_screen_uid", mainScreenUid);
        jsonObject.addProperty("main_screen_media_id", mainScreenMediaId);
        jsonObject.addProperty("mix_template", "");
        jsonObject.addProperty("hide_none_main_screen_user", hideNoneMainScreenUser ? "show" : "hide");
        jsonObject.add("user", LPJsonUtils.toJsonObject(user));
        sendRequest(jsonObject);
    }

    @Override
    public void requestNotice() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", NOTICE_REQ);
        sendRequest(jsonObject);
    }

    /**
     * title is sent under content, and content under link.
     */
    @Override
    public void requestNoticeChange(String title, String content) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", NOTICE_CHANGE_TRIGGER);
        jsonObject.addProperty("content", title);
        jsonObject.addProperty("link", content);
        sendRequest(jsonObject);
    }

    @Override
    public void requestPKStatus(String groupId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", PK_STATUS_REQ);
        jsonObject.addProperty("user_number", groupId);
        sendRequest(jsonObject);
    }

    @Override
    public void requestPKVote(String from, String userNumber) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", PK_VOTE_TRIGGER);
        jsonObject.addProperty("user_number", from);
        jsonObject.addProperty("vote_user_number", userNumber);
        sendRequest(jsonObject);
    }

    /**
     * Page add always targets doc_id "0".
     */
    @Override
    public void requestPageAdd() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", PAGE_ADD_TRIGGER);
        jsonObject.addProperty("doc_id", "0");
        sendRequest(jsonObject);
    }

    /**
     * For doc id "0" the page number is also sent as page_id. For example, ("0", 3) sends page 3
     * and page_id 3, while ("abc", 3) sends only page 3.
     */
    @Override
    public void requestPageChange(String id, int pageNum) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", PAGE_CHANGE_TRIGGER);
        jsonObject.addProperty("doc_id", id);
        jsonObject.addProperty("page", pageNum);
        if ("0".equals(id)) {
            jsonObject.addProperty("page_id", pageNum);
        }
        sendRequest(jsonObject);
    }

    /**
     * Deletes a page of doc "0", addressed by page_id.
     */
    @Override
    public void requestPageDel(int pageId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", PAGE_DEL_TRIGGER);
        jsonObject.addProperty("doc_id", "0");
        jsonObject.addProperty("page_id", pageId);
        sendRequest(jsonObject);
    }

    @Override
    public void requestPreviousSurvey(String number) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", SURVEY_PREV_REQ);
        jsonObject.addProperty("number", number);
        sendRequest(jsonObject);
    }

    /**
     * Sets messageType on the caller's model before serializing.
     */
    @Override
    public void requestQuestionPub(LPQuestionPubTriggerModel lpQuestionPubTriggerModel) {
        lpQuestionPubTriggerModel.messageType = QUESTION_PUB_TRIGGER;
        sendRequest(LPJsonUtils.toJsonObject(lpQuestionPubTriggerModel));
    }

    /**
     * is_self is sent only when it is 0 or 1. Any other value, such as -1, leaves the field out.
     */
    @Override
    public void requestQuestionPullReq(LPQuestionPullReqModel questionPullReqModel) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", QUESTION_PULL_REQ);
        jsonObject.addProperty("page", questionPullReqModel.page);
        jsonObject.addProperty("count_per_page", questionPullReqModel.countPerPage);
        jsonObject.addProperty("status", questionPullReqModel.status);
        jsonObject.addProperty("number", questionPullReqModel.number);
        if (questionPullReqModel.isSelf == 0 || questionPullReqModel.isSelf == 1) {
            jsonObject.addProperty("is_self", questionPullReqModel.isSelf);
        }
        sendRequest(jsonObject);
    }

    /**
     * Builds from from the current user. The type is sent as an enum ordinal and there is no group
     * field. Precondition: a current user is set.
     */
    @Override
    public void requestQuestionSend(String content) {
        LPUserModel user = sdkContext.getCurrentUser();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", QUESTION_SEND_REQ);
        JsonObject userJson = new JsonObject();

        userJson.addProperty("id", user.getUserId());
        userJson.addProperty("number", user.getNumber());
        userJson.addProperty("type", user.getType().ordinal());
        userJson.addProperty("name", user.getName());
        userJson.addProperty("avatar", user.getAvatar());
        userJson.addProperty("end_type", user.getEndType().getType());

        jsonObject.add("from", userJson);
        jsonObject.addProperty("content", content);
        sendRequest(jsonObject);
    }

    /**
     * class_id is sent as a string and class_type as 1 or 0, routed to master.
     */
    @Override
    public void requestQuickSwitchClass(boolean isClassBegin, long classId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", CLASS_TYPE_CHANGE_TRIGGER);
        jsonObject.addProperty("class_id", String.valueOf(classId));
        jsonObject.addProperty("class_type", isClassBegin ? 1 : 0);
        jsonObject.addProperty("route", "master");
        sendRequest(jsonObject);
    }

    @Override
    public void requestQuizInfo() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", PARENT_ROOM_QUIZ_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public void requestQuizEnd(String quizId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", QUIZ_END_TRIGGER);
        jsonObject.addProperty("quiz_id", quizId);
        sendRequest(jsonObject);
    }

    /**
     * The solution map is converted to a JSON object.
     */
    @Override
    public void requestQuizSolution(String quizId, Map<String, Object> solution) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", QUIZ_SOLUTION_TRIGGER);
        jsonObject.addProperty("quiz_id", quizId);
        jsonObject.add("solution", LPJsonUtils.toJsonObject(solution));
        sendRequest(jsonObject);
    }

    /**
     * force_join is 1 when just_once is true, and 0 otherwise.
     */
    @Override
    public void requestQuizStart(String quizId, boolean just_once) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", QUIZ_START_TRIGGER); // quiz_start_trigger
        jsonObject.addProperty("quiz_id", quizId);
        jsonObject.addProperty("force_join", just_once ? 1 : 0);
        sendRequest(jsonObject);
    }

    /**
     * Sent as a cached broadcast to all users, with status 1 for start and 0 for stop.
     */
    @Override
    public void requestRecordCourse(boolean isStart, LPConstants.LPUserType roleType, Map<String, Object> classInfo) {
        LPCloudRecordModel lpCloudRecordModel = new LPCloudRecordModel();
        lpCloudRecordModel.options = new LPCloudRecordModel.LPRecordOptionModel();
        lpCloudRecordModel.value = new LPCloudRecordModel.LPRecordValueModel();

        lpCloudRecordModel.options.all = true;
        lpCloudRecordModel.options.cache = true;
        lpCloudRecordModel.value.is_sdk = true;
        lpCloudRecordModel.value.status = isStart ? 1 : 0;
        lpCloudRecordModel.value.class_info = classInfo;
        lpCloudRecordModel.value.operator = roleType;
        JsonObject jsonObject = LPJsonUtils.toJsonObject(lpCloudRecordModel);
        jsonObject.addProperty("message_type", BROADCAST_SEND);
        sendRequest(jsonObject);
    }

    /**
     * A status value of 1 maps to 1, and every other status maps to 0.
     */
    @Override
    public void requestRecordCourse(LPConstants.CloudRecordStatus status, LPConstants.LPUserType roleType, Map<String, Object> classInfo) {
        LPCloudRecordModel lpCloudRecordModel = new LPCloudRecordModel();
        lpCloudRecordModel.options = new LPCloudRecordModel.LPRecordOptionModel();
        lpCloudRecordModel.value = new LPCloudRecordModel.LPRecordValueModel();

        lpCloudRecordModel.options.all = true;
        lpCloudRecordModel.options.cache = true;
        lpCloudRecordModel.value.is_sdk = true;
        lpCloudRecordModel.value.status = status.getStatus() != 1 ? 0 : 1;
        // Except while Recording, trigger is removed from the caller's map, so it is not repeated
        // inside class_info and the caller's map loses it. String.valueOf turns a missing value
        // into the text null.
        lpCloudRecordModel.value.trigger = status == LPConstants.CloudRecordStatus.Recording ? ""
                : String.valueOf(classInfo.remove("trigger"));
        lpCloudRecordModel.value.class_info = classInfo;
        lpCloudRecordModel.value.operator = roleType;
        JsonObject jsonObject = LPJsonUtils.toJsonObject(lpCloudRecordModel);
        jsonObject.addProperty("message_type", BROADCAST_SEND);
        sendRequest(jsonObject);
    }

    /**
     * Same user fields as requestAddActiveUser, without group.
     */
    @Override
    public void requestRemoveActiveUser(IUserModel user) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", USER_ACTIVE_REMOVE_TRIGGER);
        JsonObject userJson = new JsonObject();
        userJson.addProperty("id", user.getUserId());
        userJson.addProperty("number", user.getNumber());
        userJson.addProperty("type", user.getType().ordinal());
        userJson.addProperty("name", user.getName());
        userJson.addProperty("avatar", user.getAvatar());
        userJson.addProperty("end_type", user.getEndType().getType());
        jsonObject.add("user", userJson);
        sendRequest(jsonObject);
    }

    @Override
    public void requestRollCallResult(String rollCallId, int groupId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", ROLL_CALL_RESULT_REQ);
        jsonObject.addProperty("class_id", rollCallId);
        jsonObject.addProperty("group_id", groupId);
        sendRequest(jsonObject);
    }

    /**
     * Delegates with sVariant false, so the normal shape_add_trigger type is used.
     */
    @Override
    public void requestShapeAdd(LPResRoomShapeSingleModel params, int isHandDraw) {
        requestShapeAdd(params, isHandDraw, false);

    }

    /**
     * Precondition: params.shape is not null, because the JSON shape object and shape.text are
     * read without checks. sVariant switches to the s_ prefixed message type.
     */
    @Override
    public void requestShapeAdd(LPResRoomShapeSingleModel params, int isHandDraw, boolean sVariant) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(params);

        JsonObject shapeObject = jsonObject.getAsJsonObject("shape");
        // hasAppend carries the hand-draw flag, index is dropped, and doodleVersion is fixed at 1,
        // matching the doodle_version that requestLogin announces.
        shapeObject.addProperty("hasAppend", isHandDraw);
        shapeObject.remove("index");
        shapeObject.addProperty("doodleVersion", 1);

        // Font style fields are dropped for shapes without text.
        if (params.shape.text == null) {
            shapeObject.remove("fontItalic");
            shapeObject.remove("fontWeight");
        }
        jsonObject.addProperty("message_type", sVariant ? "s_shape_add_trigger" : SHAPE_ADD_TRIGGER);
        sendRequest(jsonObject);
    }

    @Override
    public void requestShapeAll(String docId, int page) {
        requestShapeAll(docId, page, "", false);
    }

    /**
     * layer is sent only with the s_ variant, and relation_class only while broadcasting.
     */
    @Override
    public void requestShapeAll(String docId, int page, String layer, boolean sVariant) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", sVariant ? "s_shape_all_req" : SHAPE_ALL_REQ);
        jsonObject.addProperty("doc_id", docId);
        jsonObject.addProperty("page", page);
        if (sVariant) {
            jsonObject.addProperty("layer", layer);
        }
        if (sdkContext.isBroadcasting()) {
            jsonObject.addProperty("relation_class", sdkContext.getBroadcastRoomId());
        }
        sendRequest(jsonObject);
    }

    @Override
    public void requestShapeAppendAdd(LPResRoomShapeSingleModel params) {
        requestShapeAppendAdd(params, false);
    }

    /**
     * The font style fields are always removed from appends, with or without text.
     */
    @Override
    public void requestShapeAppendAdd(LPResRoomShapeSingleModel params, boolean sVariant) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(params);
        JsonObject shapeObject = jsonObject.getAsJsonObject("shape");
        shapeObject.remove("fontItalic");
        shapeObject.remove("fontWeight");
        jsonObject.addProperty("message_type", sVariant ? "s_shape_append_trigger" : SHAPE_APPEND_TRIGGER);
        sendRequest(jsonObject);
    }

    @Override
    public void requestShapeDel(LPResRoomShapeDelModel params) {
        requestShapeDel(params, false);
    }

    @Override
    public void requestShapeDel(LPResRoomShapeDelModel params, boolean sVariant) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(params);
        jsonObject.addProperty("message_type", sVariant ? "s_shape_del_trigger" : SHAPE_DEL_TRIGGER);
        sendRequest(jsonObject);
    }

    @Override
    public void requestShapeLaserUpdate(LPResRoomShapeSingleModel params) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(params);
        jsonObject.addProperty("message_type", SHAPE_LASER_TRIGGER);
        sendRequest(jsonObject);
    }

    @Override
    public void requestShapeUpdate(LPResRoomShapeSingleModel params) {
        requestShapeUpdate(params, false);
    }

    @Override
    public void requestShapeUpdate(LPResRoomShapeSingleModel params, boolean sVariant) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(params);
        jsonObject.addProperty("message_type", sVariant ? "s_shape_update_trigger" : SHAPE_UPDATE_TRIGGER);
        sendRequest(jsonObject);
    }

    @Override
    public void requestShapeUpdate(LPResRoomShapeMultipleModel params) {
        requestShapeUpdate(params, false);
    }

    @Override
    public void requestShapeUpdate(LPResRoomShapeMultipleModel params, boolean sVariant) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(params);
        jsonObject.addProperty("message_type", sVariant ? "s_shape_update_trigger" : SHAPE_UPDATE_TRIGGER);
        sendRequest(jsonObject);
    }

    @Override
    public void requestShapeLaserUpdate(LPResRoomShapeSingleModel params, boolean sVariant) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(params);
        jsonObject.addProperty("message_type", sVariant ? "s_shape_laser_trigger" : SHAPE_LASER_TRIGGER);
        sendRequest(jsonObject);
    }

    /**
     * The grant flag is sent under cache as a JSON boolean.
     */
    @Override
    public void requestStudentDrawingAuth(boolean isGranted, LPReRoomStudentAuthModel lpAuthSwitchModel) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(lpAuthSwitchModel);
        jsonObject.addProperty("message_type", STUDENT_PAINT_SWITCH_TRIGGER);
        jsonObject.addProperty("cache", isGranted);
        sendRequest(jsonObject);
    }

    /**
     * The grant flag is sent under cache as a JSON boolean.
     */
    @Override
    public void requestStudentPPTAuth(boolean isGranted, LPResRoomStudentPPTAuthModel lpPptAuthSwitchModel) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(lpPptAuthSwitchModel);
        jsonObject.addProperty("message_type", STUDENT_AUTH_SWITCH_TRIGGER);
        jsonObject.addProperty("cache", isGranted);
        sendRequest(jsonObject);
    }

    /**
     * Nothing is sent in audition, mock live or push live. The user is serialized to text and
     * parsed back into a JsonElement to be nested under from.
     */
    @Override
    public void requestStuSpeakApply(LPUserModel user) {
        if (sdkContext.isAudition() || sdkContext.isMockLive() || sdkContext.isPushLive()) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("from", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(user)));
        jsonObject.addProperty("message_type", SPEAK_APPLY_REQ);
        sendRequest(jsonObject);
    }

    /**
     * target_class_id and group_id are sent only for a switch between rooms.
     * switch_target_class_id is always sent, and ids go out as strings.
     */
    @Override
    public void requestSwitchClass(boolean isInterRoom, long toClassId, int toGroupId, long fromClassId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", CLASS_SWITCH_TRIGGER);
        if (isInterRoom) {
            jsonObject.addProperty("target_class_id", String.valueOf(toClassId));
            jsonObject.addProperty("group_id", toGroupId);
        }
        jsonObject.addProperty("switch_target_class_id", String.valueOf(fromClassId));
        sendRequest(jsonObject);
    }

    @Override
    public void requestSwitchPresenter(String number) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", PRESENTER_CHANGE_TRIGGER);
        jsonObject.addProperty("presenter_id", number);
        sendRequest(jsonObject);
    }

    @Override
    public void requestThrowScreenStop(String from, String to) {
        JsonObject jsonObject = new JsonObject();
        JsonObject dataJson = new JsonObject();
        dataJson.addProperty("command_type", THROW_SCREEN_STOP);
        jsonObject.addProperty("message_type", COMMAND_SEND);
        jsonObject.add("data", dataJson);
        jsonObject.addProperty("from", from);
        jsonObject.addProperty("to", to);
        sendRequest(jsonObject);
    }

    @Override
    public void requestTurntable(LPTurntableModel lpTurntableModel) {
        JsonObject optionsJson = new JsonObject();
        optionsJson.addProperty("cache", true);
        optionsJson.addProperty("all", true);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", BROADCAST_SEND);
        jsonObject.add("options", optionsJson);
        jsonObject.addProperty("key", "turntable_publish");
        jsonObject.add("value", LPJsonUtils.toJsonObject(lpTurntableModel));
        sendRequest(jsonObject);
    }

    @Override
    public void requestUserActive() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", USER_ACTIVE_REQ);
        sendRequest(jsonObject);
    }

    /**
     * group is sent only when it is 0 or more, so a negative group asks without a group filter.
     */
    @Override
    public void requestUserMore(int type, int group) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", USER_MORE_REQ);
        jsonObject.addProperty("count", type);
        if (group >= 0)
            jsonObject.addProperty("group", group);
        sendRequest(jsonObject);
    }

    @Override
    public void requestUserState(String number) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", USER_STATE_REQ);
        jsonObject.addProperty("user_number", number);
        sendRequest(jsonObject);
    }

    /**
     * Sends only the known states. For example, audio On with video None gives update_keys
     * ["audio_state"] and a user holding only audio_state. When both are None nothing is sent.
     */
    @Override
    public void requestUserUpdate(String from, String to, LPConstants.MediaState audioOn, LPConstants.MediaState videoOn) {
        if (audioOn == LPConstants.MediaState.None && videoOn == LPConstants.MediaState.None) {
            // 如果音视频都是未知状态, 则不发送信令给服务器
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", USER_UPDATE_TRIGGER);
        jsonObject.addProperty("class_id", from);
        jsonObject.addProperty("user_number", to);

        Map<String, Object> map = new HashMap<>();
        if (audioOn != LPConstants.MediaState.None) {
            map.put("audio_state", audioOn.getState());
        }
        if (videoOn != LPConstants.MediaState.None) {
            map.put("video_state", videoOn.getState());
        }

        List<String> list = new ArrayList<>();
        if (map.containsKey("audio_state")) {
            list.add("audio_state");
        }

        if (map.containsKey("video_state")) {
            list.add("video_state");
        }
        jsonObject.add("update_keys", LPJsonUtils.toJsonArray(list));
        jsonObject.add("user", LPJsonUtils.toJsonObject(map));

        sendRequest(jsonObject);
    }

    /**
     * 更新用户画面的 video_fit 设置
     */
    @Override
    public void requestUserUpdate(String from, String to, boolean param) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", USER_UPDATE_TRIGGER);
        jsonObject.addProperty("class_id", from);
        jsonObject.addProperty("user_number", to);

        Map<String, Object> map = new HashMap<>();
        map.put("video_fit", param ? 1 : 0);
        List<String> list = new ArrayList<>();
        list.add("video_fit");
        jsonObject.add("update_keys", LPJsonUtils.toJsonArray(list));
        jsonObject.add("user", LPJsonUtils.toJsonObject(map));
        sendRequest(jsonObject);
    }

    /**
     * Updates a single key, user_number_replace_me, with the given value.
     */
    @Override
    public void requestUserUpdate(String from, String to, String get) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", USER_UPDATE_TRIGGER);
        jsonObject.addProperty("class_id", from);
        jsonObject.addProperty("user_number", to);

        Map<String, Object> map = new HashMap<>();
        map.put("user_number_replace_me", get);

        List<String> list = new ArrayList<>();
        list.add("user_number_replace_me");

        jsonObject.add("update_keys", LPJsonUtils.toJsonArray(list));
        jsonObject.add("user", LPJsonUtils.toJsonObject(map));
        sendRequest(jsonObject);
    }

    /**
     * The debug model is serialized to text and parsed back, so it is nested under data as a
     * JsonElement.
     */
    @Override
    public void responseCommandSendLinkInfo(LPRoomDebugDataLinkInfoModel lpRoomDebugDataLinkInfoModel, String from, String to) {
        JsonObject jsonObject = new JsonObject();
        JsonElement dataJson = LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(lpRoomDebugDataLinkInfoModel));
        jsonObject.addProperty("message_type", COMMAND_SEND);
        jsonObject.addProperty("from", from);
        jsonObject.addProperty("to", to);
        jsonObject.add("data", dataJson);
        sendRequest(jsonObject);
    }

    @Override
    public void responseCommandSendLogInfo(LPDebugLogInfoModel lpDebugLogInfoModel, String from, String to) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("data", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(lpDebugLogInfoModel)));
        jsonObject.addProperty("message_type", COMMAND_SEND);
        jsonObject.addProperty("from", from);
        jsonObject.addProperty("to", to);
        sendRequest(jsonObject);
    }

    @Override
    public void responseCommandSendRuntimeInfo(LPRoomDebugDataRuntimeInfoModel lpRoomDebugDataRuntimeInfoModel, String from, String to) {
        JsonObject jsonObject = new JsonObject();
        JsonElement dataJson = LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(lpRoomDebugDataRuntimeInfoModel));

        jsonObject.addProperty("message_type", COMMAND_SEND);
        jsonObject.addProperty("from", from);
        jsonObject.addProperty("to", to);
        jsonObject.add("data", dataJson);
        sendRequest(jsonObject);
    }

    @Override
    public void responseCommandSendSettings(LPRoomDebugDataModel lpRoomDebugDataModel, String from, String to) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("data", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(lpRoomDebugDataModel)));
        jsonObject.addProperty("message_type", COMMAND_SEND);
        jsonObject.addProperty("from", from);
        jsonObject.addProperty("to", to);
        sendRequest(jsonObject);
    }

    @Override
    public void responseRollCall() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", ROLL_CALL_RES);
        sendRequest(jsonObject);
    }

    /**
     * Nothing is sent in mock live or push live. speak_state is 0 on confirm and 1 on refusal.
     */
    @Override
    public void responseStuSpeakApply(LPUserModel user, boolean confirm) {
        if (sdkContext.isMockLive() || sdkContext.isPushLive()) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("user", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(user)));
        if (confirm) {
            jsonObject.addProperty("speak_state", 0);
        } else {
            jsonObject.addProperty("speak_state", 1);
        }
        jsonObject.addProperty("message_type", SPEAK_APPLY_RES);
        sendRequest(jsonObject);
    }

    @Override
    public void sendAnswerResponse(LPReRoomAnswerSendModel lpReRoomAnswerSendModel, String from, String to) {
        JsonObject jsonObject = new JsonObject();

        JsonObject dataJson = LPJsonUtils.toJsonObject(lpReRoomAnswerSendModel);
        jsonObject.addProperty("message_type", COMMAND_SEND);
        jsonObject.add("data", dataJson);
        jsonObject.addProperty("from", from);
        jsonObject.addProperty("to", to);
        sendRequest(jsonObject);
    }

    /**
     * Builds the value with the lenient parser, for example {start: 100, end: 200}. No options are
     * sent.
     */
    @Override
    public void sendClassTime(long start, long end) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", BROADCAST_SEND);
        jsonObject.addProperty("key", "class_time");
        jsonObject.add("value", LPJsonUtils.jsonParser.parse("{start: " + start + ", end: " + end + "}"));
        sendRequest(jsonObject);
    }

    /**
     * Parses the caller's text, so it also gets the extraParams merge that sendRawText alone would
     * skip.
     */
    @Override
    public void sendCommonRequest(String json) {
        sendRequest(LPJsonUtils.toJsonObject(json));
    }

    @Override
    public void sendQuizReq(String uid) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", QUIZ_REQ);
        jsonObject.addProperty("user_number", uid);
        sendRequest(jsonObject);
    }

    /**
     * Goes through sendWithUserContext, so only class_id and user_id from extraParams are
     * appended, and the other extra parameters are not merged.
     */
    @Override
    public void sendQuizSubmit(String parse) {
        sendWithUserContext(parse);
    }

    @Override
    public void sendRemoteControl(String userNumber, boolean openAudio, boolean openVideo) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", MEDIA_REMOTE_CONTROL_RES);
        jsonObject.addProperty("user_id", userNumber);
        jsonObject.addProperty("audio_on", openAudio);
        jsonObject.addProperty("video_on", openVideo);
        sendRequest(jsonObject);
    }

    @Override
    public void sendRequest(JsonObject jsonObject) {

        // Same-named keys already in the request are overwritten by extraParams, because Gson's
        // add and addProperty replace existing members. Any exception during the merge or the send
        // is logged and swallowed, so callers never see a failure.
        try {
            if (extraParams != null) {
                for (String key : extraParams.keySet()) {
                    Object value = extraParams.get(key);
                    if (value instanceof String) {
                        jsonObject.addProperty(key, String.valueOf(value));
                    } else if (value instanceof Boolean) {
                        jsonObject.addProperty(key, (Boolean) value);
                    } else if (value instanceof Integer) {
                        jsonObject.addProperty(key, (Integer) value);
                    } else if (value instanceof Long) {
                        jsonObject.addProperty(key, (Long) value);
                    } else if (value instanceof JsonObject) {
                        jsonObject.add(key, (JsonObject) value);
                    }
                }
            }
            sendRawText(LPJsonUtils.toString(jsonObject));
        } catch (Exception e) {
            LPLogger.e(e);
        }
    }

    // 去掉请求末尾的 "}"，补上 class_id 与 user_id 后再发送
    public final void sendWithUserContext(String request) {
        // For example, {"a":1} with user_id u and class_id c becomes
        // {"a":1,"class_id":"c","user_id":"u"}. An id missing from extraParams is sent as an empty
        // string. An empty request makes substring throw, and the catch only logs it.
        try {
            String param = "";
            if (extraParams != null) {
                String userId = "",
                        classId = "";
                if (extraParams.containsKey("user_id")) {
                    userId = extraParams.get("user_id").toString();
                }
                if (extraParams.containsKey("class_id")) {
                    classId = extraParams.get("class_id").toString();
                }
                param = ",\"class_id\":" + "\"" + classId + "\"" + "," + "\"user_id\":" + "\"" + userId + "\"}";
            }
            sendRawText(request.substring(0, request.length() - 1) + param);
        } catch (Exception e) {
            LPLogger.e(e);
        }
    }

    @Override
    public void sendSpeakInviteReq(LPSpeakInviteModel teacher) {
        if (sdkContext.isPushLive() || sdkContext.isMockLive()) {
            return;
        }
        JsonObject jsonObject = LPJsonUtils.toJsonObject(teacher);
        jsonObject.addProperty("message_type", SPEAK_INVITE_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public void sendSpeakInviteRes(int confirm) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", SPEAK_INVITE_RES);
        jsonObject.addProperty("confirm", confirm);
        sendRequest(jsonObject);
    }

    @Override
    public void sendSurveyAnswer(LPSurveyAnswerModel lpSurveyAnswerModel) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", SURVEY_ANSWER_SEND);
        jsonObject.add("survey_list", LPJsonUtils.toJsonObject(lpSurveyAnswerModel));
        sendRequest(jsonObject);
    }

    @Override
    public void startRollCall(long duration, int group) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", ROLL_CALL_TRIGGER);
        jsonObject.addProperty("duration", duration);
        jsonObject.addProperty("group", group);
        sendRequest(jsonObject);
    }

    @Override
    public void submitQuiz(String quizId, String userName, String id, int point, Map<String, Object> selete) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", QUIZ_SUBMIT);
        jsonObject.addProperty("quiz_id", quizId);
        jsonObject.addProperty("user_number", userName);
        jsonObject.addProperty("user_name", id);
        jsonObject.addProperty("user_group", point);
        jsonObject.add("solution", LPJsonUtils.toJsonObject(selete));
        sendRequest(jsonObject);
    }

    @Override
    public void submitQuizToSuper(String quizId, String userNumber, String userId, Map<String, Object> selete) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", QUIZ_SUBMIT_TOSUPER);
        jsonObject.addProperty("quiz_id", quizId);
        jsonObject.addProperty("user_number", userNumber);
        jsonObject.addProperty("user_name", userId);
        jsonObject.add("solution", LPJsonUtils.toJsonObject(selete));
        sendRequest(jsonObject);
    }

    /**
     * A null argument installs an empty map instead, so both send paths find a map after this
     * call. A non-null map is used as it is, without copying.
     */
    public void setExtraParams(HashMap<String, Object> params) {
        if (params == null) {
            extraParams = new HashMap<>();
        } else {
            extraParams = params;
        }
    }

    /**
     * The attached document model is serialized under doc. The reply arrives on
     * getDocDetachObservable.
     */
    public void requestDocDetach(LPResRoomDocLibraryListModel.LPAttachDocModel doc) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", DOC_DETACH_REQ);
        jsonObject.add("doc", LPJsonUtils.toJsonObject(doc));
        sendRequest(jsonObject);
    }

    public Observable<LPResRoomDocDetachModel> getDocDetachObservable() {
        if (docDetachObservable == null) {
            docDetachObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomDocDetachModel.class, DOC_DETACH_RES));
        }
        return docDetachObservable;
    }

    /**
     * is_sticky is sent as a JSON boolean.
     */
    @Override
    public void requestNotice(boolean is_sticky) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", NOTICE_REQ);
        jsonObject.addProperty("is_sticky", is_sticky);
        sendRequest(jsonObject);
    }

    /**
     * Same as the two-argument form, with the id added as group.
     */
    @Override
    public void requestNoticeChange(int id, String title, String content) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", NOTICE_CHANGE_TRIGGER);
        jsonObject.addProperty("content", title);
        jsonObject.addProperty("link", content);
        jsonObject.addProperty("group", id);
        sendRequest(jsonObject);
    }

    @Override
    public void requestNotice(int id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", NOTICE_REQ);
        jsonObject.addProperty("group", id);
        sendRequest(jsonObject);
    }

    /**
     * The reply arrives on getDocAttachObservable.
     */
    public void requestDocAttach(LPResRoomDocLibraryListModel.LPAttachDocModel doc) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", DOC_ATTACH_REQ);
        jsonObject.add("doc", LPJsonUtils.toJsonObject(doc));
        sendRequest(jsonObject);
    }

    public Observable<LPResRoomDocAttachModel> getDocAttachObservable() {
        if (docAttachObservable == null) {
            docAttachObservable = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomDocAttachModel.class, DOC_ATTACH_RES));
        }
        return docAttachObservable;
    }

    /**
     * Scans the client's pending request queue. For login requests only, the first queued copy
     * equal to this text is kept and later identical copies are removed. The text is then logged
     * and handed to the client.
     */
    public final void sendRawText(String request) {
        int loginCount = 0;
        for (Iterator<BJMessageBody> iterator = this.wsClient.getRequestQueue().iterator(); iterator.hasNext(); ) {
            BJMessageBody body = iterator.next();
            if (body.getContent().equals(request) && request.contains(LOGIN_REQ)) {
                loginCount++;
                if (loginCount > 1) {
                    iterator.remove();
                }
            }
        }
        // Heartbeats are not logged at all.
        if (!request.contains(RoomSocketServer.HEART_BEAT)) {
            // 登录请求带有 token，不写入日志
            String logContent = request.contains(LOGIN_REQ) ? LOGIN_REQ : request;
            AliYunLogHelper.getInstance().addVerboseLog(getWSServerName() + " sendRequest " + logContent);
            LPLogger.d("RoomServer sendRequest:", logContent);
        }

        wsClient.sendMessage(request);
    }

    /**
     * Adds command_type link_feedback to the caller's object itself, then nests that object under
     * data in a command_send frame addressed from and to.
     */
    public void sendLinkFeedback(String from, String to, JsonObject jsonObject) {
        JsonObject dataJson = new JsonObject();
        jsonObject.addProperty("command_type", "link_feedback");
        dataJson.add("data", jsonObject);
        dataJson.addProperty("message_type", COMMAND_SEND);
        dataJson.addProperty("from", from);
        dataJson.addProperty("to", to);
        sendRequest(dataJson);
    }

    public void requestCallService(String userNumber, String userId, String classId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", CALL_SERVICE_REQ);
        jsonObject.addProperty("user_number", userNumber);
        jsonObject.addProperty("class_id", classId);
        jsonObject.addProperty("user_id", userId);
        sendRequest(jsonObject);
    }

    /**
     * Builds the login frame with a support block of fixed capability numbers and the link
     * preferences. ext_info is added only when the user has extra info, and get_cache_group only
     * when requested.
     */
    public void requestLogin(String token,
                             LPConstants.LPSpeakState start_type,
                             LPUserModel userModel,
                             String deviceId,
                             int linkType,
                             int prior,
                             String roomName,
                             boolean checkUnique,
                             boolean getCacheGroup
    ) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LOGIN_REQ);
        jsonObject.addProperty("speak_state", start_type.getType());
        jsonObject.addProperty("token", deviceId);

        jsonObject.addProperty("class_name", token);
        jsonObject.addProperty("check_unique", checkUnique ? 1 : 0);
        jsonObject.addProperty("partner_id", roomName);

        JsonObject supports = new JsonObject();
        supports.addProperty("points_decoder", 2);
        supports.addProperty("teacher_preferred_link_type", linkType);
        supports.addProperty("link_type_consistency", prior);
        supports.addProperty("doodle_version", 1);
        supports.addProperty("protocol_version", 1);

        jsonObject.add("support", supports);

        // Serialized to text and parsed back, then cast to JsonObject. Precondition: userModel
        // serializes to a JSON object.
        JsonObject userJson = (JsonObject) LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(userModel));
        if (!TextUtils.isEmpty(userModel.extraInfo)) {
            userJson.addProperty("ext_info", userModel.extraInfo);
        }
        jsonObject.add("user", userJson);
        if (getCacheGroup) {
            jsonObject.addProperty("get_cache_group", true);
        }
        sendRequest(jsonObject);
    }

}
