package com.baijiayun.livecore.wrapper.exception;

/**
 * Thrown when the audio/video layer is used before it has been initialised.
 */
public class NotInitializedException extends RuntimeException {

    public NotInitializedException(String message) {
        super(message);
    }
}
