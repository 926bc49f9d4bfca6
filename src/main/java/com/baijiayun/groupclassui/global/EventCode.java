package com.baijiayun.groupclassui.global;

/**
 * Events that are only passed on, with no last value (see IRouter).
 */
public enum EventCode {
    AttachAudio,
    AttachVideo
}
