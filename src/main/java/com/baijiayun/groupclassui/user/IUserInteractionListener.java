package com.baijiayun.groupclassui.user;

/**
 * What the user list panels are told when the room's users, seats and hands-up change.
 */
public interface IUserInteractionListener {

    void notifyUserDataChange();

    void notifyActiveUserDataChange();

    void notifyCurrentSeatFull();

    void notifyForbidHandUp(boolean isForbidden);

    void notifyOnlineUserCountChange();

    void notifyOnlineUserDataSetChange();

    void notifyHandsUpUserDataSetChange();

    void notifySpeakApplyResult();

    void notifyStudyRoomSwitch();

    void showBlockedUserFreeAllUI();

    void notifyForbidStatus();
}
