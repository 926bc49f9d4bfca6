package com.baijiayun.livecore.models;

/**
 * The message a chat message quotes; sent as the message's "reference".
 */
public class LPMessageReferenceModel extends LPDataModel {
}
