package com.baijiayun.livecore.models;

/**
 * One entry of the room's study report list.
 */
public class LPStudyReportModel {
}
