package com.baijiayun.livecore.models;

/**
 * Answers to a survey, sent as "survey_list".
 */
public class LPSurveyAnswerModel extends LPDataModel {
}
