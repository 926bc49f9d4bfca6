/*
 * Declares dual-teacher classroom controls. These are streams for star changes, interaction
 * effects and layout switches, and requests to kick users out, change stars and send interaction
 * effects. It also exposes the automatic cloud-record delay.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPDualTeacherInteractionModel;
import com.baijiayun.livecore.models.LPDualTeacherStarChangeModel;

import io.reactivex.Observable;

import java.util.List;

public interface DualTeacherVM {

    Observable<LPDualTeacherStarChangeModel> getDualTeacherUserStarChange();

    /**
     * 通知切换讲话布局
     */
    Observable<Boolean> getObservableOfSwitchSpeechLayout();

    /**
     * 通知更新讲话布局
     */
    Observable<String> getObservableOfSetSpeechChair();

    /**
     * 通知切换平铺布局
     */
    Observable<Integer> getObservableOfSwitchGalleyLayout();

    Observable<LPDualTeacherInteractionModel> getDualTeacherInteractionEffect();

    /**
     * Returns values of the same InterfaceType enum that requestDualTeacherUserStarChange takes.
     */
    List<LPDualTeacherStarChangeModel.InterfaceType> getDualTeacherSupportInterfaceType();

    void requestDualTeacherKickOutUser(String peerId);

    /**
     * Overload that adds disableRequest to the peer id form above.
     */
    void requestDualTeacherKickOutUser(String peerId, boolean disableRequest);

    void requestDualTeacherUserStarChange(LPDualTeacherStarChangeModel.InterfaceType interfaceType,String peerId);

    /**
     * The sender and receiver are passed as strings, alongside the effect enum.
     */
    void requestDualTeacherInteractionEffect(LPConstants.LPDualTeacherInteractionEffect interactionEffect,String senderNumber,String receiveNumber);
    /**
     * 若返回值为-1，标识 不支持自动开启; 否则 >= 0, 代表 开启录制的延时 ms 值.
     */
    int getAutoStartCloudRecordStatus();
}
