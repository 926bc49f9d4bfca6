/*
 * Plain enum with three constants, NOT_INIT, STATIC and ANIM, and no behaviour of its own.
 */
package com.baijiayun.livecore;

public enum AnimState {
    NOT_INIT,
    STATIC,
    ANIM
}
