package com.baijiayun.livecore.wrapper.exception;

/**
 * Thrown when a stream id or media state does not match any playing stream.
 */
public class InvalidMediaStatusException extends RuntimeException {

    public InvalidMediaStatusException(String message) {
        super(message);
    }
}
