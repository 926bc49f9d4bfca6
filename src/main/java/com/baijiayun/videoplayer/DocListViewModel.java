/*
 * Tracks a playback room's document list and page changes for the player. processMessages sorts
 * the doc-list messages from the room server. Document additions go to DocListManager, which
 * expands them into pages on its own thread. Page changes update pageChangeSubject directly and
 * are also queued for the manager, which publishes the animation page change. Getters expose the
 * current page list and observables over these subjects and the outline subject. destroy stops the
 * manager thread, the server subscription and the outline stream.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineBean;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineListBean;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.ppt.animppt.LPAnimChangeModel;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.playback.viewmodel.DocListVM;
import com.baijiayun.videoplayer.log.BJLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

/**
 * Doc  List
 */
public class DocListViewModel extends BaseVM implements DocListVM {
    public Disposable subscription;
    public LPKVOSubject<List<DocPage>> docListSubject = new LPKVOSubject<>(new ArrayList<DocPage>());
    public LPKVOSubject<LPAnimChangeModel> animChangeSubject = new LPKVOSubject<>();
    public List<LPResRoomDocListModel> listModels = new ArrayList<>();

    public final LPKVOSubject<LPResRoomDocListModel> pageChangeSubject = new LPKVOSubject<>();
    /**
     * Shares the page-list and animation subjects with the manager, which writes the page list on
     * its thread.
     */
    public DocListManager docListManager = new DocListManager(docListSubject, animChangeSubject);
    public final PublishSubject<List<RoomOutlineBean>> roomOutlineSubject;

    public DocListViewModel(LPSDKContext sdkContext) {
        super(sdkContext);
        subscribeDocList();
        roomOutlineSubject = PublishSubject.create();
    }

    public final void subscribeDocList() {
        subscription = getSdkContext().getRoomServer()
                .getObservableOfDocList()
                .subscribe(this::processMessages);

    }

    /**
     * Handles each batch as a unit. Additions are collected in order, and doc_del removes the
     * first addition collected earlier in the same batch whose doc id matches. Only the last
     * page_change in the batch is queued to the manager.
     */
    private void processMessages(List messages) throws Exception {
        List<LPResRoomDocListModel> docListModels = Collections.synchronizedList(new ArrayList());
        LPResRoomDocListModel pageChangeModel = null;
        for (Object message : messages) {
            LPResRoomDocListModel model = (LPResRoomDocListModel) message;
            switch (model.messageType) {
                case "doc_all_res":
                case "page_add":
                case "doc_add":
                    docListModels.add(model);
                    break;
                case "page_change":
                    BJLog.d("page_change", "page_change docId=" + model.docId + ", page=" + model.page + ", " + model.offsetTimestamp);
                    LPResRoomDocListModel lastModel = pageChangeSubject.getParameter();
                    // A page change is broadcast only when it carries an event and differs from
                    // the last stored change; otherwise it is stored without notifying.
                    if (model.event != null && (lastModel == null || !lastModel.equals(model))) {
                        pageChangeSubject.setParameter(model);
                    } else {
                        pageChangeSubject.setParameterWithoutNotify(model);//不对外广播，只用来同步数据
                    }
                    pageChangeModel = model;
                    break;
                case "doc_del":
                    for (LPResRoomDocListModel docListModel : docListModels) {
                        if (docListModel.doc.id.equals(model.docId)) {
                            docListModels.remove(docListModel);
                            break;
                        }
                    }
                    break;
            }
        }
        if (!docListModels.isEmpty()) {
            // Only non-empty batches replace listModels, so it holds the most recent such batch.
            listModels = docListModels;
            docListManager.enqueueDocList(docListModels);
        }
        if (pageChangeModel != null) {
            // Queued after the doc list so the manager looks it up against the rebuilt pages.
            docListManager.enqueueModel(pageChangeModel);
        }
    }


    @Override
    public void destroy() {
        docListManager.interruptThread();
        LPRxUtils.dispose(subscription);
        roomOutlineSubject.onComplete();
    }


    public static class DocPage {
        public String docId;
        public int pageIndex;
        public String docName;
        public String docNumber;
        public int pageId;
        public int index;
        public String pageUrl;
        public int width;
        public int height;
        public String pptUrl;
        public int totalPages;
        public boolean isH5Doc;
    }

    @Override
    public List<DocPage> getDocList() {
        return docListSubject.getParameter();
    }

    @Override
    public List<LPResRoomDocListModel> getListModels() {
        return listModels;
    }

    @Override
    public Flowable<List<DocPage>> getObservableOfDocListChanged() {
        return docListSubject.newObservableOfParameterChanged();
    }

    @Override
    public Flowable<LPAnimChangeModel> getObservableOfDocPageIndex() {
        // Drops consecutive changes with the same doc, page and step, even when their index or
        // timestamp differ.
        return animChangeSubject.newObservableOfParameterChanged().distinctUntilChanged((model, model1) -> model.docId.equals(model1.docId)
                && model.page == model1.page && model.step == model1.step);
    }


    @Override
    public Observable<Float> getObservableOfDocUpdate() {
        return getSdkContext().getGlobalVM().getObservableOfDocUpdate();
    }

    @Override
    public void release() {
        listModels.clear();
        // Empties the page list without notifying observers.
        docListSubject.setParameterWithoutNotify(new ArrayList<DocPage>());
    }

    @Override
    public Flowable<LPResRoomDocListModel> getObservableOfPageChangeWithEvent() {
        // Keeps only the newest page change when a subscriber falls behind.
        return pageChangeSubject.newObservableOfParameterChanged().onBackpressureLatest();
    }

    @Override
    public Observable<List<RoomOutlineBean>> getObservableOfRoomOutline() {
        return roomOutlineSubject;
    }

    @Override
    public void handleRoomOutlineList(List<RoomOutlineListBean.RoomOutlineData> list) {
        List<RoomOutlineBean> outlineBeans = getSdkContext().getSAEngine().buildRoomOutline(list, docListSubject.getParameter());
        roomOutlineSubject.onNext(outlineBeans);
    }

    @Override
    public boolean isContainH5PPTDoc() {
        // Returns true as soon as any page is from an H5 document; an empty list gives false.
        List<DocPage> pageList = new ArrayList<>(docListSubject.getParameter());
        for (DocListViewModel.DocPage page : pageList) {
            if (page.isH5Doc) {
                return true;
            }
        }
        return false;
    }
}
