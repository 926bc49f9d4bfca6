/*
 * Keeps a bounded in-memory chat history for playback. The constructor creates the subjects and
 * parser, then subscribes to the room server's message stream and to two clear signals. Each
 * incoming batch has its non-private messages parsed, is appended and trimmed to poolSize, and is
 * then published twice: the whole pool on notifyDataSubject and a copy of just the batch on
 * receivedSubject. A clear signal empties the pool and republishes it. destroy completes both
 * subjects and drops the subscriptions, while release only empties the pool.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.playback.bean.models.LPExpressionModel;
import com.baijiayun.playback.bean.models.LPMessageModel;
import com.baijiayun.playback.bean.models.imodels.IMessageModel;
import com.baijiayun.playback.bean.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.util.LPChatMessageParser;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.playback.viewmodel.ChatVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

public class ChatVMImpl extends BaseVM implements ChatVM {
    /**
     * Cap applied by trimMessagePool after each batch; setMessagePoolSize clamps new values into
     * 100 to 1000.
     */
    public int poolSize = 500;//保存的message数量
    /**
     * Oldest first: batches are appended at the end and trimming removes from index 0, so
     * getMessage(0) is the oldest kept message.
     */
    public ArrayList<IMessageModel> messages = new ArrayList<>();
    public LPChatMessageParser messageParser;//解析表情的

    public PublishSubject<List<IMessageModel>> receivedSubject;
    public PublishSubject<List<IMessageModel>> notifyDataSubject;
    public Disposable messageListSubscription, mockClearSubscription;

    public ChatVMImpl(LPSDKContext sdkContext) {
        super(sdkContext);
        // Subjects and parser must exist before subscribing, because the handlers call onNext and
        // parse with them as soon as a source emits.
        initSubjects();
        subscribeSources();
    }

    /**
     * 初始化数据
     */
    public final void initSubjects() {
        notifyDataSubject = PublishSubject.create();
        receivedSubject = PublishSubject.create();
        messageParser = new LPChatMessageParser();
    }

    //======================订阅数据源===========

    /**
     * 订阅数据源
     */
    public final void subscribeSources() {
        messageListSubscription = getSdkContext().getRoomServer()
                .getObservableOfMessageList()
                .subscribe(this::onMessagesReceived);

        // The merged clear stream is handled on the Android main thread; the message list
        // subscription above has no observeOn, so it runs on the thread the room server emits on.
        mockClearSubscription = getSdkContext().getGlobalVM().getObservableOfMockClearCache()
                .toFlowable(BackpressureStrategy.LATEST)
                .mergeWith(getSdkContext().getRoomServer().getObservableOfMockClearMessageOnly())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onMockCacheCleared);
    }

    private void onMockCacheCleared(LPMockClearCacheModel clearCacheModel) throws Exception {
        messages.clear();
        // Listeners get the pool object itself, not a copy, so they see it empty.
        notifyDataSubject.onNext(messages);
    }

    /**
     * 收到消息
     *
     * @param list
     */
    private void onMessagesReceived(List<LPMessageModel> list) throws Exception {
        //解析数据
        for (LPMessageModel message : list) {
            //私聊消息不解析
            if (message.isPrivateChat()) {
                // Private chats skip parsing but are still added to the pool below.
                continue;
            }
            message.parse(messageParser);
        }
        messages.addAll(list);
        // Trimming before notifying means listeners never see more than poolSize entries.
        trimMessagePool();//清理消息池
        notifyDataSubject.onNext(messages);
        // A copy of the batch is sent here, while notifyDataSubject above sends the shared pool
        // itself.
        receivedSubject.onNext(new ArrayList<>(list));
    }

    @Override
    public void destroy() {
        disposeSubscriptions();
        messages.clear();
    }

    //----------------消息池操作----------------

    /**
     * 修整消息池大小
     */
    public final void trimMessagePool() {
        if (messages.size() <= poolSize) {
            return;
        }
        // Example: 503 messages with poolSize 500 gives i = 3, 2, 1, removing the three oldest.
        for (int i = messages.size() - poolSize; i > 0; i--) {
            messages.remove(0);
        }
    }

    //================Disposable=================

    /**
     * 销毁方法
     */
    public final void disposeSubscriptions() {
        // Once completed, these subjects ignore further onNext calls, so release can no longer
        // notify listeners after this.
        notifyDataSubject.onComplete();
        receivedSubject.onComplete();
        LPRxUtils.dispose(messageListSubscription);
        LPRxUtils.dispose(mockClearSubscription);
    }

    //==============获取数据===============

    @Override
    public HashMap<String, String> getExpressions() {
        return messageParser.getHmEmojiServer();
    }

    @Override
    public void setExpressions(List<LPExpressionModel> expressions) {
        if (messageParser != null) {
            messageParser.setExpressions(expressions);
        }
    }

    @Override
    public IMessageModel getMessage(int position) {
        // Out-of-range positions, including any position on an empty pool, return null instead of
        // throwing.
        if (position >= 0 && position < messages.size()) {
            return messages.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getMessageCount() {
        return messages.size();
    }


    //==========设置消息池大小=========
    @Override
    public void setMessagePoolSize(int size) {
        // 100 <= size <= 1000
        poolSize = Math.max(100, Math.min(size, 1000));
    }

    //==============Observables==============

    @Override
    public Observable<List<IMessageModel>> getObservableOfMessageReceived() {
        return receivedSubject;
    }

    @Override
    public Observable<List<IMessageModel>> getObservableOfNotifyDataChange() {
        return notifyDataSubject;
    }

    //===========释放数据===========

    @Override
    public void release() {
        // Unlike destroy, subscriptions and subjects stay alive, so new messages keep arriving
        // after the clear.
        messages.clear();
        if (null != notifyDataSubject) {
            notifyDataSubject.onNext(messages);
        }
    }
}
