/*
 * Drives the document and whiteboard display for a slide fragment, sitting between a listener
 * interface and the document list view model. Whiteboard pages are the documents whose id is "0",
 * and adding or deleting them is bounded by that count before a room-server request goes out.
 * start subscribes to document list, PC page and page index changes and forwards them to the
 * listener on the main thread, recomputing the page limit for non-teacher users. stop and destroy
 * release those subscriptions and drop both references, so start must come before any updates
 * reach the listener.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.DocListVM;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.List;

public class LPPPTViewModel extends LPBaseViewModel implements PPTVM {

    /**
     * Source of the document list and page streams; cleared in destroy.
     */
    private DocListVM mDocListViewModel;
    /**
     * Receives UI updates; nulled in destroy, so subscribers check it before use.
     */
    private PPTVM.LPPPTFragmentInterface mListener;
    private Disposable docListSubscription;
    private Disposable pcDocPageChangeSubscription;
    private Disposable pageChangeSubscription;
    private Disposable disableOverMaxPageChangeSubscription;

    /**
     * Inclusive bounds on whiteboard pages: deletion stops at one and adding stops at ten.
     */
    private final int COUNT_MIN_WHITEBOARD = 1;
    private final int COUNT_MAX_WHITEBOARD = 10;

    /**
     * Furthest page the user may reach; stays 0 until set by a page index change or by getMaxPage
     * for teachers and assistants.
     */
    private int mMaxPage;


    public LPPPTViewModel(PPTVM.LPPPTFragmentInterface listener, LPSDKContext lpsdkContext, DocListVM docListViewModel) {
        super(lpsdkContext);
        mDocListViewModel = docListViewModel;
        this.mListener = listener;
    }

    private boolean canAssistantOperateDocument() {
        // True for any non-assistant, for an assistant when no admin permissions are set, and
        // otherwise only when those permissions grant document control.
        return !isAssistant() || getLPSDKContext().getGlobalVM().getAdminAuth() == null || getLPSDKContext().getGlobalVM().getAdminAuth().documentControl;
    }

    private int getWhiteboardCount() {
        // Counts documents whose id is "0"; for ids "0", "0" and "abc" the result is 2.
        List<LPDocListViewModel.DocModel> docList = mDocListViewModel.getDocList();
        int whiteboardCount = 0;
        for (int i = 0; i < docList.size(); i++) {
            if ("0".equals(docList.get(i).docId)) {
                whiteboardCount++;
            }
        }
        return whiteboardCount;
    }


    @Override
    public boolean addPPTWhiteboardPage() {
        // At exactly ten whiteboard pages nothing is sent and false is returned; otherwise true is
        // returned as soon as the add request is sent.
        if (getWhiteboardCount() == COUNT_MAX_WHITEBOARD) {
            return false;
        } else {
            getLPSDKContext().getRoomServer().requestPageAdd();
        }
        return true;
    }

    @Override
    public void changePage(String docId, int pageIndex) {
        // Both the document list's page-change switch and the assistant permission must allow the
        // change, or the request is dropped.
        if (mDocListViewModel.isEnableChangePPTPage() && canAssistantOperateDocument()) {
            if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
                // Student page changes also leave a debug log entry naming the page_change_trigger
                // event.
                AliYunLogHelper.getInstance().addDebugLog("学生发送page_change_trigger");
            }
            getLPSDKContext().getRoomServer().requestPageChange(docId, pageIndex);
        }
    }

    @Override
    public boolean deletePPTWhiteboardPage(int pageIndex) {
        // Refuses to remove the last remaining whiteboard page; pageIndex goes to the server as
        // given.
        if (getWhiteboardCount() == COUNT_MIN_WHITEBOARD) {
            return false;
        } else {
            getLPSDKContext().getRoomServer().requestPageDel(pageIndex);
        }
        return true;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Each subscription from start is disposed before the listener and document model are
        // dropped, so no callback runs after teardown.
        LPRxUtils.dispose(docListSubscription);
        LPRxUtils.dispose(pcDocPageChangeSubscription);
        LPRxUtils.dispose(pageChangeSubscription);
        LPRxUtils.dispose(disableOverMaxPageChangeSubscription);
        mListener = null;
        mDocListViewModel = null;
    }

    @Override
    public boolean getForbidStudentSwitchPPTState() {
        return getLPSDKContext().getGlobalVM().getForbidStudentSwitchPPTState();
    }

    @Override
    public int getMaxPage() {
        // Teachers and assistants get no page limit; other users get whatever the last page index
        // change computed.
        if (getLPSDKContext().getCurrentUser() != null && getLPSDKContext().isTeacherOrAssistant()) {
            mMaxPage = Integer.MAX_VALUE;
        }
        return mMaxPage;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfH5RecordAdd() {
        return getLPSDKContext().getRoomServer().getObservableOfH5RecordAdd();
    }

    @Override
    public Observable<LPJsonModel> getObservableOfH5RecordAll() {
        return getLPSDKContext().getRoomServer().getObservableOfH5RecordAll();
    }

    @Override
    public Observable<LPJsonModel> getObservableOfSnapShotUpdate() {
        return getLPSDKContext().getRoomServer().getObservableOfSnapUpdate();
    }

    @Override
    public Observable<Boolean> getStudentSwitchPPTStateSubscribe() {
        return getLPSDKContext().getGlobalVM().getObservableOfForbidStudentSwitchPPT();
    }

    public boolean isAssistant() {
        return getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant;
    }

    @Override
    public boolean isMultiWhiteboardEnable() {
        return getLPSDKContext().enableMultiWhiteboard();
    }

    @Override
    public void requestGetH5RecordAll(String pptToken) {
        // Null or empty tokens are ignored and no cache request is made.
        if (TextUtils.isEmpty(pptToken)) return;
        getLPSDKContext().getRoomServer().requestH5RecordCache(pptToken);
    }

    @Override
    public void setWhiteboardPageInfo(WhiteboardView.DocPageInfo docPageInfo) {
        mDocListViewModel.setWhiteboardPageInfo(docPageInfo);
    }

    @Override
    public void start() {
        // Each handler reads the listener into a local first, so a destroy that nulls it between
        // the check and the call does not break the update.
        docListSubscription = mDocListViewModel.getObservableOfDocListChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(docModels -> {
                    PPTVM.LPPPTFragmentInterface listener = mListener;
                    if (listener != null) {
                        listener.initDocList(docModels);
                    }
                });
        pcDocPageChangeSubscription = mDocListViewModel.getObservableOfPCDocPageChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(docPageChangeModel -> {
                    PPTVM.LPPPTFragmentInterface listener = mListener;
                    if (listener != null) {
                        listener.updatePCPage(docPageChangeModel, false);
                    }
                });
        // distinctUntilChanged drops repeats, so the listener sees a page index only when it
        // differs from the previous one.
        pageChangeSubscription = mDocListViewModel.getObservableOfDocPageIndex().distinctUntilChanged().observeOn(AndroidSchedulers.mainThread())
                .subscribe(pageIndex -> {
                    if (mListener != null) {
                        if (!(getLPSDKContext().getCurrentUser() != null && getLPSDKContext().isTeacherOrAssistant())
                        ) {
                            // With the limit on teacher pages set and the document page index at
                            // 5, the limit becomes 5; otherwise it is the document count, such as
                            // 12 for twelve documents.
                            mMaxPage = mDocListViewModel.isDisableOverTeacherMaxPage() ? mDocListViewModel.getDocPageIndex() : mDocListViewModel.getDocList().size();
                            mListener.setMaxPage(mMaxPage);
                        }
                        // The page update goes to the listener for every user, after any limit
                        // change.
                        mListener.updatePage(pageIndex, false, true);
                    }
                });
        // Asks the room server for the cached "h5_doc_play_mode" broadcast once the subscriptions
        // are in place.
        getLPSDKContext().getRoomServer().requestBroadcastCache("h5_doc_play_mode");
    }

    @Override
    public void stop() {
        // Stopping fully tears down this instance, the same as destroy.
        destroy();
    }
}
