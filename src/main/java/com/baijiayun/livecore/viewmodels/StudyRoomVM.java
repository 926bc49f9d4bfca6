package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPStudyRoomNote;
import com.baijiayun.livecore.models.LPStudyRoomTutorAnswerModel;
import com.baijiayun.livecore.models.LPStudyUserStatus;

import java.util.List;

import io.reactivex.Observable;

/**
 * The self-study room (a room of class sub type 1): its mode (self study, tutoring, discussion),
 * the modes the room allows and the tutors' answers.
 */
public interface StudyRoomVM {

    boolean isStudyRoom();

    /**
     * The room's current mode, self study until the room says otherwise.
     */
    LPConstants.StudyRoomMode getStudyRoomMode();

    /**
     * Asks the room to switch to the mode; every client (this one too) then gets the change.
     */
    void switchStudyRoomMode(LPConstants.StudyRoomMode mode);

    boolean enableTutorMode();

    boolean enableDiscussMode();

    Observable<LPStudyRoomTutorAnswerModel> getObservableOfTutorAnswer();

    /**
     * The room's mode as the room server reports it, the last one first.
     */
    Observable<LPConstants.StudyRoomMode> getObservableOfStudyRoomMode();

    /**
     * The room's study-time ranking, the last one first.
     */
    Observable<List<LPStudyUserStatus>> getObservableOfStudyTimeRankList();

    /**
     * Tells the room the current user leaves the seat for a while (true) or is back (false).
     */
    void requestHangUp(boolean isHangUp);

    /**
     * The room's tip for its students, from the room's web API.
     */
    Observable<LPStudyRoomNote> getObservableOfStudyRoomNote();

    void destroy();
}
