/*
 * Enumerates three states, NOT_INIT, STATIC and ANIM, as a plain tag with no behaviour.
 */
package com.baijiayun.videoplayer;

public enum AnimationState {
    NOT_INIT,
    STATIC,
    ANIM;
}
