/*
 * Maintains the chat WebSocket connection for a live room. It builds JSON signals (login,
 * heartbeat, public and whisper messages, translation, revocation, chat bans, whisper history) and
 * pushes each one through sendRequest to the client's request queue. Incoming signals are exposed
 * as lazily created streams, each filtered by message_type. sendLogin must run before any
 * failure-driven retry, because the retry timer resends the classId, user and partnerId it stored.
 * Connection state starts and stops a 10-second heartbeat, and onFailure schedules
 * onReconnectTimer, which rotates through backup addresses only while the room server socket is
 * Connected.
 */
package com.baijiayun.livecore;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPMessageAtUserModel;
import com.baijiayun.livecore.models.LPMessageDataModel;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPMessageReferenceModel;
import com.baijiayun.livecore.models.LPMessageRevoke;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.LPRoomForbidAllModel;
import com.baijiayun.livecore.models.LPSignalUserModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.LPWhisperListModel;
import com.baijiayun.livecore.models.chatresponse.LPResChatLoginModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.baijiayun.livecore.network.ChatServer;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.network.RoomSocketServer;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.utils.LPFlowable;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPWSResponseEmitterFlowable;
import com.baijiayun.network.webscoket.BJMessageBody;
import com.baijiayun.network.webscoket.BJNetworkClientState;
import com.baijiayun.network.webscoket.IBJNetworkClient;
import com.google.gson.JsonObject;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import okio.ByteString;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ChatWSServer extends LPWSServer implements ChatServer {
    public static final String LOG_TAG = "LPChatServer";
    public static final String LOGIN_REQ_TYPE = "login_req";
    public static final String LOGIN_RES_TYPE = "login_res";
    public static final String HEART_BEAT_TYPE = "heart_beat";
    public static final String MESSAGE_SEND_TYPE = "message_send";
    public static final String MESSAGE_RECEIVE_TYPE = "message_receive";
    public static final String WHISPER_SEND_TYPE = "message_whisper_send";
    public static final String WHISPER_RECEIVE_TYPE = "message_whisper_receive";
    public static final String TRANSLATE_SEND_TYPE = "message_translate_send";
    public static final String TRANSLATE_RECEIVE_TYPE = "message_translate_receive";
    public static final String REVOKE_REQ_TYPE = "message_revoke_req";
    public static final String REVOKE_RES_TYPE = "message_revoke";
    public static final String FORBID_SEND_TRIGGER_TYPE = "message_send_forbid_trigger";
    public static final String FORBID_ALL_TRIGGER_TYPE = "message_send_forbid_all_trigger";
    public static final String REVOKE_MSG_RES_TYPE = "message_revoke_res";
    public static final String WHISPER_LIST_REQ_TYPE = "message_whisper_list_req";
    public static final String WHISPER_LIST_RES_TYPE = "message_whisper_list_res";

    /**
     * Set when the client reports Connected and disposed on any other state, so heartbeats run
     * only while the connection is up.
     */
    public Disposable heartBeatSubscription;
    /**
     * Pending retry timer from onFailure; while it is not disposed, further failures schedule
     * nothing, so a burst of failures yields a single retry.
     */
    public Disposable reconnectSubscription;
    /**
     * Created on the first call of getObservableOfReceiveMessage and returned unchanged on later
     * calls.
     */
    public Flowable<LPMessageModel> receiveMessageFlowable;
    public Flowable<LPResChatLoginModel> loginResponseFlowable;
    public Flowable<LPMessageTranslateModel> translateReceiveFlowable;
    public Flowable<LPMessageRevoke> revokeFlowable;
    public Flowable<LPWhisperListModel> whisperListFlowable;

    /**
     * Seconds onFailure waits before retrying; onReconnectTimer raises it by one per backup
     * attempt up to 5, and resetReconnectDelay puts it back to 1.
     */
    public int reconnectDelaySec = 1;

    /**
     * classId, partnerId and user are remembered by sendLogin so that onReconnectTimer can log in
     * again after reconnecting.
     */
    public String classId;
    public String partnerId;
    public LPUserModel user;
    /**
     * Wall-clock time in milliseconds of the last translation actually sent; it starts at 0, so
     * the first call passes the throttle.
     */
    public long lastTranslateTime;
    public LPSDKContext sdkContext;

    public ChatWSServer(LPSDKContext sdkContext) {
        super();
        setClientName(ChatWSServer.class.getSimpleName());
        this.sdkContext = sdkContext;
    }

    public ChatWSServer(String currentAddress, int port, ArrayList<LPIpAddress> backupIpAddrs, LPSDKContext sdkContext) {
        super(currentAddress, port, backupIpAddrs);
        this.sdkContext = sdkContext;
    }

    /**
     * Minimum gap for sendTranslateMessage: a call is sent only when more than this many
     * milliseconds have passed since the last sent one.
     */
    public static final int THROTTLE_MILLIS = 1000;
    public Flowable<LPMessageRevoke> revokeResFlowable;

    @Override
    public String getWSServerName() {
        return "LPChatServer";
    }

    /**
     * Lazily built stream of login_res replies parsed as LPResChatLoginModel; later calls return
     * the same Flowable.
     */
    public Flowable<LPResChatLoginModel> getObservableOfLoginRes() {
        if (loginResponseFlowable == null) {
            loginResponseFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPResChatLoginModel.class, LOGIN_RES_TYPE));
        }
        return loginResponseFlowable;
    }

    /**
     * Builds a login_req with class, partner and user fields. The user is serialized to a JSON
     * tree, and both spellings of the WebRTC info key are removed from it before it is attached.
     */
    public void sendLogin(String classId, LPUserModel user, String partnerId) {
        // Saved before sending so a later onReconnectTimer can resend the same login.
        this.classId = classId;
        this.user = user;
        this.partnerId = partnerId;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LOGIN_REQ_TYPE);
        jsonObject.addProperty("class_id", classId);
        jsonObject.addProperty("partner_id", partnerId);
        JsonObject userObj = (JsonObject) LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(user));
        userObj.remove("webrtc_info");
        userObj.remove("webrtcInfo");
        jsonObject.add("user", userObj);
        sendRequest(LPJsonUtils.toString(jsonObject));
    }

    /**
     * Sends a body carrying only message_type heart_beat; sendRequest leaves it out of the debug
     * log.
     */
    public void sendHeartBeat() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", HEART_BEAT_TYPE);
        sendRequest(LPJsonUtils.toString(jsonObject));
    }

    @Override
    public void onClose(IBJNetworkClient iBJNetworkClient) {

    }

    @Override
    public void onFailure(IBJNetworkClient iBJNetworkClient, Throwable throwable) {
        // Schedules one retry after reconnectDelaySec seconds on the main thread. The delay is
        // read at this moment, so a value raised by the previous retry applies here.
        if (reconnectSubscription == null || reconnectSubscription.isDisposed()) {
            reconnectSubscription = Observable.timer(reconnectDelaySec, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onReconnectTimer);
        }
        AliYunLogHelper.getInstance().addErrorLog(getWSServerName() + " onFailure");
    }

    @Override
    public void onReconnect(IBJNetworkClient iBJNetworkClient) {
        // Only disconnects; the one path in this class that calls connect again is
        // onReconnectTimer, started from onFailure.
        disconnect();
    }

    @Override
    public void onMessage(IBJNetworkClient iBJNetworkClient, ByteString byteString) {

    }

    @Override
    public void onSentMessageFailure(IBJNetworkClient iBJNetworkClient, BJMessageBody bJMessageBody) {
        super.onSentMessageFailure(iBJNetworkClient, bJMessageBody);
        // 登录请求发送失败时，将其移到请求队列最前面
        if (bJMessageBody.getContent().contains(LOGIN_REQ_TYPE)) {
            // Removing before inserting at index 0 keeps a single copy, now at the head of the
            // request queue ahead of other signals.
            wsClient.getRequestQueue().remove(bJMessageBody);
            wsClient.getRequestQueue().add(0, bJMessageBody);
        }
    }

    @Override
    public void onStateChanged(IBJNetworkClient iBJNetworkClient, BJNetworkClientState bJNetworkClientState) {
        if (bJNetworkClientState == BJNetworkClientState.Connected) {
            // Each Connected state starts a new 10-second heartbeat timer and stores its
            // Disposable.
            heartBeatSubscription = startHeartBeat();
        } else {
            // Any other state stops the heartbeat; the null and isDisposed checks cover a state
            // change before the first connection.
            if (heartBeatSubscription != null && !heartBeatSubscription.isDisposed()) {
                heartBeatSubscription.dispose();
            }
        }
    }

    /**
     * A retry happens only when the room server is a RoomSocketServer and is Connected. Otherwise this
     * attempt is dropped, and no new timer exists until the next onFailure.
     */
    private void onReconnectTimer(Long aLong) throws Exception {
        if (sdkContext.getRoomServer() instanceof RoomSocketServer) {
            BJNetworkClientState bjNetworkClientState = ((RoomSocketServer) sdkContext.getRoomServer()).getWSConnectionState();
            if (bjNetworkClientState == BJNetworkClientState.Connected) {
                // Worked case with two backup addresses. The first timer moves backupIndex from -1
                // to 0 and reconnectCount to 1, and the delay becomes 2; the second gives index 1,
                // count 2, delay 3. The third finds 2 >= 2, resets count to 0 and index to -1, and
                // reconnects without raising the delay.
                if (reconnectCount >= backupIpAddrs.size()) {
                    reconnectCount = 0;
                    backupIndex = -1;
                    connect();
                    // Login is queued right after connect so the new session authenticates again
                    // with the values stored by sendLogin.
                    sendLogin(classId, user, partnerId);
                } else {
                    // Guards the modulo against an empty backup list.
                    if (backupIpAddrs.size() > 0) {
                        backupIndex = ++backupIndex % backupIpAddrs.size();
                    }
                    reconnectCount++;
                    connect();
                    sendLogin(classId, user, partnerId);
                    // Caps growth at 5 seconds: the delay goes 1, 2, 3, 4, 5 and then stays there.
                    if (reconnectDelaySec < 5) {
                        reconnectDelaySec++;
                    }
                }
            }
        }

    }

    /**
     * Emits a tick every 10 seconds, the first one 10 seconds after subscription, and sends a
     * heartbeat on the main thread. Ticks that arrive while the main thread is still busy are
     * dropped rather than buffered. The caller owns the returned Disposable.
     */
    public final Disposable startHeartBeat() {
        int heartbeatDelay = 10;
        return Flowable.<Long>interval(heartbeatDelay, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onHeartBeatTimer);
    }

    private void onHeartBeatTimer(Long aLong) throws Exception {
        sendHeartBeat();
    }

    @Override
    public Observable<LPMessageRevoke> getObservableOfMsgRevoke() {
        // Lazily created stream of message_revoke broadcasts; each call wraps the cached Flowable
        // in a new Observable.
        if (revokeFlowable == null) {
            revokeFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPMessageRevoke.class, REVOKE_RES_TYPE));
        }
        return revokeFlowable.toObservable();
    }


    @Override
    public Flowable<LPMessageModel> getObservableOfReceiveMessage() {
        if (receiveMessageFlowable == null) {
            // Public messages and whispers arrive under different message types but share one
            // model, so they are merged into a single stream.
            receiveMessageFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPMessageModel.class, MESSAGE_RECEIVE_TYPE))
                    .mergeWith(LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPMessageModel.class, WHISPER_RECEIVE_TYPE)));
        }
        return receiveMessageFlowable;
    }

    @Override
    public Observable<LPMessageTranslateModel> getObservableOfReceiveTranslateMessage() {
        if (translateReceiveFlowable == null) {
            // Built once and exposed as an Observable on every call.
            translateReceiveFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPMessageTranslateModel.class, TRANSLATE_RECEIVE_TYPE));
        }
        return translateReceiveFlowable.toObservable();
    }

    @Override
    public Observable<LPMessageRevoke> getObservableOfMsgRevokeRes() {
        if (revokeResFlowable == null) {
            // Stream of message_revoke_res replies, kept apart from the message_revoke broadcasts
            // in getObservableOfMsgRevoke.
            revokeResFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPMessageRevoke.class, REVOKE_MSG_RES_TYPE));
        }
        return revokeResFlowable.toObservable();
    }

    @Override
    public void requestForbidChat(long roomId, LPUserModel fromUser, LPUserModel toUser, long duration) {
        LPRoomForbidChatModel model = new LPRoomForbidChatModel();
        model.duration = duration;
        model.from = fromUser;
        model.to = toUser;
        model.classId = String.valueOf(roomId);
        // The model is serialized first and message_type is added to the resulting object, so the
        // model needs no type field; roomId is sent as a string class id.
        JsonObject jsonObject = LPJsonUtils.toJsonObject(model);
        jsonObject.addProperty("message_type", FORBID_SEND_TRIGGER_TYPE);
        sendRequest(jsonObject.toString());
    }

    @Override
    public void requestForbidAll(long roomId, LPUserModel fromUser, int group, int duration) {
        LPRoomForbidAllModel model = new LPRoomForbidAllModel();
        model.from = fromUser;
        model.group = group;
        model.duration = duration;
        model.classId = String.valueOf(roomId);
        // Same pattern as requestForbidChat, with a group and an int duration in place of a target
        // user.
        JsonObject jsonObject = LPJsonUtils.toJsonObject(model);
        jsonObject.addProperty("message_type", FORBID_ALL_TRIGGER_TYPE);
        sendRequest(jsonObject.toString());
    }

    @Override
    public void sendMessage(String messageId, LPMessageDataModel messageData, LPUserModel fromUser, IUserModel toUser, String type, LPMessageReferenceModel referenceModel, Set<LPMessageAtUserModel> atList) {
        // Audition sessions send no chat; the call returns without any log.
        if (sdkContext.isAudition()) {
            return;
        }
        // Without message data the call falls back to the plain-content overload, passing
        // messageId as the content.
        if (messageData == null) {
            sendMessage(messageId, fromUser, toUser, type, referenceModel, atList);
            return;
        }
        JsonObject jsonObject = new JsonObject();
        // In this overload the content field carries messageId, while the payload itself goes
        // under data.
        jsonObject.addProperty("content", messageId);
        if (!TextUtils.isEmpty(type)) {
            jsonObject.addProperty("channel", type);
        }
        // A null recipient makes a public message addressed to -1, and only public messages carry
        // a reference. A recipient makes a whisper carrying the recipient's id, number and a
        // signal-user copy.
        if (toUser == null) {
            jsonObject.addProperty("to", "-1");
            if (referenceModel != null) {
                jsonObject.add("reference", LPJsonUtils.toJsonObject(referenceModel));
            }
            jsonObject.addProperty("message_type", MESSAGE_SEND_TYPE);
        } else {
            jsonObject.addProperty("to", toUser.getUserId());
            jsonObject.addProperty("to_num", toUser.getNumber());
            jsonObject.add("to_user", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(LPSignalUserModel.newLPUserModel(toUser))));
            jsonObject.addProperty("message_type", WHISPER_SEND_TYPE);
        }
        jsonObject.add("from", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(LPSignalUserModel.newLPUserModel(fromUser))));
        jsonObject.add("data", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(messageData)));
        // class_id comes from the SDK context's room info, not from the classId stored by
        // sendLogin.
        jsonObject.addProperty("class_id", String.valueOf(sdkContext.getRoomInfo().roomId));
        // The at list is sent only when it has entries; a null set and an empty set both omit the
        // field.
        if (atList != null && !atList.isEmpty()) {
            jsonObject.add("at", LPJsonUtils.toJsonArray(atList));
        }
        sendRequest(LPJsonUtils.toString(jsonObject));
    }


    @Override
    public void sendMessage(String content, LPUserModel fromUser, IUserModel toUser, String type, LPMessageReferenceModel referenceModel, Set<LPMessageAtUserModel> atList) {
        if (sdkContext.isAudition()) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("content", content);
        if (!TextUtils.isEmpty(type)) {
            jsonObject.addProperty("channel", type);
        }
        if (toUser == null) {
            jsonObject.addProperty("to", "-1");
            if (referenceModel != null) {
                jsonObject.add("reference", LPJsonUtils.toJsonObject(referenceModel));
            }
            jsonObject.addProperty("message_type", MESSAGE_SEND_TYPE);
        } else {
            jsonObject.addProperty("to", toUser.getUserId());
            jsonObject.addProperty("to_num", toUser.getNumber());
            jsonObject.add("to_user", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(LPSignalUserModel.newLPUserModel(toUser))));
            jsonObject.addProperty("message_type", WHISPER_SEND_TYPE);
        }
        jsonObject.add("from", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(LPSignalUserModel.newLPUserModel(fromUser))));
        if (atList != null && !atList.isEmpty()) {
            jsonObject.add("at", LPJsonUtils.toJsonArray(atList));
        }
        jsonObject.addProperty("class_id", String.valueOf(sdkContext.getRoomInfo().roomId));
        sendRequest(LPJsonUtils.toString(jsonObject));
    }

    @Override
    public void sendTranslateMessage(String content, String messageId, String classId, String userId, String from, String to) {
        if (sdkContext.isAudition()) {
            return;
        }
        long current = Calendar.getInstance().getTimeInMillis();
        // The comparison is strict. With the last send at 5000 ms, calls at 5800 or 6000 are
        // dropped with a warning, and one at 6001 is sent and becomes the new reference. Dropped
        // calls are not queued.
        if (current - lastTranslateTime > THROTTLE_MILLIS) {
            lastTranslateTime = current;
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("message_type", TRANSLATE_SEND_TYPE);
            jsonObject.addProperty("class_id", classId);
            jsonObject.addProperty("user_id", userId);
            jsonObject.addProperty("id", messageId);
            jsonObject.addProperty("content", content);
            jsonObject.addProperty("from", from);
            jsonObject.addProperty("to", to);
            sendRequest(LPJsonUtils.toString(jsonObject));
        } else {
            LPLogger.w("sendTranslateMessage must be invoked only once in one seconds");
        }
    }

    @Override
    public void requestMsgRevoke(String id, String fromUid, String classId, String userId) {
        if (sdkContext.isAudition()) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", REVOKE_REQ_TYPE);
        jsonObject.addProperty("class_id", classId);
        jsonObject.addProperty("user_id", userId);
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("from_uid", fromUid);

        sendRequest(LPJsonUtils.toString(jsonObject));
    }

    @Override
    public Observable<LPWhisperListModel> getObservableOfWhisperList() {
        if (whisperListFlowable == null) {
            whisperListFlowable = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPWhisperListModel.class, WHISPER_LIST_RES_TYPE));
        }
        return whisperListFlowable.toObservable();
    }

    @Override
    public void requestWhisperList(String classId, String userNumber, String talkerNumber, int start, int count) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", WHISPER_LIST_REQ_TYPE);
        jsonObject.addProperty("class_id", classId);
        jsonObject.addProperty("user_num", userNumber);
        jsonObject.addProperty("talker_num", talkerNumber);
        jsonObject.addProperty("start", start);
        jsonObject.addProperty("count", count);
        sendRequest(jsonObject.toString());
    }

    /**
     * Restores the first retry delay of 1 second; onReconnectTimer never lowers the delay itself.
     */
    public void resetReconnectDelay() {
        reconnectDelaySec = 1;
    }

    public void sendRequest(String jsonString) {
        if (jsonString.contains(LOGIN_REQ_TYPE)) { // 队列中相同的登录请求只保留一条
            // Counts queued bodies equal to this exact string: the first match is kept and every
            // later one removed, so three identical queued logins become one. A login with any
            // differing field is not equal and stays.
            int loginTimes = 0;
            Iterator<BJMessageBody> iterator = wsClient.getRequestQueue().iterator();
            while (iterator.hasNext()) {
                BJMessageBody next = iterator.next();
                if (next.getContent().equals(jsonString)) {
                    loginTimes++;
                    if (loginTimes > 1) {
                        iterator.remove();
                    }
                }
            }
        }
        // Heartbeats are kept out of the debug log, which would otherwise get a line every 10
        // seconds.
        if (!jsonString.contains(HEART_BEAT_TYPE)) {
            LPLogger.d(LOG_TAG, "send signal" + jsonString);
        }
        wsClient.sendMessage(jsonString);
    }
}
