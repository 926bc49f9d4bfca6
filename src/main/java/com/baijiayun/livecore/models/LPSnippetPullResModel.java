package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;

/**
 * Submissions of a snippet exercise.
 */
public class LPSnippetPullResModel extends LPResRoomModel {
}
