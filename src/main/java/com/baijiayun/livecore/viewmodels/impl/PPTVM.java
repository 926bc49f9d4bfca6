/*
 * Declares the page and whiteboard view model for slides: start, stop and destroy calls, page
 * changes by document id, adding and deleting whiteboard pages, and the flag and stream for
 * whether students may switch slides. It also exposes LPJsonModel streams for snapshot updates and
 * H5 records. The nested LPPPTFragmentInterface is the callback side, where a display receives
 * page updates, page counts and the document list.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;

import io.reactivex.Observable;

import java.util.List;

public interface PPTVM {

    void start();

    void stop();

    void setWhiteboardPageInfo(WhiteboardView.DocPageInfo docPageInfo);

    void changePage(String docId, int page);

    Observable<Boolean> getStudentSwitchPPTStateSubscribe();

    boolean getForbidStudentSwitchPPTState();

    void destroy();

    boolean addPPTWhiteboardPage();

    boolean deletePPTWhiteboardPage(int index);

    boolean isMultiWhiteboardEnable();

    void requestGetH5RecordAll(String docId);

    Observable<LPJsonModel> getObservableOfSnapShotUpdate();

    Observable<LPJsonModel> getObservableOfH5RecordAll();

    Observable<LPJsonModel> getObservableOfH5RecordAdd();

    int getMaxPage();

    interface LPPPTFragmentInterface {
        void updatePage(int ppt, boolean scroll, boolean h5);

        void setMaxPage(int max);

        void initDocList(List<LPDocListViewModel.DocModel> docList);

        void updatePCPage(LPResRoomPageChangeModel model, boolean scroll);

        void setPCMaxPage(int max);

        @Deprecated
        void setPPTShowWay(LPConstants.LPPPTShowWay showWay);
    }

}
