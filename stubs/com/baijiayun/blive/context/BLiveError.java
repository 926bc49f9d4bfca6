// Stand-in for the vendor BLive SDK's error (com.baijiayun.blive.context.BLiveError), which this slice only reads.
package com.baijiayun.blive.context;

public class BLiveError {
    private final int code;
    private final String message;

    public BLiveError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
