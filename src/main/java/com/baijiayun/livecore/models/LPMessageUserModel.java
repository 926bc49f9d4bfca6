package com.baijiayun.livecore.models;

/**
 * Sender or receiver of a chat message.
 */
public class LPMessageUserModel extends LPUserModel {

    public LPMessageUserModel() {
    }

    public LPMessageUserModel(String userId) {
        super(userId);
    }
}
