package com.baijiayun.playback.context;

/**
 * An error with its own code. LPError.getNewError keeps both the code and the message.
 */
public class LPException extends Exception {

    private final int errorCode;

    public LPException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
