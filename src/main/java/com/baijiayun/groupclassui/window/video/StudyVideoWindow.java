package com.baijiayun.groupclassui.window.video;

import android.content.Context;
import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;

/**
 * A study room's tile. Self study is silent: the mic opens only in tutoring or discussion. A
 * tutor helping one student is the self tutor id (EventKey.StudyStatusTutor).
 */
public class StudyVideoWindow extends VideoWindow {

    StudyVideoWindow(Context context) {
        super(context);
    }

    @Override
    protected boolean canAttachAudio() {
        return iRouter.getLiveRoom().getStudyRoomVM().getStudyRoomMode() != LPConstants.StudyRoomMode.SelfStudy;
    }

    @Override
    public boolean isSelfSingleTutorHelping() {
        return !TextUtils.isEmpty(getSelfTutorId());
    }

    @Override
    public boolean isSingleTutorHelping() {
        return isSelfSingleTutorHelping() && (getSelfTutorId().equals(getUserId()) || isLocalVideo());
    }
}
