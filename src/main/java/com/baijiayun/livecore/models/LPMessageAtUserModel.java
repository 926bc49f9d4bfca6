package com.baijiayun.livecore.models;

/**
 * A user mentioned ("@") in a chat message; sent as an element of the message's "at" list.
 */
public class LPMessageAtUserModel extends LPDataModel {
}
