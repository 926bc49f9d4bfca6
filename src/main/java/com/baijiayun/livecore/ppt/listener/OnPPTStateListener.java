package com.baijiayun.livecore.ppt.listener;

/**
 * Result of a PPT whiteboard page operation; eventType 1 is add and 2 is delete.
 */
public interface OnPPTStateListener {
    void onSuccess(int eventType, String message);

    void onError(int eventType, String message);
}
