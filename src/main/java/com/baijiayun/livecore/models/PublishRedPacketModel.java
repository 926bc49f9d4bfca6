package com.baijiayun.livecore.models;

/**
 * The red packet the web API created.
 */
public class PublishRedPacketModel extends LPDataModel {
}
