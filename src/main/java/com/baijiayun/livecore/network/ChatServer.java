/*
 * Declares the chat side of a live-room connection: getters expose incoming events (revokes,
 * messages, translations and whisper lists) as RxJava streams, while every request and send method
 * returns void. The streams are therefore the interface's only way to hand data back to callers.
 */
package com.baijiayun.livecore.network;

import com.baijiayun.livecore.models.LPMessageAtUserModel;
import com.baijiayun.livecore.models.LPMessageDataModel;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPMessageReferenceModel;
import com.baijiayun.livecore.models.LPMessageRevoke;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.LPWhisperListModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.Set;

public interface ChatServer {
    String getCurrentIpAddress();

    Observable<LPMessageRevoke> getObservableOfMsgRevoke();

    Observable<LPMessageRevoke> getObservableOfMsgRevokeRes();

    /**
     * Unlike the other getters, this returns a Flowable, which supports backpressure, so a burst
     * of incoming chat messages can be buffered or dropped by the subscriber's chosen strategy.
     */
    Flowable<LPMessageModel> getObservableOfReceiveMessage();

    Observable<LPMessageTranslateModel> getObservableOfReceiveTranslateMessage();

    /**
     * 私聊列表
     */
    Observable<LPWhisperListModel> getObservableOfWhisperList();

    /**
     * 全员禁言
     */
    void requestForbidAll(long token,LPUserModel userModel,int type,int on);

    /**
     * 单个用户禁言
     */
    void requestForbidChat(long token,LPUserModel userModel,LPUserModel user,long duration);

    /**
     * The two revoke streams above are separate: one for revoke events and one for revoke
     * responses.
     */
    void requestMsgRevoke(String token, String ulStr,String roomId,String msgId);

    /**
     * 私聊列表
     */
    void requestWhisperList(String userToken, String userId, String roomId, int direction, int count);

    /**
     * 发送消息
     */
    void sendMessage(String id, LPMessageDataModel data, LPUserModel from, IUserModel to, String str,
                     LPMessageReferenceModel referenceMessage, Set<LPMessageAtUserModel> targetUserSet);

    /**
     * The same as the overload above, minus the LPMessageDataModel argument.
     */
    void sendMessage(String id, LPUserModel from, IUserModel to, String str,
                     LPMessageReferenceModel referenceMessage, Set<LPMessageAtUserModel> targetUserSet);

    /**
     * 发送翻译的聊天消息
     */
    void sendTranslateMessage(String key, String translateLang, String messageType, String from, String message, String data);
}
