package com.baijiayun.livecore.models;

/**
 * A user in a PK vote.
 */
public class LPVoteUserModel extends LPDataModel {
}
