/*
 * A relative layout that serves as the document area and receives the animated PPT's load results.
 * It only writes them to the log: a finished load at debug level, and an error at error level with
 * its code and description.
 */
package com.baijiayun.playback.ppt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.baijiayun.playback.ppt.animppt.LPAnimPPTRouterListener;
import com.baijiayun.videoplayer.log.BJLog;

/**
 * The document area of a playback; AnimPPTController lays the animated PPT and its whiteboard
 * into it.
 */
public class PPTView extends RelativeLayout implements LPAnimPPTRouterListener {

    public PPTView(Context context) {
        super(context);
    }

    public PPTView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAnimPPTLoadFinish() {
        BJLog.d("PPTView", "anim ppt loaded");
    }

    @Override
    public void onAnimPPTLoadError(int code, String description) {
        BJLog.e("PPTView", "anim ppt load error " + code + ": " + description);
    }
}
