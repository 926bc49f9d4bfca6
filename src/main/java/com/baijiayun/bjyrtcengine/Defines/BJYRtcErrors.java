package com.baijiayun.bjyrtcengine.Defines;

/**
 * An error raised by an RTC engine: the engine's error code and its message.
 */
public class BJYRtcErrors {
    private final int errCode;
    private final String errDescription;

    public BJYRtcErrors(int errCode, String errDescription) {
        this.errCode = errCode;
        this.errDescription = errDescription;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrDescription() {
        return errDescription;
    }

    @Override
    public String toString() {
        return "BJYRtcErrors{code=" + errCode + ", description=" + errDescription + "}";
    }
}
