package com.baijiayun.livecore.ppt.whiteboard.animppt;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPJsonModel;

/**
 * Commands the whiteboard layer passes down to the animated PPT web view below it.
 */
public interface LPAnimRouterListener {
    void gotoNextPage();

    void gotoPrevPage();

    void onRecordChange(LPJsonModel jsonModel);

    void setH5PlayMode(LPConstants.H5PlayMode h5PlayMode);

    void setMaxPage(int maxPage);
}
