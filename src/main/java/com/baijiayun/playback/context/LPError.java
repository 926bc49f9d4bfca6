/*
 * Error value for the playback SDK that carries a numeric code, an optional cause and its own
 * message field, which getMessage returns in place of Throwable's. The static getNewError
 * factories mirror the constructors. The Throwable overload turns an LPException into an error
 * with that exception's code and message and wraps any other Throwable under CODE_ERROR_UNKNOWN.
 */
package com.baijiayun.playback.context;

public class LPError extends Throwable {


    public static final int CODE_ERROR_NETWORK_FAILURE = -1;

    public static final int CODE_ERROR_NETWORK_MOBILE = -2;

    public static final int CODE_ERROR_NETWORK_WIFI = -3;

    public static final int CODE_ERROR_UNKNOWN = -4;

    public static final int CODE_ERROR_NOT_FOUND_DEFINITION = -5;

    public static final int CODE_ERROR_PLAY_LOCAL_INVALID_PATH = -6;

    public static final int CODE_ERROR_PLAY_LOCAL_VIDEO_NOT_EXIST = -7;

    public static final int CODE_ERROR_VIDEO_NOT_INIT = -8;

    public static final int ACCESS_KEY_DENY = 5300;

    public static final int CODE_ERROR_DOWNLOAD_FILE = -69;

    public static final int CODE_UPLOAD_IJK_LOG_FAIL = -70;

    private int    code;
    private Throwable exception;
    private String message;

    /**
     * The message becomes an empty string, not null.
     */
    public LPError(int code) {
        this.code = code;
        message = "";
    }

    /**
     * exception must be non-null, as its message is read at once.
     */
    public LPError(int code, Throwable exception) {
        this.code = code;
        this.exception = exception;
        this.message = exception.getMessage();
    }

    public LPError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static LPError getNewError(int code) {
        return new LPError(code);
    }

    public static LPError getNewError(int code, Throwable exception) {
        return new LPError(code, exception);
    }

    public static LPError getNewError(int code, String message) {
        return new LPError(code, message);
    }

    /**
     * Example: an LPException with code 5300 yields code 5300, its message, and the exception kept
     * as cause. Any other Throwable yields code -4 with that Throwable's own message.
     */
    public static LPError getNewError(Throwable exception) {
        if (exception instanceof LPException) {
            LPException lpException = (LPException) exception;
            LPError error = new LPError(lpException.getErrorCode(), lpException.getMessage());
            error.setException(exception);
            return error;
        }
        return getNewError(CODE_ERROR_UNKNOWN, exception);
    }

    public int getCode() {
        return code;
    }

    public Throwable getException() {
        return exception;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
