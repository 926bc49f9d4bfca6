package com.baijiayun.livecore.context;

import com.google.gson.JsonObject;

/**
 * An error of the live room: a negative code, a message and optionally the exception behind it.
 * The audition-end error (-40) also carries a link, and a kick-out notice (-67) its parameters.
 */
public class LPError {

    /**
     * Code for a throwable that carries no code of its own.
     */
    private static final int CODE_ERROR_UNKNOWN = -4;

    private int code;
    private String message;
    private String link;
    private Throwable exception;
    private JsonObject params;

    public LPError(int code) {
        this.code = code;
        this.message = "";
    }

    public LPError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public LPError(int code, String message, String link) {
        this.code = code;
        this.message = message;
        this.link = link;
    }

    /**
     * The message is the exception's message; the exception must not be null.
     */
    public LPError(int code, Throwable exception) {
        this.code = code;
        this.exception = exception;
        this.message = exception.getMessage();
    }

    public static LPError getNewError(int code) {
        return new LPError(code);
    }

    public static LPError getNewError(int code, String message) {
        return new LPError(code, message);
    }

    public static LPError getNewError(int code, String message, String link) {
        return new LPError(code, message, link);
    }

    public static LPError getNewError(Throwable exception) {
        return new LPError(CODE_ERROR_UNKNOWN, exception);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLink() {
        return link;
    }

    public Throwable getException() {
        return exception;
    }

    public JsonObject getParams() {
        return params;
    }

    public void setParams(JsonObject params) {
        this.params = params;
    }
}
