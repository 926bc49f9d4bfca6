package com.baijiayun.livecore.models;

/**
 * A data model sent by a user, such as a timer revoke.
 */
public class LPDataUserModel extends LPDataModel {
}
