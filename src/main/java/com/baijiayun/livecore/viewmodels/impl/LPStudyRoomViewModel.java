/*
 * Implements the study-room contract by delegating every call to the shared SDK context.
 * Capability flags come from integer fields of the room info compared with 1. The mode,
 * tutor-answer and ranking streams are the global view model's subjects handed out as they are.
 * Mode switches and hang-ups go to the room server, and the tip is fetched from the web server.
 * The class declares no fields, so each call reads the context afresh.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPStudyRoomNote;
import com.baijiayun.livecore.models.LPStudyRoomTutorAnswerModel;
import com.baijiayun.livecore.models.LPStudyUserStatus;
import com.baijiayun.livecore.viewmodels.StudyRoomVM;

import java.util.List;

import io.reactivex.Observable;

/**
 * Reads the study room's state that the global view model keeps from the room server.
 */
public class LPStudyRoomViewModel extends LPBaseViewModel implements StudyRoomVM {

    public LPStudyRoomViewModel(LPSDKContext context) {
        super(context);
    }

    @Override
    public boolean isStudyRoom() {
        // Only a classSubType of exactly 1 gives true; 0 or any other value gives false.
        return getLPSDKContext().getRoomInfo().classSubType == 1;
    }

    @Override
    public LPConstants.StudyRoomMode getStudyRoomMode() {
        // The subject may hold no value yet. The null case is mapped to SelfStudy, so this getter
        // never returns null.
        LPConstants.StudyRoomMode mode = getLPSDKContext().getGlobalVM().getSubjectOfStudyRoomSwitch().getValue();
        return mode == null ? LPConstants.StudyRoomMode.SelfStudy : mode;
    }

    @Override
    public void switchStudyRoomMode(LPConstants.StudyRoomMode mode) {
        getLPSDKContext().getRoomServer().requestStudyRoomChange(mode);
    }

    @Override
    public boolean enableTutorMode() {
        // Only the value 1 enables tutoring; 0 or any other value disables it.
        return getLPSDKContext().getRoomInfo().enableSelfStudyTutor == 1;
    }

    @Override
    public boolean enableDiscussMode() {
        return getLPSDKContext().getRoomInfo().enableSelfStudyDiscuss == 1;
    }

    @Override
    public Observable<LPStudyRoomTutorAnswerModel> getObservableOfTutorAnswer() {
        return getLPSDKContext().getGlobalVM().getSubjectOfTutorAnswer();
    }

    @Override
    public Observable<LPConstants.StudyRoomMode> getObservableOfStudyRoomMode() {
        // Returns the same subject that getStudyRoomMode reads, so the getter and the stream agree
        // on the current mode.
        return getLPSDKContext().getGlobalVM().getSubjectOfStudyRoomSwitch();
    }

    @Override
    public Observable<List<LPStudyUserStatus>> getObservableOfStudyTimeRankList() {
        return getLPSDKContext().getGlobalVM().getSubjectOfStudyTimeRankList();
    }

    @Override
    public void requestHangUp(boolean isHangUp) {
        // Sends the flag together with the current user's number taken from the context at call
        // time.
        getLPSDKContext().getRoomServer().requestHangUp(isHangUp, getLPSDKContext().getCurrentUser().getNumber());
    }

    @Override
    public Observable<LPStudyRoomNote> getObservableOfStudyRoomNote() {
        // Builds a new web-server Observable on each call, keyed by the room id and room token.
        return getLPSDKContext().getWebServer().getSelfStudyTip(getLPSDKContext().getRoomInfo().roomId, getLPSDKContext().getRoomToken());
    }
}
