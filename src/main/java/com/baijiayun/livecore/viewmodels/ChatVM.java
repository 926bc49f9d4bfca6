package com.baijiayun.livecore.viewmodels;

import androidx.annotation.Nullable;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPMessageAtUserModel;
import com.baijiayun.livecore.models.LPMessageDataModel;
import com.baijiayun.livecore.models.LPMessageReferenceModel;
import com.baijiayun.livecore.models.LPMessageRevoke;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.LPRoomForbidChatResult;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.LPWhisperListModel;
import com.baijiayun.livecore.models.imodels.IExpressionModel;
import com.baijiayun.livecore.models.imodels.IForbidChatModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;
import java.util.Set;

/**
 * Chat operations for a room: forbid state, sending text, emoji and image messages, whispers,
 * revokes and sticky lists.
 */
public interface ChatVM {

    boolean getForbidAllChatStatus();

    boolean getForbidStatus(LPConstants.LPForbidChatType type);

    int getStudentPrivateChatRole();

    boolean isLiveCanWhisper();

    Flowable<List<IMessageModel>> getObservableOfNotifyDataChange();

    Flowable<IMessageModel> getObservableOfReceiveMessage();

    Observable<LPMessageTranslateModel> getObservableOfReceiveTranslateMessage();

    Observable<LPMessageRevoke> getObservableOfMsgRevoke();

    Observable<List<IMessageModel>> getObservableOfMsgStickyList();

    Observable<List<String>> getObservableOfChatQuickReplyList();

    Observable<LPUploadDocModel> getObservableOfUploadImage(String filePath);

    Observable<Boolean> getObservableOfIsSelfChatForbid();

    Observable<LPRoomForbidChatResult> getObservableOfForbidAllChatStatus();

    Observable<IForbidChatModel> getObservableOfForbidChat();

    Observable<LPResRoomForbidListModel> getObservableOfForbidList();

    Observable<LPWhisperListModel> getObservableOfWhisperList();


    /**
     * 设置消息池的大小
     *
     * @param size
     */
    void setMessagePoolSize(int size);

    /**
     * The url comes second here, but sendMessageToUser(model, url, message) takes it before the
     * text; the two orders are easy to mix up.
     */
    void sendMessage(String message, String url);

    void sendMessage(String message, String url, LPMessageReferenceModel reference);

    /**
     * The two-argument sendMessage overloads take a String, reference, Set or LPMessageDataModel
     * second, so a bare null second argument does not compile; cast it to pick one.
     */
    void sendMessage(String message, String url, LPMessageReferenceModel reference, Set<LPMessageAtUserModel> atUserModelSet);

    void sendMessage(String message, String url, Set<LPMessageAtUserModel> atUserModelSet);

    void sendMessage(String message);

    /**
     * 发送文本消息，可引用
     *
     * @param message   消息内容
     * @param reference 引用
     */
    void sendMessage(String message, LPMessageReferenceModel reference);

    /**
     * 发送文本消息，可引用，可at
     *
     * @param message        消息内容
     * @param reference      引用
     * @param atUserModelSet at
     */
    void sendMessage(String message, LPMessageReferenceModel reference, Set<LPMessageAtUserModel> atUserModelSet);

    /**
     * 发送文本消息，可at
     *
     * @param message        消息内容
     * @param atUserModelSet at
     */
    void sendMessage(String message, Set<LPMessageAtUserModel> atUserModelSet);

    void sendEmojiMessage(String imageUrl);

    /**
     * 发送表情消息
     *
     * @param imageUrl  表情地址
     * @param reference 引用
     */
    void sendEmojiMessage(String imageUrl, LPMessageReferenceModel reference);

    /**
     * 发送表情消息
     *
     * @param imageUrl       表情地址
     * @param reference      引用
     * @param atUserModelSet at
     */
    void sendEmojiMessage(String imageUrl, LPMessageReferenceModel reference, Set<LPMessageAtUserModel> atUserModelSet);

    /**
     * 发送表情消息
     *
     * @param imageUrl       表情地址
     * @param atUserModelSet at
     */
    void sendEmojiMessage(String imageUrl, Set<LPMessageAtUserModel> atUserModelSet);

    /**
     * 发送图片消息
     *
     * @param imageUrl 图片地址
     * @param width    宽
     * @param height   高
     */
    void sendImageMessage(String imageUrl, int width, int height);

    /**
     * 发送图片消息
     *
     * @param imageUrl  图片地址
     * @param width     宽
     * @param height    高
     * @param reference 引用
     */
    void sendImageMessage(String imageUrl, int width, int height, LPMessageReferenceModel reference);

    /**
     * 发送图片消息，可at，可引用
     *
     * @param imageUrl       图片地址
     * @param width          宽
     * @param height         高
     * @param reference      引用
     * @param atUserModelSet at
     */
    void sendImageMessage(String imageUrl, int width, int height, LPMessageReferenceModel reference, Set<LPMessageAtUserModel> atUserModelSet);

    /**
     * 发送图片消息，可at
     *
     * @param imageUrl       图片地址
     * @param width          宽
     * @param height         高
     * @param atUserModelSet at
     */
    void sendImageMessage(String imageUrl, int width, int height, Set<LPMessageAtUserModel> atUserModelSet);

    /**
     * Six String parameters in a row, timestamp included, so an argument in the wrong place still
     * compiles.
     */
    void sendTranslateMessage(String msg, String srcLanguage, String language, String translateId, String timestamp, String msgId);

    /**
     * The first argument here is an event name, not message text.
     */
    void sendMessage(String eventName, LPMessageDataModel message);

    void sendEmojiMessageToUser(@Nullable IUserModel model, String imageUrl);

    void sendImageMessageToUser(@Nullable IUserModel model, String imageUrl, int w, int h);

    /**
     * The model may be null, as the annotation allows.
     */
    void sendMessageToUser(@Nullable IUserModel model, String message);

    /**
     * Takes the url before the message, the reverse of sendMessage(message, url).
     */
    void sendMessageToUser(@Nullable IUserModel model, String url, String message);

    /**
     * Position into the list that getMessageList returns.
     */
    IMessageModel getMessage(int position);

    List<IMessageModel> getMessageList();

    int getMessageCount();

    /**
     * 老师/助教禁止某人的发言权限
     *
     * @param user  用户模型
     * @param duration 禁止多长时间的聊天
     */
    LPError forbidChat(IUserModel user, long duration);

    /**
     * 老师/助教禁止全房间的聊天
     * 此方法会改变发言权限的状态，获取改变结果需要调用{@link #getForbidAllChatStatus()}
     *
     * @param forbidOrPermit true:禁言； false:解禁
     */
    void requestForbidAllChat(boolean forbidOrPermit);

    /**
     * 请求禁言列表
     */
    void requestForbidList();

    /**
     * 举报某条消息
     *
     * @param reportReasonList 举报原因数组
     * @param model            举报消息模型
     */
    Observable<Boolean> reportMessage(List<String> reportReasonList, IMessageModel model);

    /**
     * 判断房间是否支持私聊
     *
     * @return true 可以私聊  false 不可以私聊
     */
    boolean enableUserAtUser();

    /**
     * 根据用户身份拿到聊天表情列表
     *
     * @return
     */
    List<IExpressionModel> getExpressions();

    /**
     * 销毁方法
     */
    void destroy();

    /**
     * Role is a String while type is an int.
     */
    void requestWhisperList(String role, int type);

    /**
     * 主动撤回消息
     * @param timestampId
     * @param chatToken
     */
    void requestMsgRevoke(String timestampId, String chatToken);

    /**
     * 请求消息置顶列表
     */
    void requestMsgStickyList(List<IMessageModel> list);
}
