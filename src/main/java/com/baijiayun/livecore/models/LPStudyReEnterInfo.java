package com.baijiayun.livecore.models;

/**
 * How a teacher or admin re-enters a study room.
 */
public class LPStudyReEnterInfo {
}
