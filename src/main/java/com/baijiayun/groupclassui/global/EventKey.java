/*
 * Names each router subject that keeps its last value; windows and dialogs publish on one of these
 * keys or read its value through IRouter.
 */
package com.baijiayun.groupclassui.global;

/**
 * Events whose subject keeps the last value (see IRouter).
 */
public enum EventKey {
    CloseVideoWindow,
    DisplayChat,
    DisplayStudyQuestion,
    HideOtherStudentVideo,
    NetWorkLossRateNotify,
    NetworkTipsDialog,
    NewMsgCount,
    ReminderErrorMessage,
    ReminderMessage,
    ScreenShare,
    ShowMessageSendFragment,
    ShowVideoMenu,
    StudyRankList,
    StudyRoomSwitch,
    StudyStatusTutor,
    VideoWindowToBlackboardAndMax
}
