package com.baijiayun.livecore.wrapper.exception;

/**
 * Thrown when a player call that must run on the Android main thread comes from another thread.
 */
public class CalledFromWrongThreadException extends RuntimeException {

    public CalledFromWrongThreadException(String message) {
        super(message);
    }
}
