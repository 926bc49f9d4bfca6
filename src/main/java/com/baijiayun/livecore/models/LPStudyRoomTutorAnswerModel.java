package com.baijiayun.livecore.models;

/**
 * A tutor's answer to a study room question, broadcast as "coach_answer_question".
 */
public class LPStudyRoomTutorAnswerModel {
}
