/*
 * Exposes dual-teacher classroom features by reading room and partner settings from the shared SDK
 * context and relaying streams kept by the global view model. Interaction effects and star changes
 * are built as models and sent as room-server broadcasts, but only when the current user is a
 * teacher or assistant. Kick-out requests go to the global view model.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPDualTeacherInteractionModel;
import com.baijiayun.livecore.models.LPDualTeacherStarChangeModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.viewmodels.DualTeacherVM;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class LPDualTeacherViewModel extends LPBaseViewModel implements DualTeacherVM {

    public LPDualTeacherViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
    }

    @Override
    public int getAutoStartCloudRecordStatus() {
        return getLPSDKContext().getRoomInfo().autoStartCloudRecord;
    }

    @Override
    public Observable<LPDualTeacherInteractionModel> getDualTeacherInteractionEffect() {
        return getLPSDKContext().getGlobalVM().getObservableOfDualTeacherInteractionEffect();
    }

    @Override
    public List<LPDualTeacherStarChangeModel.InterfaceType> getDualTeacherSupportInterfaceType() {
        // A comma-separated partner setting; splitting an empty string yields one empty token, so
        // the list then holds a single entry made from "".
        String typeStr = getLPSDKContext().getPartnerConfig().notStarStudentInterfaceType;
        String[] typeArr = typeStr.split(",");
        List<LPDualTeacherStarChangeModel.InterfaceType> typeList = new ArrayList<>();
        // Each token becomes one list entry in input order, so "1,2" gives two entries and
        // duplicate tokens give duplicate entries.
        for (String type : typeArr) {
             typeList.add(LPDualTeacherStarChangeModel.InterfaceType.from(type));
        }
        return typeList;
    }

    @Override
    public Observable<LPDualTeacherStarChangeModel> getDualTeacherUserStarChange() {
        return getLPSDKContext().getGlobalVM().getDualTeacherInteraction();
    }


    @Override
    public Observable<String> getObservableOfSetSpeechChair() {
        return getLPSDKContext().getGlobalVM().getObservableOfSetSpeechChair();
    }

    @Override
    public Observable<Integer> getObservableOfSwitchGalleyLayout() {
        return getLPSDKContext().getGlobalVM().getObservableOfSwitchGalleyLayout();
    }

    @Override
    public Observable<Boolean> getObservableOfSwitchSpeechLayout() {
        return getLPSDKContext().getGlobalVM().getObservableOfSwitchSpeechLayout();
    }

    @Override
    public void requestDualTeacherInteractionEffect(LPConstants.LPDualTeacherInteractionEffect value, String name, String deviceId) {
        // Callers who are neither teacher nor assistant get no broadcast and no error.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            LPDualTeacherInteractionModel interactionModel = new LPDualTeacherInteractionModel();
            interactionModel.value = value;
            interactionModel.deviceId = deviceId;
            interactionModel.name = name;
            // Sent as an "interaction_effect" broadcast; the third argument here is false, while
            // the star-change broadcast below passes true.
            getLPSDKContext().getRoomServer().requestBroadcastSend("interaction_effect", LPJsonUtils.toJsonObject(interactionModel), false, true);
        }
    }

    @Override
    public void requestDualTeacherKickOutUser(String userId) {
        // A single kick-out request with both flags set to true.
        getLPSDKContext().getGlobalVM().requestKickOutUser(userId, true, true);
    }

    @Override
    public void requestDualTeacherKickOutUser(String userId, boolean isTeacherKickOut) {
        // Two kick-out requests go out for the same user, first with the second argument true and
        // then with it false, both carrying the caller's teacher flag.
        getLPSDKContext().getGlobalVM().requestKickOutUser(userId, true, isTeacherKickOut);
        getLPSDKContext().getGlobalVM().requestKickOutUser(userId, false, isTeacherKickOut);
    }

    @Override
    public void requestDualTeacherUserStarChange(LPDualTeacherStarChangeModel.InterfaceType interfaceType, String userNumber) {
        // Same role gate as the interaction effect; other roles send nothing.
        if (getLPSDKContext().isTeacherOrAssistant()) {
            LPDualTeacherStarChangeModel starChangeModel = new LPDualTeacherStarChangeModel(
                    interfaceType.getType(),
                    userNumber
            );
            getLPSDKContext().getRoomServer().requestBroadcastSend("user_star_change", LPJsonUtils.toJsonObject(starChangeModel), true, true);
        }
    }
}
