package com.baijiayun.livecore.models;

/**
 * Request for a snippet exercise's submissions.
 */
public class LPSnippetPullReqModel {
}
