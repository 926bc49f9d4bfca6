package com.baijiayun.livecore.ppt.whiteboard.animppt;

import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.viewmodels.DocListVM;

/**
 * Reports of the animated PPT web view: its loading, its page turns and page counts, and what
 * it asks of the room.
 */
public interface LPAnimPPTRequestListener {
    DocListVM getDocListVM();

    void onRecordsAllReq(String docId);

    void onAnimPPTLoadStart();

    void animPPTErrorFeedBack(int code, String message);

    void animPPTFinishFeedBack();

    void onH5PageChangeFinish(LPAnimPPTPageChangeEndModel model);

    void onH5PageCountChange(String docId, int count);

    void requestPageAllShapes(LPAnimPPTPageChangeEndModel pageChangeEndModel);

    void setCurrentWhiteboard(LPAnimPPTPageChangeEndModel pageChangeEndModel);

    void onDoubleTapEnableChange(boolean doubleTapEnable);

    boolean isH5PPT(String docId);
}
