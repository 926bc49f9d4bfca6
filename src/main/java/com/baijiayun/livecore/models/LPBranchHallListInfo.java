package com.baijiayun.livecore.models;

/**
 * One branch hall of a room, from the branch hall list request.
 */
public class LPBranchHallListInfo extends LPDataModel {
}
