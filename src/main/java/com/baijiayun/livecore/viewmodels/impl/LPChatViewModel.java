/*
 * Keeps the chat state of a live room: a list of messages in memory, filled from the login
 * history, from the chat server's receive stream, and from messages added only on this device.
 * Each change is published through subjects that the UI subscribes to. The constructor creates the
 * subjects and the parser and loads the history before it subscribes to server streams, so every
 * subject exists before the first event arrives. After each change the list is trimmed to
 * messagePoolSize and the whole list is emitted again. Text, image and emoji sends all pass the
 * same chain of forbid checks, which ends in error -19, a message shown only locally, or a send
 * through the chat server.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.os.Build;
import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPAdminAuthModel;
import com.baijiayun.livecore.models.LPMessageAtUserModel;
import com.baijiayun.livecore.models.LPMessageDataModel;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPMessageReferenceModel;
import com.baijiayun.livecore.models.LPMessageRevoke;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.LPMessageUserModel;
import com.baijiayun.livecore.models.LPRoomForbidChatResult;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.LPWhisperListModel;
import com.baijiayun.livecore.models.imodels.IExpressionModel;
import com.baijiayun.livecore.models.imodels.IForbidChatModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomNoticeModel;
import com.baijiayun.livecore.utils.LPChatMessageParser;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.LPSDKTaskQueue;
import com.baijiayun.livecore.viewmodels.ChatVM;

import com.uber.autodispose.AutoDispose;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LPChatViewModel extends LPBaseViewModel implements ChatVM {
    public static final String TAG = "LPChatViewModel";

    /**
     * Upper bound on messageList, enforced by trimMessageList after each add or revoke. The
     * default of 500 is assigned directly, while setMessagePoolSize clamps any new value into
     * 100..1000.
     */
    public int messagePoolSize = DEFAULT_MESSAGE_POOL_SIZE;

    public static final int DEFAULT_MESSAGE_POOL_SIZE = 500;
    /**
     * Only sendTextWithChecks cuts text to this length; sendTextWithChannel passes the text
     * through uncut.
     */
    public static final int MAX_TEXT_LENGTH = 400;
    /**
     * Page length for whisper history; requestWhisperList turns a page index into an offset of
     * PAGE_SIZE * page.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Ordered oldest first, with new messages appended at the end. The same instance is returned
     * by getMessageList and emitted on notifyDataSubject, so holders of the list see every later
     * add, remove and trim.
     */
    public ArrayList<IMessageModel> messageList = new ArrayList<>();


    public PublishSubject<IMessageModel> receiveMessageSubject;
    public PublishSubject<LPMessageRevoke> revokeSubject;
    /**
     * A BehaviorSubject, so a new subscriber gets the last emitted list at once; the
     * PublishSubjects around it deliver only events that come after subscription.
     */
    public BehaviorSubject<List<IMessageModel>> notifyDataSubject;

    public PublishSubject<List<IMessageModel>> stickyListSubject;
    public PublishSubject<LPMessageTranslateModel> translateSubject;
    public LPChatMessageParser messageParser;
    /**
     * Last value pushed by the global forbid-self subject; it is read only through
     * isChatForbidden, which ignores it for teachers and assistants.
     */
    public boolean selfChatForbidden;
    /**
     * Null until startChatTaskQueue runs, and set back to null by destroy.
     */
    public LPSDKTaskQueue chatTaskQueue;
    /**
     * Holds at most one pending one-second retry timer; a new retry disposes the old one, and
     * unSubscribeObservers disposes whatever is left.
     */
    public Disposable retryDisposable;

    /**
     * initChatState must run before subscribeObservers: the subscriptions call into
     * receiveMessageSubject, notifyDataSubject and messageParser, which are only created there.
     */
    public LPChatViewModel(LPSDKContext lpSdkContext) {
        super(lpSdkContext);
        initChatState();
        subscribeObservers();
    }

    @Override
    public boolean enableUserAtUser() {
        // Reads the partner config without a null check, so a partner config must be present when
        // this is called.
        return getLPSDKContext().getPartnerConfig().enableUseAtUser;
    }

    public boolean isSecretMsgSendForbid() {
        return getLPSDKContext().getPartnerConfig().useSecretMsgSendForbid;
    }

    /**
     * Sets up five subscriptions, all tied to this view model through AutoDispose. Incoming chat
     * messages are parsed and filtered on the thread that emitted them, then moved to the main
     * thread before messageList is touched.
     */
    public final void subscribeObservers() {
        getLPSDKContext().getChatServer()
                .getObservableOfReceiveMessage()
                .map(this::parseMessage)
                .filter(this::canReceiveMessage)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::addMessage);

        getLPSDKContext().getChatServer()
                .getObservableOfReceiveTranslateMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::dispatchTranslateMessage);

        // Merges the two revoke streams from the chat server. Events with a null messageId are
        // dropped here, because handleRevoke calls equals on that field.
        getLPSDKContext().getChatServer()
                .getObservableOfMsgRevoke()
                .mergeWith(getLPSDKContext().getChatServer().getObservableOfMsgRevokeRes())
                .filter(msg -> msg.messageId != null)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::handleRevoke);

        // Takes both changed and initial notices, and passes on only those flagged sticky.
        getLPSDKContext().getRoomServer()
                .getObservableOfNoticeChange()
                .mergeWith(getLPSDKContext().getRoomServer().getObservableOfNotice())
                .filter(noticeModel -> noticeModel.isSticky)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::handleStickyNotice);
        // No observeOn here, so selfChatForbidden is written on whatever thread the global subject
        // emits on.
        getLPSDKContext().getGlobalVM().getPublishSubjectForbidChatSelf()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::setSelfChatForbidden);

    }

    /**
     * The phone number is masked before the message is stored or emitted, so no subscriber sees
     * the raw number. The single message is emitted before the trim and the full list after it;
     * for example, with a pool of 500 the 501st message is emitted, then index 0 is removed, then
     * the 500-entry list is emitted.
     */
    private void addMessage(LPMessageModel lpMessageModel) throws Exception {
        maskPhoneNumber(lpMessageModel);
        messageList.add(lpMessageModel);
        receiveMessageSubject.onNext(lpMessageModel);
        trimMessageList();
        notifyDataSubject.onNext(messageList);
    }

    /**
     * Parses the model in place and returns the same instance, which lets it be used as a map
     * step.
     */
    private LPMessageModel parseMessage(LPMessageModel lpMessageModel) throws Exception {
        lpMessageModel.parse(messageParser);
        return lpMessageModel;
    }

    /**
     * A public message always passes. A private message passes only when isLiveCanWhisper is true;
     * for example, a partner config with isLiveCanWhisper set to 0 drops every private chat.
     */
    private boolean canReceiveMessage(LPMessageModel lpMessageModel) throws Exception {
        return isLiveCanWhisper() || !lpMessageModel.isPrivateChat();
    }


    private void dispatchTranslateMessage(LPMessageTranslateModel lpMessageTranslateModel) throws Exception {
        translateSubject.onNext(lpMessageTranslateModel);
    }

    /**
     * A null sticky list becomes an empty list, so subscribers always get a non-null list. A
     * non-null list is copied into a new ArrayList, so later changes to the notice model do not
     * reach subscribers.
     */
    private void handleStickyNotice(LPResRoomNoticeModel noticeModel) throws Exception {
        List<IMessageModel> list = new ArrayList<>();
        if (noticeModel.stickyList == null) {
            stickyListSubject.onNext(list);
        } else {
            stickyListSubject.onNext(new ArrayList<>(noticeModel.stickyList));
        }
    }

    private void setSelfChatForbidden(Boolean forbidden) throws Exception {
        this.selfChatForbidden = forbidden;
    }

    /**
     * Completes every subject. A completed subject emits nothing more, so the view model cannot be
     * reused after this. Disposing the retry timer stops a queued task-queue retry from firing.
     */
    public final void unSubscribeObservers() {
        receiveMessageSubject.onComplete();
        revokeSubject.onComplete();
        notifyDataSubject.onComplete();
        translateSubject.onComplete();
        stickyListSubject.onComplete();

        LPRxUtils.dispose(retryDisposable);
    }

    /**
     * The task queue is null-checked because startChatTaskQueue may never have been called.
     */
    @Override
    public void destroy() {
        LPLogger.e(TAG, "destroy");
        super.destroy();
        unSubscribeObservers();
        messageList.clear();
        if (chatTaskQueue != null)
            chatTaskQueue.stop();
        chatTaskQueue = null;
    }

    @Override
    public Observable<IForbidChatModel> getObservableOfForbidChat() {
        // The identity map only changes the stream's element type to IForbidChatModel.
        return getLPSDKContext().getGlobalVM().getPublishSubjectForbidChatUser().map(lpForbidChatModel -> lpForbidChatModel);
    }

    @Override
    public Flowable<List<IMessageModel>> getObservableOfNotifyDataChange() {
        // With LATEST backpressure, a slow consumer skips intermediate lists and sees only the
        // newest one.
        return notifyDataSubject.toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public Flowable<IMessageModel> getObservableOfReceiveMessage() {
        // A slow consumer may also skip individual messages during a burst, because only the
        // latest one is kept.
        return receiveMessageSubject.toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public Observable<LPMessageTranslateModel> getObservableOfReceiveTranslateMessage() {
        return translateSubject;
    }

    @Override
    public IMessageModel getMessage(int position) {
        // An out-of-range index returns null instead of throwing.
        if (position >= 0 && position < messageList.size())
            return messageList.get(position);
        return null;
    }

    @Override
    public int getMessageCount() {
        return messageList.size();
    }

    @Override
    public boolean getForbidAllChatStatus() {
        return getLPSDKContext().getGlobalVM().getForbidAllStatus(LPConstants.LPForbidChatType.TYPE_GROUP);
    }

    @Override
    public boolean getForbidStatus(LPConstants.LPForbidChatType type) {
        return getLPSDKContext().getGlobalVM().getForbidAllStatus(type);
    }

    @Override
    public List<IMessageModel> getMessageList() {
        return messageList;
    }

    @Override
    public List<IExpressionModel> getExpressions() {
        // Returns a copy, so callers can change it without touching the context's list.
        return new ArrayList<>(getLPSDKContext().getExpressions());
    }

    /**
     * In the send overloads, a null recipient means a public message. Text overloads that take a
     * channel go to sendTextWithChannel, and the rest go to sendTextWithChecks.
     */
    @Override
    public void sendMessage(String revision) {
        sendMessageToUser(null, revision);
    }

    @Override
    public void sendMessage(String revision, String channel) {
        sendMessageToUser(null, revision, channel);
    }

    @Override
    public void sendMessage(String revision, Set<LPMessageAtUserModel> atUsers) {
        sendTextWithChecks(null, revision, null, atUsers);
    }

    @Override
    public void sendMessage(String revision, String channel, Set<LPMessageAtUserModel> atUsers) {
        sendTextWithChannel(null, revision, channel, null, atUsers);
    }

    @Override
    public void sendMessage(String revision, LPMessageReferenceModel referenceModel) {
        sendTextWithChecks(null, revision, referenceModel, null);
    }

    @Override
    public void sendMessage(String revision, String channel, LPMessageReferenceModel referenceModel) {
        sendTextWithChannel(null, revision, channel, referenceModel, null);
    }

    @Override
    public void sendMessage(String message, LPMessageReferenceModel referenceModel, Set<LPMessageAtUserModel> atUsers) {
        sendTextWithChecks(null, message, referenceModel, atUsers);
    }

    @Override
    public void sendMessage(String message, String channel, LPMessageReferenceModel referenceModel, Set<LPMessageAtUserModel> atUsers) {
        sendTextWithChannel(null, message, channel, referenceModel, atUsers);
    }

    @Override
    public void sendMessageToUser(IUserModel toUser, String revision) {
        sendTextWithChecks(toUser, revision, null, null);
    }

    @Override
    public void sendMessageToUser(IUserModel toUser, String revision, String channel) {
        sendTextWithChannel(toUser, revision, channel, null, null);
    }

    @Override
    public void sendMessage(String text, LPMessageDataModel dataModel) {
        // Goes straight to the chat server, with none of the empty and forbid checks the other
        // send paths apply.
        getLPSDKContext().getChatServer().sendMessage(text, dataModel, getLPSDKContext().getCurrentUser(), null, null, null, null);
    }

    @Override
    public void sendImageMessage(String fileName, int width, int height) {
        // Image overloads all end in sendImageWithChecks, with null for any recipient, reference
        // or at-users they do not take.
        sendImageMessageToUser(null, fileName, width, height);
    }

    @Override
    public void sendImageMessage(String fileName, int width, int height, Set<LPMessageAtUserModel> atUsers) {
        sendImageWithChecks(null, fileName, width, height, null, atUsers);
    }

    @Override
    public void sendImageMessage(String fileName, int width, int height, LPMessageReferenceModel referenceModel) {
        sendImageWithChecks(null, fileName, width, height, referenceModel, null);
    }

    @Override
    public void sendImageMessage(String fileName, int width, int height, LPMessageReferenceModel referenceModel, Set<LPMessageAtUserModel> atUsers) {
        sendImageWithChecks(null, fileName, width, height, referenceModel, atUsers);
    }

    @Override
    public void sendImageMessageToUser(IUserModel toUser, String fileName, int width, int height) {
        sendImageWithChecks(toUser, fileName, width, height, null, null);
    }

    @Override
    public void sendEmojiMessage(String fileName) {
        // Emoji overloads all end in sendEmojiWithChecks in the same way.
        sendEmojiMessageToUser(null, fileName);
    }

    @Override
    public void sendEmojiMessage(String fileName, Set<LPMessageAtUserModel> atUsers) {
        sendEmojiWithChecks(null, fileName, null, atUsers);
    }

    @Override
    public void sendEmojiMessage(String fileName, LPMessageReferenceModel referenceModel) {
        sendEmojiWithChecks(null, fileName, referenceModel, null);
    }

    @Override
    public void sendEmojiMessage(String fileName, LPMessageReferenceModel referenceModel, Set<LPMessageAtUserModel> atUsers) {
        sendEmojiWithChecks(null, fileName, referenceModel, atUsers);
    }

    @Override
    public void sendEmojiMessageToUser(IUserModel toUser, String fileName) {
        sendEmojiWithChecks(toUser, fileName, null, null);
    }

    @Override
    public void sendTranslateMessage(String messageID, String from, String to, String text, String originResult, String transResult) {
        getLPSDKContext().getChatServer().sendTranslateMessage(messageID, from, to, text, originResult, transResult);
    }

    @Override
    public void requestMsgRevoke(String number, String messageId) {
        // The room id is sent as a string. Any revoke event that comes back on the merged revoke
        // streams is handled by handleRevoke.
        getLPSDKContext().getChatServer().requestMsgRevoke(number, messageId, String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getCurrentUser().userId);
    }

    @Override
    public int getStudentPrivateChatRole() {
        return getLPSDKContext().getRoomInfo().studentPrivateChatRole;
    }

    @Override
    public boolean isLiveCanWhisper() {
        LPEnterRoomNative.LPPartnerConfig lpPartnerConfig = getLPSDKContext().getPartnerConfig();
        // A missing partner config counts as allowed; otherwise only the value 1 allows
        // whispering.
        return lpPartnerConfig == null || lpPartnerConfig.isLiveCanWhisper == 1;
    }

    /**
     * Creates the chat task queue and starts it at once. When the queue finishes, the login
     * history is loaded; when a task fails, the queue pauses and is retried.
     */
    public void startChatTaskQueue() {
        chatTaskQueue = getLPSDKContext().createChatTaskQueue(new LPSDKTaskQueue.LPTaskQueueListener() {
            @Override
            public void onTaskQueueShouldStart(LPSDKTaskQueue taskQueue) {

            }

            @Override
            public void onTaskQueueFinished(LPSDKTaskQueue taskQueue) {
                // Walks the login history from its last element to its first, parsing and masking
                // each, so the list's last element ends up earliest in messageList.
                List<LPMessageModel> chatLoginList = getLPSDKContext().getChatLoginModel().messageList;
                for (int i = chatLoginList.size() - 1; i >= 0; i--) {
                    LPMessageModel messageModel = chatLoginList.get(i);
                    messageModel.parse(messageParser);
                    maskPhoneNumber(messageModel);
                    messageList.add(messageModel);
                }
                // A single emission after all history is added, instead of one emission per
                // message.
                notifyDataSubject.onNext(messageList);
            }

            @Override
            public boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem taskItem) {
                // A task with an error pauses the queue. A retry is scheduled one second later on
                // the main thread, and any earlier timer is disposed so that only one retry is
                // pending.
                boolean logError = taskItem.getError() != null;
                if (logError) {
                    // Retry the queue after one second
                    LPRxUtils.dispose(retryDisposable);
                    retryDisposable = Observable.timer(1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(i -> taskQueue.retry());
                }
                // Returning true tells the queue to pause; it stays paused until the scheduled
                // retry calls taskQueue.retry().
                return logError;
            }
        });
        chatTaskQueue.start();
    }

    /**
     * Creates all subjects and the parser. If the login model or its message list is missing,
     * nothing else happens and messageList stays empty.
     */
    public final void initChatState() {
        receiveMessageSubject = PublishSubject.create();
        revokeSubject = PublishSubject.create();
        stickyListSubject = PublishSubject.create();
        notifyDataSubject = BehaviorSubject.create();
        translateSubject = PublishSubject.create();
        messageParser = new LPChatMessageParser(getLPSDKContext().getExpressions());

        // Nothing is emitted on notifyDataSubject here, so it holds no value until the first
        // change after subscription.
        if (getLPSDKContext().getChatLoginModel() == null || getLPSDKContext().getChatLoginModel().messageList == null)
            return;

        List<LPMessageModel> chatLoginList = getLPSDKContext().getChatLoginModel().messageList;
        // The same reverse walk as in onTaskQueueFinished: each history message is parsed, then
        // masked, then appended.
        for (int i = chatLoginList.size() - 1; i >= 0; i--) {
            LPMessageModel messageModel = chatLoginList.get(i);
            messageModel.parse(messageParser);
            maskPhoneNumber(messageModel);
            messageList.add(messageModel);
        }
    }

    // Drops the oldest messages beyond the pool size
    public final void trimMessageList() {
        if (messageList.size() <= messagePoolSize) {
            return;
        }
        // Removes size - pool entries from the front; for example, 503 messages with a pool of 500
        // loop three times, each time removing index 0.
        for (int i = messageList.size() - messagePoolSize; i > 0; i--) {
            messageList.remove(0);
        }
    }

    @Override
    public void setMessagePoolSize(int messagePoolSize) {
        // Clamps to 100..1000: 50 becomes 100, 2000 becomes 1000, and 300 stays 300. The list is
        // only trimmed to a smaller pool at the next add or revoke.
        this.messagePoolSize = Math.max(100, Math.min(messagePoolSize, 1000));
    }


    @Override
    public LPError forbidChat(IUserModel model, long duration) {
        // An assistant whose admin auth lacks forbidAndKick gets error -13, and no request is
        // sent. A null admin auth does not block. Success returns null.
        if (isAssistant() && getAdminAuth() != null && !getAdminAuth().forbidAndKick) {
            return LPError.getNewError(-13);
        }

        getLPSDKContext().getGlobalVM().forbidSingleChat(model, duration);
        return null;
    }

    @Override
    public void requestForbidAllChat(boolean forbidden) {
        // The same permission check as forbidChat, but a refusal returns silently with no error.
        if (isAssistant() && getAdminAuth() != null && !getAdminAuth().forbidAndKick) {
            return;
        }
        getLPSDKContext().getGlobalVM().requestForbidAllChat(forbidden);
    }

    @Override
    public void requestForbidList() {
        getLPSDKContext().getGlobalVM().requestForbidList();
    }

    public boolean isChatForbidden() {
        // Teachers and assistants, including group ones, are never counted as forbidden; every
        // other role follows the last value of selfChatForbidden.
        return !(getLPSDKContext().isTeacherOrAssistant() || getLPSDKContext().isGroupTeacherOrAssistant()) && selfChatForbidden;
    }

    @Override
    public Observable<LPResRoomForbidListModel> getObservableOfForbidList() {
        return getLPSDKContext().getGlobalVM().getPublishSubjectForbidList();
    }

    @Override
    public Observable<LPRoomForbidChatResult> getObservableOfForbidAllChatStatus() {
        return getLPSDKContext().getGlobalVM().getObservableOfForbidAllChatStatus();
    }

    @Override
    public Observable<Boolean> getObservableOfIsSelfChatForbid() {
        // Unlike the internal subscription, this stream delivers on the main thread.
        return getLPSDKContext().getGlobalVM().getPublishSubjectForbidChatSelf().observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A zero width or height turns the send into a text message whose content is the file name. It
     * goes through sendTextWithChecks, and the reference and at-users are dropped. Otherwise the
     * checks run in the same order as for text.
     */
    public void sendImageWithChecks(IUserModel toUser, String fileName, int width, int height, LPMessageReferenceModel referenceModel, Set<LPMessageAtUserModel> atUsers) {
        if (width == 0 || height == 0) {
            sendMessageToUser(toUser, fileName);
            return;
        }

        if (isChatForbidden()) {
            if (isSecretMsgSendForbid()) {
                // When secret-send is enabled, the blocked image is shown only on this device,
                // with data built from its file name and size, and nothing reaches the chat
                // server.
                LPMessageDataModel data = messageParser.getDataFromContent(fileName, width, height);
                addLocalMessage(fileName, data, getLPSDKContext().getCurrentUser(), toUser, null);
                return;
            }
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-19, "您已经被禁言了"));
            return;
        }

        if (isTeacherOrAssistantUser(toUser)) {
            if (!canSendWhenForbidden()) {
                if (isSecretMsgSendForbid()) {
                    LPMessageDataModel data = messageParser.getDataFromContent(fileName, width, height);
                    addLocalMessage(fileName, data, getLPSDKContext().getCurrentUser(), toUser, null);
                    return;
                }
                getLPSDKContext().getRoomErrorListener().onError(new LPError(-19, "禁言状态不能发送消息"));
                return;
            }
        } else {

            // Forbid-all of type TYPE_GROUP blocks only students and visitors in this branch;
            // other roles continue.
            if (getLPSDKContext().getGlobalVM().getForbidAllStatus(LPConstants.LPForbidChatType.TYPE_GROUP) &&
                    (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student || getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Visitor)) {
                if (isSecretMsgSendForbid()) {
                    LPMessageDataModel data = messageParser.getDataFromContent(fileName, width, height);
                    addLocalMessage(fileName, data, getLPSDKContext().getCurrentUser(), toUser, null);
                    return;
                }
                getLPSDKContext().getRoomErrorListener().onError(new LPError(-19, "禁言状态不能发送消息"));
                return;
            }

            // Requires a non-null recipient, because a public message also lands in this branch.
            // Teacher and assistant recipients were handled in the first branch.
            if (toUser != null && getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student &&
                    (toUser.getType() == LPConstants.LPUserType.Student || toUser.getType() == LPConstants.LPUserType.Visitor)) {
                getLPSDKContext().getRoomErrorListener().onError(new LPError(-19, "学生不能与学生私聊"));
                return;
            }
        }

        LPMessageDataModel data = messageParser.getDataFromContent(fileName, width, height);
        getLPSDKContext().getChatServer().sendMessage(fileName, data, getLPSDKContext().getCurrentUser(), toUser, null, referenceModel, atUsers);
    }

    /**
     * Checks run in a fixed order, and the first one that fails ends the send. First, the sender's
     * own forbid. Then, for a teacher or assistant recipient, canSendWhenForbidden. Otherwise,
     * group forbid-all for students and visitors, and then student-to-student or
     * student-to-visitor whispers. With secret-send enabled, a forbid block shows the message
     * locally instead of raising error -19, but a whisper between students is always rejected.
     */
    public final void sendTextWithChecks(IUserModel toUser, String revision, LPMessageReferenceModel referenceModel, Set<LPMessageAtUserModel> atUsers) {
        // Null and empty text both return here without any callback or error.
        if (TextUtils.isEmpty(revision)) {
            return;
        }

        if (isChatForbidden()) {
            if (isSecretMsgSendForbid()) {
                addLocalMessage(revision, null, getLPSDKContext().getCurrentUser(), toUser, null);
                return;
            }
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-19, "您已经被禁言了"));
            return;
        }

        if (isTeacherOrAssistantUser(toUser)) {
            if (!canSendWhenForbidden()) {
                if (isSecretMsgSendForbid()) {
                    addLocalMessage(revision, null, getLPSDKContext().getCurrentUser(), toUser, null);
                    return;
                }
                getLPSDKContext().getRoomErrorListener().onError(new LPError(-19, "禁言状态不能发送消息"));
                return;
            }
        } else {

            if (getLPSDKContext().getGlobalVM().getForbidAllStatus(LPConstants.LPForbidChatType.TYPE_GROUP) &&
                    (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student || getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Visitor)) {
                if (isSecretMsgSendForbid()) {
                    addLocalMessage(revision, null, getLPSDKContext().getCurrentUser(), toUser, null);
                    return;
                }
                getLPSDKContext().getRoomErrorListener().onError(new LPError(-19, "禁言状态不能发送消息"));
                return;
            }

            if (toUser != null && getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student &&
                    (toUser.getType() == LPConstants.LPUserType.Student || toUser.getType() == LPConstants.LPUserType.Visitor)) {
                getLPSDKContext().getRoomErrorListener().onError(new LPError(-19, "学生不能与学生私聊"));
                return;
            }
        }

        String revisionStr = revision;
        // For example, 450 characters of text are cut to the first 400 before sending.
        if (revision.length() > MAX_TEXT_LENGTH)
            revisionStr = revision.substring(0, MAX_TEXT_LENGTH);
        getLPSDKContext().getChatServer().sendMessage(revisionStr, getLPSDKContext().getCurrentUser(), toUser, null, referenceModel, atUsers);
    }

    /**
     * Uses the same check chain as the text path. The emoji data is always built with a width and
     * height of 0.
     */
    public void sendEmojiWithChecks(IUserModel toUser, String fileName, LPMessageReferenceModel referenceModel, Set<LPMessageAtUserModel> atUsers) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        if (isChatForbidden()) {
            if (isSecretMsgSendForbid()) {
                LPMessageDataModel data = messageParser.getDataFromContent(fileName, 0, 0);
                addLocalMessage(fileName, data, getLPSDKContext().getCurrentUser(), toUser, null);
                return;
            }
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-19, "您已经被禁言了"));
            return;
        }

        if (isTeacherOrAssistantUser(toUser)) {
            if (!canSendWhenForbidden()) {
                if (isSecretMsgSendForbid()) {
                    LPMessageDataModel data = messageParser.getDataFromContent(fileName, 0, 0);
                    addLocalMessage(fileName, data, getLPSDKContext().getCurrentUser(), toUser, null);
                    return;
                }
                getLPSDKContext().getRoomErrorListener().onError(new LPError(-19, "禁言状态不能发送消息"));
                return;
            }
        } else {

            if (getLPSDKContext().getGlobalVM().getForbidAllStatus(LPConstants.LPForbidChatType.TYPE_GROUP) &&
                    (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student || getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Visitor)) {
                if (isSecretMsgSendForbid()) {
                    LPMessageDataModel data = messageParser.getDataFromContent(fileName, 0, 0);
                    addLocalMessage(fileName, data, getLPSDKContext().getCurrentUser(), toUser, null);
                    return;
                }
                getLPSDKContext().getRoomErrorListener().onError(new LPError(-19, "禁言状态不能发送消息"));
                return;
            }

            if (toUser != null && getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student &&
                    (toUser.getType() == LPConstants.LPUserType.Student || toUser.getType() == LPConstants.LPUserType.Visitor)) {
                getLPSDKContext().getRoomErrorListener().onError(new LPError(-19, "学生不能与学生私聊"));
                return;
            }
        }

        LPMessageDataModel data = messageParser.getDataFromContent(fileName, 0, 0);
        getLPSDKContext().getChatServer().sendMessage(fileName, data, getLPSDKContext().getCurrentUser(), toUser, null, referenceModel, atUsers);
    }

    /**
     * The same check chain as sendTextWithChecks, but the channel is passed on, including to
     * local-only messages, and the text is not cut to MAX_TEXT_LENGTH.
     */
    public final void sendTextWithChannel(IUserModel toUser, String revision, String channel, LPMessageReferenceModel referenceModel, Set<LPMessageAtUserModel> atUsers) {
        if (TextUtils.isEmpty(revision)) {
            return;
        }

        if (isChatForbidden()) {
            if (isSecretMsgSendForbid()) {
                addLocalMessage(revision, null, getLPSDKContext().getCurrentUser(), toUser, channel);
                return;
            }
            getLPSDKContext().getRoomErrorListener().onError(new LPError(-19, "您已经被禁言了"));
            return;
        }

        if (isTeacherOrAssistantUser(toUser)) {
            if (!canSendWhenForbidden()) {
                if (isSecretMsgSendForbid()) {
                    addLocalMessage(revision, null, getLPSDKContext().getCurrentUser(), toUser, channel);
                    return;
                }
                getLPSDKContext().getRoomErrorListener().onError(new LPError(-19, "禁言状态不能发送消息"));
                return;
            }
        } else {
            if (getLPSDKContext().getGlobalVM().getForbidAllStatus(LPConstants.LPForbidChatType.TYPE_GROUP) &&
                    (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student || getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Visitor)) {
                if (isSecretMsgSendForbid()) {
                    addLocalMessage(revision, null, getLPSDKContext().getCurrentUser(), toUser, channel);
                    return;
                }
                getLPSDKContext().getRoomErrorListener().onError(new LPError(-19, "禁言状态不能发送消息"));
                return;
            }

            if (toUser != null && getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student &&
                    (toUser.getType() == LPConstants.LPUserType.Student || toUser.getType() == LPConstants.LPUserType.Visitor)) {
                getLPSDKContext().getRoomErrorListener().onError(new LPError(-19, "学生不能与学生私聊"));
                return;
            }
        }

        getLPSDKContext().getChatServer().sendMessage(revision, getLPSDKContext().getCurrentUser(), toUser, channel, referenceModel, atUsers);
    }


    /**
     * Removes the first message whose id equals the revoked id. The break is needed because
     * removing an item during a for-each would make the next loop step throw
     * ConcurrentModificationException.
     */
    private void handleRevoke(LPMessageRevoke lpMessageRevoke) throws Exception {
        boolean hasRemove = false;
        for (IMessageModel item : messageList) {
            if (lpMessageRevoke.messageId.equals(item.getId())) {
                messageList.remove(item);
                hasRemove = true;
                break;
            }
        }

        // The list is emitted again only when something was actually removed.
        if (hasRemove) {
            trimMessageList();
            notifyDataSubject.onNext(messageList);
        }
        // The revoke is forwarded whether or not a matching message was found locally.
        revokeSubject.onNext(lpMessageRevoke);
    }

    @Override
    public Observable<LPMessageRevoke> getObservableOfMsgRevoke() {
        return revokeSubject;
    }

    @Override
    public void requestMsgStickyList(List<IMessageModel> currentStickyList) {
        getLPSDKContext().getRoomServer().requestChatSticky(currentStickyList);
    }

    @Override
    public Observable<List<IMessageModel>> getObservableOfMsgStickyList() {
        return stickyListSubject;
    }

    // Whether messages to a teacher or assistant may be sent while chat is forbidden
    public boolean canSendWhenForbidden() {
        if (getLPSDKContext().isTeacherOrAssistant() || getLPSDKContext().isGroupTeacherOrAssistant()) {
            return true;
        }
        if (!getLPSDKContext().getGlobalVM().getForbidAllStatus(LPConstants.LPForbidChatType.TYPE_GROUP)) {
            return true;
        }
        return getLPSDKContext().getPartnerConfig().canWisperTeacherInForbidAllMode == 1;
    }

    @Override
    public Observable<Boolean> reportMessage(List<String> errorContent, IMessageModel messageModel) {
        return getLPSDKContext().getWebServer().roomChatReport(errorContent,
                getLPSDKContext().getPartnerId(),
                String.valueOf(getLPSDKContext().getRoomInfo().roomId),
                getLPSDKContext().getCurrentUser(),
                messageModel);
    }

    @Override
    public Observable<LPWhisperListModel> getObservableOfWhisperList() {
        return getLPSDKContext().getChatServer().getObservableOfWhisperList();
    }

    @Override
    public void requestWhisperList(String number, int page) {
        // For example, page 2 asks for 20 entries starting at offset 40; page 0 starts at 0.
        getLPSDKContext().getChatServer().requestWhisperList(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getCurrentUser().number, number, PAGE_SIZE * page, PAGE_SIZE);
    }

    @Override
    public Observable<List<String>> getObservableOfChatQuickReplyList() {
        // Sends role code 0 for students and 1 for every other user type.
        return getLPSDKContext().getWebServer().getChatQuickReplyList(String.valueOf(getLPSDKContext().getRoomInfo().roomId),
                getLPSDKContext().getCurrentUser().type == LPConstants.LPUserType.Student ? 0 : 1);
    }

    @Override
    public Observable<LPUploadDocModel> getObservableOfUploadImage(String imageFileStr) {
        return getLPSDKContext().getWebServer().uploadChatImage(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getRoomToken(), imageFileStr);
    }

    public final boolean isTeacherOrAssistantUser(IUserModel fromUser) {
        // A null user returns false, which sends public messages into the else branch of the send
        // checks.
        return fromUser != null && (fromUser.getType() == LPConstants.LPUserType.Teacher || fromUser.getType() == LPConstants.LPUserType.Assistant);
    }

    public final boolean isAssistant() {
        return getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant;
    }

    /**
     * May return null; forbidChat and requestForbidAllChat check for that before reading
     * forbidAndKick.
     */
    public final LPAdminAuthModel getAdminAuth() {
        return getLPSDKContext().getGlobalVM().getAdminAuth();
    }

    // Shows a message only locally, without sending it to the server
    public final void addLocalMessage(String content, LPMessageDataModel dataModel, LPUserModel fromUser, IUserModel toUser, String channel) {
        if (getLPSDKContext().isAudition()) {
            return;
        }

        LPMessageModel message = new LPMessageModel();
        message.messageType = "message_receive";
        message.id = "local-" + Calendar.getInstance().getTimeInMillis();
        message.timestamp = Calendar.getInstance().getTime();
        message.newTime = Calendar.getInstance().getTime();
        message.content = content;
        message.data = dataModel;
        message.from = new LPMessageUserModel(fromUser.userId);
        message.from.setUser(fromUser);
        message.toUser = toUser == null ? null : new LPMessageUserModel(toUser.getUserId());
        if (toUser != null) {
            // The cast requires a non-null recipient to be an LPUserModel; any other IUserModel
            // implementation throws ClassCastException here.
            message.toUser.setUser((LPUserModel) toUser);
        }
        // A public message uses "-1" as its target; a private one uses the recipient's user id.
        message.to = toUser == null ? "-1" : toUser.getUserId();
        message.fromUserId = fromUser.userId;
        message.channel = channel;
        message.parse(messageParser);
        messageList.add(message);

        receiveMessageSubject.onNext(message);
        trimMessageList();
        notifyDataSubject.onNext(messageList);
    }

    // Replaces the middle four digits of mobile numbers with asterisks
    public final void maskPhoneNumber(LPMessageModel lpMessageModel) {
        if (!shouldHidePhoneNumber(lpMessageModel))
            return;

        // Matches 11 digits that start with 1 followed by 3-9. For example, "13812345678" becomes
        // "138****5678", because indices 3 to 6 are replaced.
        Pattern MOBILE_PATTERN = Pattern.compile("(1[3-9][0-9])\\d{8}");
        String result = lpMessageModel.content;
        Matcher matcher = MOBILE_PATTERN.matcher(result);
        while (matcher.find()) {
            String phone = matcher.group();
            StringBuilder builder = new StringBuilder(phone);
            builder.replace(3, 7, "****");
            // String.replace swaps every occurrence of that number in the text, not only the match
            // just found.
            result = result.replace(phone, builder);
        }
        lpMessageModel.content = result;
    }

    public final boolean shouldHidePhoneNumber(LPMessageModel lpMessageModel) {
        // Every condition must hold: the partner flag is on, the sender is not a teacher or
        // assistant, the sender's number differs from the current user's, and the current user is
        // not a teacher or assistant. So teachers and assistants see raw numbers, and senders see
        // their own numbers unmasked.
        return getLPSDKContext().getPartnerConfig().enableHideStudentPhoneNumber &&
                lpMessageModel.from.type != LPConstants.LPUserType.Assistant &&
                lpMessageModel.from.type != LPConstants.LPUserType.Teacher &&
                !TextUtils.equals(lpMessageModel.from.number, getLPSDKContext().getCurrentUser().getNumber()) &&
                getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Teacher &&
                getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Assistant;
    }

    /**
     * Writes three keys into the caller's map, replacing any values already stored under them.
     */
    public final void putDeviceInfo(HashMap<String, String> parameters) {
        parameters.put("brand", Build.BRAND);
        parameters.put("model", Build.MODEL);
        parameters.put("version", Build.VERSION.RELEASE);
    }
}
