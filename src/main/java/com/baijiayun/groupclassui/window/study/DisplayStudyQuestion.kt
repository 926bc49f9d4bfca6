package com.baijiayun.groupclassui.window.study

/**
 * Shown or hidden state of the study room's question panels, sent on EventKey.DisplayStudyQuestion.
 */
enum class DisplayStudyQuestion {
    Question_Record_Open,
    Question_Record_Close
}
