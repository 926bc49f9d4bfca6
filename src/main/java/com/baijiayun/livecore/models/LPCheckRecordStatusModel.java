package com.baijiayun.livecore.models;

/**
 * Result of the record status check.
 */
public class LPCheckRecordStatusModel extends LPDataModel {
}
