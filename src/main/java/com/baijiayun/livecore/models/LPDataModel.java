package com.baijiayun.livecore.models;

/**
 * Base of the models parsed from server messages and web responses. The websocket servers cast
 * every parsed message to this type before handing it to a listener.
 */
public class LPDataModel {
}
