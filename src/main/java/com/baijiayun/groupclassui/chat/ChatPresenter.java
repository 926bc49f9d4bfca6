/*
 * Keeps the chat panel's message lists for a live room and turns room events into list changes and
 * view callbacks. subscribe wires the room's chat and online-user streams onto the main thread: a
 * one-shot snapshot fills the lists, then received messages, revokes, translations and fake
 * join/leave lines are added or removed one by one. messageModelList holds everything shown, and
 * imageMessageModelList holds only image messages, in the same order, for the gallery. Outgoing
 * images sit in an upload queue as placeholders until the server echoes them back. setRouter must
 * be called before subscribe or any method that reaches the live room, and unSubscribe or destroy
 * stops all streams.
 */
package com.baijiayun.groupclassui.chat;

import android.content.Context;
import android.text.TextUtils;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPMessageRevoke;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.utils.CommonUtils;
import com.baijiayun.livecore.utils.LPChatMessageParser;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.liveuibase.widgets.courseware.models.UploadingImageModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class ChatPresenter implements IChatContract.Presenter {

    /**
     * Cap on messageModelList; trimMessagePool enforces it before each received message is added.
     */
    private static final int DEFAULT_MESSAGE_POOL_SIZE = 500;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Kept apart from compositeDisposable because the snapshot subscription disposes itself after
     * its first non-empty emission.
     */
    private Disposable msgChangeDisposable;
    private IChatContract.View listener;
    private Context context;

    private List<IMessageModel> messageModelList = new CopyOnWriteArrayList<>();
    private List<IMessageModel> imageMessageModelList = new CopyOnWriteArrayList<>();

    private IRouter router;
    /**
     * Time of the last join/leave message that got a visible timestamp; 0 makes the first one
     * always get a stamp.
     */
    private long lastUserInUserOutTimestamp = 0;
    private boolean isDestroy = false;
    private LinkedBlockingQueue<UploadingImageModel> imageMessageUploadingQueue;
    private OnChatFilterListener mOnChatFilterListener;
    /**
     * Non-null while an upload is in flight; volatile because it is cleared from the upload
     * callbacks.
     */
    private volatile UploadingImageModel uploadingModel;

    /**
     * Maps "[name]" and "[key]" tokens to expression image URLs; filled in subscribe.
     */
    private Map<String, String> expressions;



    ChatPresenter(IChatContract.View listener, Context context) {
        this.context = context;
        this.listener = listener;
        imageMessageUploadingQueue = new LinkedBlockingQueue<>();
        expressions = new HashMap<>();
    }

    /**
     * Uploads the first queued image whose upload URL is empty, one at a time. An image whose
     * upload URL is already set is not uploaded again. On failure the image stays in the queue
     * with an empty upload URL, so reUploadImage retries the same image.
     */
    private void continueUploadQueue() {
        // Only one upload runs at a time; the success callback starts the next one.
        if (uploadingModel != null) return;
        UploadingImageModel next = null;
        for (UploadingImageModel queued : imageMessageUploadingQueue) {
            if (TextUtils.isEmpty(queued.getUploadUrl())) {
                next = queued;
                break;
            }
        }
        final UploadingImageModel model = next;
        if (model != null) {
            uploadingModel = model;
            compositeDisposable.add(router.getLiveRoom().getChatVM().getObservableOfUploadImage(model.getUrl())
                    .subscribe(imageUploadResult -> {
                        String url = LPChatMessageParser.toImageMessage(imageUploadResult.url);
                        // router is null after destroy, so a late success neither sends the
                        // message nor marks the image uploaded.
                        if (router != null) {
                            router.getLiveRoom().getChatVM().sendImageMessageToUser(null, url, imageUploadResult.width,
                                    imageUploadResult.height);
                            model.setUploadUrl(imageUploadResult.url);
                        }
                        uploadingModel = null;
                        // Clearing uploadingModel before recursing lets the next queued image
                        // start.
                        continueUploadQueue();
                    }, throwable -> {
                        // Cleared before the destroy check so a later reUploadImage can start
                        // again even after a failure.
                        uploadingModel = null;
                        if (isDestroy) return;
                        // Status 1 marks the placeholder as failed so the view can offer a retry.
                        model.setStatus(1);
                        listener.notifyMessageDataSetChange();
                    }));
        }
    }

    /**
     * Removes entries from the head until the list is back to 500. Entries with a fake user-in or
     * user-out id are skipped and kept. Removed images are also dropped
     * from the image list, so gallery indexes stay aligned.
     */
    private void trimMessagePool() {
        if (messageModelList.size() <= DEFAULT_MESSAGE_POOL_SIZE) {
            return;
        }
        int i = 0;
        // i only advances past kept fake entries; after a removal the next entry shifts into slot
        // i. The loop ends when only fakes remain past i, so the list can stay above 500.
        while (messageModelList.size() > DEFAULT_MESSAGE_POOL_SIZE && i < messageModelList.size()) {
            if ("fake_message_user_in".equals(messageModelList.get(i).getId())
                    || "fake_message_user_out".equals(messageModelList.get(i).getId())) {
                i++;
                continue;
            }
            IMessageModel model = messageModelList.remove(i);
            if (model.getMessageType() == LPConstants.MessageType.Image) {
                imageMessageModelList.remove(model);
            }
        }
    }

    void closeChatWindow() {
        router.getSubjectByKey(EventKey.DisplayChat).onNext(false);
    }

    /**
     * Builds a local-only join or leave line, such as "name [ teacher ] entered". Its fixed fake
     * id keeps trimMessagePool from removing it.
     */
    IMessageModel constructFakeUserInAndOutMsg(IUserModel userModel, boolean isIn) {
        LPMessageModel messageModel = new LPMessageModel();
        StringBuilder msg = new StringBuilder();
        msg.append(CommonUtils.getEncodePhoneNumber(userModel.getName()));
        if (userModel.getType() == LPConstants.LPUserType.Teacher) {
            msg.append(" [ ");
            msg.append(context.getString(R.string.lp_override_role_teacher));
            msg.append(" ] ");

        } else if (userModel.getType() == LPConstants.LPUserType.Assistant) {
            msg.append(" [ ");
            msg.append(context.getString(R.string.bjysc_role_assistant));
            msg.append(" ] ");
        }
        if (isIn) {
            msg.append(String.format(" %s", context.getString(R.string.base_live_enter_room)));
            messageModel.id = "fake_message_user_in";
        } else {
            msg.append(String.format(" %s", context.getString(R.string.base_live_leave_room)));
            messageModel.id = "fake_message_user_out";
        }
        // Stamps a time at most once per minute. With events at 0s, 30s and 70s, only the first
        // and third get newTime, because the timestamp moves only when a stamp is given.
        if (System.currentTimeMillis() - lastUserInUserOutTimestamp > 1000 * 60) {
            messageModel.newTime = new Date();
            lastUserInUserOutTimestamp = System.currentTimeMillis();
        }
        messageModel.content = msg.toString();
        return messageModel;
    }

    @Override
    public void destroy() {
        // unSubscribe sets isDestroy, so sendImageMessage returns before touching the queue that
        // is nulled below.
        unSubscribe();
        listener = null;
        router = null;
        if (imageMessageUploadingQueue != null) imageMessageUploadingQueue.clear();
        imageMessageUploadingQueue = null;
        messageModelList.clear();
        imageMessageModelList.clear();
        mOnChatFilterListener = null;
    }

    boolean enableFixChatPanel1v1() {
        return router.getLiveRoom().enableFixChatPanel1v1();
    }

    void forbidChat(boolean forbid) {
        router.getLiveRoom().getChatVM().requestForbidAllChat(forbid);

    }

    /**
     * Same order as imageMessageModelList, so an index from getIndexOfChatImage addresses this
     * list.
     */
    List<String> getChatImageUrls() {
        List<String> imageUrlList = new ArrayList<>();
        for (IMessageModel messageModel : imageMessageModelList) {
            imageUrlList.add(messageModel.getUrl());
        }
        return imageUrlList;
    }

    public IUserModel getCurrentUser() {
        // An empty user stands in when the room is gone, so callers need not check for null.
        if (router.getLiveRoom() == null) {
            return new LPUserModel();
        }
        return router.getLiveRoom().getCurrentUser();
    }

    @Override
    public Map<String, String> getExpressions() {
        return expressions;
    }

    boolean getForbidAllChatStatus() {
        return router.getLiveRoom().getForbidAllChatStatus();
    }

    /**
     * Returns the list size when no image URL matches.
     */
    int getIndexOfChatImage(String url) {
        int index = 0;
        for (IMessageModel messageModel : imageMessageModelList) {
            if (url.equals(messageModel.getUrl())) {
                break;
            }
            index++;
        }
        return index;
    }

    /**
     * Returns null for any out-of-range position instead of throwing.
     */
    IMessageModel getMessage(int position) {
        if (position >= 0 && position < messageModelList.size()) {
            return messageModelList.get(position);
        }
        return null;
    }

    int getMessageCount() {
        return messageModelList.size();
    }

    int getOnlineUserCount() {
        return router.getLiveRoom().getOnlineUserVM().getAllCount();
    }

    @Override
    public void getQuickReplyList() {
        compositeDisposable.add(router.getLiveRoom().getChatVM()
                .getObservableOfChatQuickReplyList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(quickReplyModels -> {
                    listener.notifyQuickReplyList(quickReplyModels);
                }, throwable -> {

                }));
    }

    @Override
    public int getRecallStatus(IMessageModel mm) {
        // The sender check comes first, so a teacher's own message yields 1, not 2. 1 means own
        // message, 2 means a teacher or assistant viewing another user's message, 0 means no
        // recall.
        if (router.getLiveRoom().getCurrentUser().getNumber().equals(mm.getFrom().getNumber())) {
            return 1;
        }
        if (router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant ||
                router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            return 2;
        }
        return 0;
    }

    @Override
    public void reCallMessage(IMessageModel mm) {
        router.getLiveRoom().getChatVM().requestMsgRevoke(mm.getId(), mm.getFrom().getUserId());
    }

    /**
     * Restarts the queue, which picks the first image still lacking an upload URL, usually the
     * failed one.
     */
    void reUploadImage() {
        continueUploadQueue();
    }

    @Override
    public void reportMessage(List<String> reasons, IMessageModel mm) {
        compositeDisposable.add(router.getLiveRoom().getChatVM().reportMessage(reasons, mm)
                .subscribe(success -> router.getSubjectByKey(EventKey.ReminderMessage).onNext(context.getString(R.string.bjy_base_submit_success)),
                        throwable -> router.getSubjectByKey(EventKey.ReminderErrorMessage).onNext(context.getString(R.string.bjy_base_submit_fail))));
    }

    void sendEmojiMessage(String emoji) {
        router.getLiveRoom().getChatVM().sendEmojiMessage(emoji);
    }

    /**
     * The placeholder goes into the message list and the upload queue but not the image list; it
     * is inserted at the end and scrolled to before the upload starts.
     */
    void sendImageMessage(String url) {

        if (isDestroy) return;
        UploadingImageModel model = new UploadingImageModel(url, getCurrentUser(), null);
        imageMessageUploadingQueue.offer(model);
        messageModelList.add(model);
        listener.notifyMessageItemInsert(getMessageCount() - 1, true);
        continueUploadQueue();

    }

    void sendTextMessage(String text) {
        // A filter listener that returns true blocks the send.
        if (mOnChatFilterListener != null && mOnChatFilterListener.onChatFilterListener(text)) return;
        router.getLiveRoom().getChatVM().sendMessage(text);
    }

    @Override
    public void sendTranslateMessage(String messageId, String source, String target, String originalContent,
                                     String imgUrl, String type) {
        router.getLiveRoom().getChatVM()
                .sendTranslateMessage(messageId, source, target, originalContent, imgUrl, type);
    }

    void setOnChatFilterListener(OnChatFilterListener listener) {
        mOnChatFilterListener = listener;
    }

    @Override
    public void setRouter(IRouter router) {
        this.router = router;
    }

    void showMessageSendFragment(String text) {
        router.getSubjectByKey(EventKey.ShowMessageSendFragment).onNext(text);
    }

    @Override
    public void subscribe() {
        // Resets the flag set by unSubscribe so uploads and image sends work after re-subscribing.
        isDestroy = false;
        for (LPExpressionModel model : router.getLiveRoom().getExpressions()) {
            expressions.put("[" + model.name + "]", model.url);
            expressions.put("[" + model.key + "]", model.url);
            expressions.put("[" + model.name + "]", model.url);
        }
        // One-shot: the first non-empty snapshot replaces both lists, then the subscription
        // disposes itself, and later changes arrive through the receive stream.
        msgChangeDisposable = router.getLiveRoom().getChatVM().getObservableOfNotifyDataChange()
                .filter(data -> data.size() > 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    messageModelList.clear();
                    imageMessageModelList.clear();
                    messageModelList.addAll(data);
                    for (IMessageModel messageModel : data) {
                        if (messageModel.getMessageType() == LPConstants.MessageType.Image) {
                            imageMessageModelList.add(messageModel);
                        }
                    }
                    listener.notifyMessageDataSetChange();
                    LPRxUtils.dispose(msgChangeDisposable);
                });
        compositeDisposable.add(router.getLiveRoom().getChatVM().getObservableOfReceiveMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messageModel -> {
                    // Trimming runs before the add, so the new message is never removed.
                    trimMessagePool();
                    messageModelList.add(messageModel);
                    if (messageModel.getMessageType() == LPConstants.MessageType.Image) {
                        imageMessageModelList.add(messageModel);
                    }
                    // When the server echoes the user's own image, the placeholder whose upload
                    // URL equals the echoed URL is dropped from the queue and both lists, leaving
                    // only the real message.
                    if (messageModel.getMessageType() == LPConstants.MessageType.Image && messageModel.getFrom().equals(router.getLiveRoom().getCurrentUser())) {
                        UploadingImageModel model = null;
                        for (IMessageModel image : imageMessageUploadingQueue) {
                            if (messageModel.getUrl().equals(((UploadingImageModel) image).getUploadUrl())) {
                                model = (UploadingImageModel) image;
                                break;
                            }
                        }
                        if (model != null) {
                            imageMessageUploadingQueue.remove(model);
                            messageModelList.remove(model);
                            imageMessageModelList.remove(model);
                        }
                    }

                    // Unread count applies only to other users' messages: it resets to 0 while the
                    // chat window is shown, else grows by one.
                    if (!messageModel.getFrom().equals(router.getLiveRoom().getCurrentUser())) {
                        if (router.getSubjectValueByKey(EventKey.DisplayChat, Boolean.class, false)) {
                            router.getSubjectByKey(EventKey.NewMsgCount).onNext(0);
                        } else {
                            int newMsgCount = router.getSubjectValueByKey(EventKey.NewMsgCount, Integer.class, 0);
                            router.getSubjectByKey(EventKey.NewMsgCount).onNext(newMsgCount + 1);
                        }
                    }
                    // The second argument is true for the user's own messages.
                    listener.notifyMessageItemInsert(getMessageCount() - 1, messageModel.getFrom().equals(router.getLiveRoom().getCurrentUser()));
                }));
        compositeDisposable.add(router.getLiveRoom().getChatVM().getObservableOfReceiveTranslateMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(translateMessageModel -> listener.notifyTranslateMessage(translateMessageModel)));

        compositeDisposable.add(router.getLiveRoom().getOnlineUserVM().getObservableOfOnlineUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(users -> listener.notifyOnlineUserCountChange()));
        compositeDisposable.add(router.getLiveRoom().getChatVM().getObservableOfForbidAllChatStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(forbidAllChatStatus -> listener.notifyForbidStatus(forbidAllChatStatus.isForbid)));
        // Skips the current user and, unless the partner config enables it, assistants.
        compositeDisposable.add(router.getLiveRoom().getObservableOfUserIn()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(userInIMMessage -> !router.getLiveRoom().getCurrentUser().equals(userInIMMessage.getUser()))
                .filter(userInIMMessage -> userInIMMessage.getUser().getType() != LPConstants.LPUserType.Assistant ||
                        router.getLiveRoom().getPartnerConfig().enableTipAssistantInOutRoom)
                .subscribe(userInIMMessage -> {
                    messageModelList.add(constructFakeUserInAndOutMsg(userInIMMessage.getUser(), true));
                    listener.notifyMessageItemInsert(getMessageCount() - 1, true);
                }));
        compositeDisposable.add(router.getLiveRoom().getOnlineUserVM().getObservableOfUserOut()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(userOutID -> !userOutID.equals(router.getLiveRoom().getCurrentUser()))
                .filter(iUserModel -> iUserModel.getType() != LPConstants.LPUserType.Assistant ||
                        router.getLiveRoom().getPartnerConfig().enableTipAssistantInOutRoom)
                .subscribe(iUserModel -> {
                    messageModelList.add(constructFakeUserInAndOutMsg(iUserModel, false));
                    listener.notifyMessageItemInsert(getMessageCount() - 1, true);
                }));
        compositeDisposable.add(router.getLiveRoom().getOnlineUserVM().getObservableOfOnLineUserCount()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userInIMMessage -> {
                    if (listener != null) {
                        listener.notifyOnlineUserCountChange();
                    }
                }));
        //消息撤回
        compositeDisposable.add(router.getLiveRoom().getChatVM().getObservableOfMsgRevoke().observeOn(AndroidSchedulers.mainThread()).subscribe((LPMessageRevoke revoke) -> {
            int position = -1;
            // Removes the revoked id from the image list first, so gallery indexes match the
            // message list again.
            if (revoke.messageId == null) return;
            for (IMessageModel model : imageMessageModelList) {
                if (revoke.messageId.equals(model.getId())) {
                    imageMessageModelList.remove(model);
                    break;
                }
            }
            // position stays -1 when the id is not in the message list, and -1 is passed to the
            // view as is.
            for (int i = 0; i < messageModelList.size(); i++) {
                IMessageModel model = messageModelList.get(i);
                if (revoke.messageId.equals(model.getId())) {
                    messageModelList.remove(model);
                    position = i;
                    break;
                }
            }
            listener.notifyMessageItemRemove(position);
        }));

    }

    /**
     * 定位到翻译的信息
     *
     * @param result ob LPMessageTranslateModel
     * @return position
     */
    int translateMessage(LPMessageTranslateModel result) {
        int position = -1;
        for (int i = 0; i < messageModelList.size(); i++) {
            // A translation is matched by sender user id joined with the send time in
            // milliseconds; user "12" at time 1000 gives key "121000".
            if (messageModelList.get(i) != null && messageModelList.get(i).getFrom() != null &&
                    (messageModelList.get(i).getFrom().getUserId() + messageModelList.get(i).getTime().getTime()).equals(result.messageId)) {
                if (result.content != null) {
                    position = i;
                    break;
                }
            }
        }
        if (position >= 0 && position < messageModelList.size()) {
            LPMessageModel messageModel = (LPMessageModel) messageModelList.get(position);
            if (result.code == 0) {
                // Keeps the text before the first "-@translate@-" marker and appends the new
                // result, so a repeat translation replaces the old one.
                String[] temp = messageModel.getContent().split("-@translate@-");
                messageModel.setContent(temp[0] + "-@translate@-" + result.result);
            } else if (result.code == 1) {
                // Failure text is chosen by the default locale's country, in Chinese only for
                // "cn".
                String out = "Translate Fail!";
                if (Locale.getDefault().getCountry().equalsIgnoreCase("cn")) {
                    out = "翻译失败";
                }
                messageModel.setContent(messageModel.getContent() + "-@translate@-" + out);
            }
            messageModelList.set(position, messageModel);
            return position;
        }
        return -1;
    }

    /**
     * clear, not dispose, leaves compositeDisposable usable for a later subscribe; uploadingModel
     * is reset so the next upload can start.
     */
    public void unSubscribe() {
        LPRxUtils.dispose(msgChangeDisposable);
        compositeDisposable.clear();
        uploadingModel = null;
        isDestroy = true;
    }
}
