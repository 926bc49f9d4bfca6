/*
 * Declares a chat view-model contract: indexed access to a message list and its count, an
 * expression map filled from a list of LPExpressionModel, RxJava Observables for received messages
 * and data-change notices, a message pool size limit, and two teardown calls.
 */
package com.baijiayun.playback.viewmodel;

import com.baijiayun.playback.bean.models.LPExpressionModel;
import com.baijiayun.playback.bean.models.imodels.IMessageModel;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

/**
 * 聊天消息相关的ViewModel
 */
public interface ChatVM {

    IMessageModel getMessage(int position);

    int getMessageCount();

    HashMap<String, String> getExpressions();

    void setExpressions(List<LPExpressionModel> expressions);

    Observable<List<IMessageModel>> getObservableOfMessageReceived();

    Observable<List<IMessageModel>> getObservableOfNotifyDataChange();

    /**
     * 设置最大消息容量
     *
     * @param maxSize 最大消息大小
     */
    void setMessagePoolSize(int maxSize);

    void destroy();

    void release();

}
