package com.baijiayun.network.request;

import com.baijiayun.livecore.models.request.LPRequestModel;

/**
 * The answers given to a video quiz, sent as form fields.
 */
public class VideoQuizAnswerModel extends LPRequestModel {
}
