package com.baijiayun.playback.ppt.animppt;

/**
 * What the animated PPT page reports to the view that holds it.
 */
public interface LPAnimPPTRouterListener {
    void onAnimPPTLoadFinish();

    void onAnimPPTLoadError(int code, String description);
}
