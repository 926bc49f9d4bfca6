/*
 * Builds the flat page list of a playback's documents on a background thread and publishes it
 * through observable subjects. Callers enqueue either a batch of document messages or one
 * page-change message. DispatchThread takes these from a blocking queue in arrival order, so list
 * rebuilds and page lookups never overlap. processDocList copies the current list, appends pages
 * for documents not yet present, inserts added pages and replaces the subject's value.
 * updateAnimPage then searches that published list to turn a page change into an LPAnimChangeModel
 * carrying the page's list position.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.playback.bean.models.LPDocumentModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.ppt.animppt.LPAnimChangeModel;
import com.baijiayun.livecore.utils.LPKVOSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public class DocListManager {

    /**
     * Its current value is the starting point of every rebuild, so pages accumulate across
     * batches.
     */
    public LPKVOSubject<List<DocListViewModel.DocPage>> docListSubject;
    /**
     * Receives one LPAnimChangeModel for each page change that matches a page.
     */
    public LPKVOSubject<LPAnimChangeModel> animSubject;

    public DispatchThread thread;
    /**
     * Created without a capacity bound, so offer from producer threads does not block.
     */
    public LinkedBlockingDeque<DocTask> taskQueue = new LinkedBlockingDeque<>();


    public DocListManager(LPKVOSubject<List<DocListViewModel.DocPage>> docListSubject, LPKVOSubject<LPAnimChangeModel> animSubject) {
        this.docListSubject = docListSubject;
        this.animSubject = animSubject;
        // The dispatcher starts in the constructor, so tasks queued right after construction are
        // picked up.
        startThread();
    }

    public void enqueueDocList(List<LPResRoomDocListModel> docs) {
        DocTask docTask = new DocTask();
        docTask.type = DocTask.PROCESS_DOC_LIST;
        // Copies the list (not the models it holds), so later changes to the caller's list do not
        // reach the queued task.
        docTask.docs = new ArrayList<>(docs);
        taskQueue.offer(docTask);
    }

    public void enqueueModel(LPResRoomDocListModel model) {
        DocTask docTask = new DocTask();
        docTask.type = DocTask.UPDATE_ANIM_PAGE;
        docTask.model = model;
        taskQueue.offer(docTask);
    }

    /**
     * After the interrupt the loop exits and any tasks still queued stay unprocessed until
     * startThread runs again.
     */
    public void interruptThread() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    public static final class DocTask {
        /**
         * These values only tell the two task kinds apart in the dispatch switch.
         */
        static final int PROCESS_DOC_LIST = 5;
        static final int UPDATE_ANIM_PAGE = 4;
        public int type;
        public List<LPResRoomDocListModel> docs;
        public LPResRoomDocListModel model;
    }

    public class DispatchThread extends Thread {
        public DispatchThread() {
        }

        @Override
        public void run() {
            // take blocks until a task arrives. An interrupt while blocked raises
            // InterruptedException and breaks the loop; an interrupt between tasks is seen by the
            // while check.
            while (!isInterrupted()) {
                try {
                    DocTask docTask = taskQueue.take();
                    if (docTask == null) {
                        continue;
                    }
                    switch (docTask.type) {
                        case DocTask.UPDATE_ANIM_PAGE:
                            updateAnimPage(docTask.model);
                            break;
                        case DocTask.PROCESS_DOC_LIST:
                            processDocList(docTask.docs);
                            break;
                        default:
                    }

                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /**
     * Works in two passes over docs. The first appends pages for new documents, and the second
     * inserts page_add pages at their pageId. Example: an empty list plus a doc_add for doc "d1"
     * with isDoc, totalPages 3 and urlPrefix P yields three pages with index 0 to 2, pageIndex 0
     * to 2, and URLs P_1.png to P_3.png.
     */
    public final void processDocList(List<LPResRoomDocListModel> docs) {
        List<DocListViewModel.DocPage> pages = new ArrayList<>(docListSubject.getParameter());

        for (int i = 0, size = docs.size(); i < size; i++) {
            LPResRoomDocListModel model = docs.get(i);
            // doc_all_res carries a whole docList, which appendDocPages expands.
            if ("doc_all_res".equals(model.messageType)) {
                appendDocPages(model, pages);
                continue;
            }

            // page_add messages wait for the second pass. A document whose id is already in the
            // list is skipped, so repeated messages do not duplicate its pages.
            if ("page_add".equals(model.messageType) || containsDoc(model.doc, pages)) {
                continue;
            }

            // Without pageInfoModel, each doc.pageList entry becomes one page; a missing or empty
            // pageList adds nothing.
            if (model.doc.pageInfoModel == null) {
                if (model.doc.pageList != null && model.doc.pageList.length > 0) {
                    for (int i1 = 0; i1 < model.doc.pageList.length; i1++) {
                        DocListViewModel.DocPage docPage = new DocListViewModel.DocPage();
                        docPage.docId = model.doc.id;
                        docPage.docNumber = model.doc.number;
                        docPage.docName = model.doc.name;
                        docPage.index = pages.size();
                        docPage.pageIndex = i1;
                        docPage.width = model.doc.pageList[i1].width;
                        docPage.height = model.doc.pageList[i1].height;
                        docPage.pptUrl = model.doc.pptUrl;
                        docPage.pageUrl = model.doc.pageList[i1].url;
                        pages.add(docPage);
                    }
                    continue;
                }
                continue;
            }
            // A document that is neither a plain doc nor an H5 doc gets exactly one page. Only doc
            // id "0" takes its pageId from the first pageIds entry, or 0 if there is none.
            if (!model.doc.pageInfoModel.isDoc && !model.doc.pageInfoModel.isH5Doc) {
                DocListViewModel.DocPage docPage = new DocListViewModel.DocPage();
                docPage.docId = model.doc.id;
                if ("0".equals(docPage.docId)) {
                    docPage.pageId = model.doc.pageInfoModel.pageIds == null || model.doc.pageInfoModel.pageIds.length == 0 ? 0 : model.doc.pageInfoModel.pageIds[0];
                }
                docPage.index = pages.size();
                docPage.pageIndex = 0;
                docPage.docName = model.doc.name;
                docPage.docNumber = model.doc.number;
                docPage.pptUrl = model.doc.pptUrl;
                docPage.pageUrl = model.doc.pageInfoModel.url;
                docPage.width = model.doc.pageInfoModel.width;
                docPage.height = model.doc.pageInfoModel.height;
                pages.add(docPage);
            } else {
                // An H5 deck with a non-positive total is forced to one page, and this also writes
                // back into the model.
                if (model.doc.pageInfoModel.isH5Doc) {
                    if (model.doc.pageInfoModel.totalPages <= 0) {
                        model.doc.pageInfoModel.totalPages = 1;
                    }
                }
                for (int i1 = 0; i1 < model.doc.pageInfoModel.totalPages; i1++) {
                    DocListViewModel.DocPage docPage = new DocListViewModel.DocPage();
                    docPage.docId = model.doc.id;
                    docPage.index = pages.size();
                    docPage.pageIndex = i1;
                    docPage.docName = model.doc.name;
                    docPage.docNumber = model.doc.number;
                    docPage.width = model.doc.pageInfoModel.width;
                    docPage.height = model.doc.pageInfoModel.height;
                    docPage.pptUrl = model.doc.pptUrl;
                    // Page image URLs are urlPrefix + "_" + 1-based page number + ".png", so
                    // pageIndex 0 maps to suffix "_1.png".
                    docPage.pageUrl = model.doc.pageInfoModel.urlPrefix + "_" + (i1 + 1) + ".png";
                    docPage.isH5Doc = model.doc.pageInfoModel.isH5Doc;
                    docPage.totalPages = model.doc.pageInfoModel.totalPages;
                    pages.add(docPage);
                }
            }
        }

        // Added pages copy their name, URL and size from the first page, so this pass needs at
        // least one page.
        if (!pages.isEmpty()) {
            DocListViewModel.DocPage docPageReplaced = pages.get(0);
            for (int i = 0, size = docs.size(); i < size; i++) {
                LPResRoomDocListModel model = docs.get(i);
                // pageId may range from 0 to the list size inclusive; a pageId equal to the size
                // appends the page at the end.
                if (model.pageId >= 0 && model.pageId <= pages.size() && "page_add".equals(model.messageType)) {
                    DocListViewModel.DocPage docPageNew = buildAddedPage(model, docPageReplaced);
                    // Inserting at pageId shifts the later pages. A pageId greater than the list
                    // size is skipped.
                    pages.add(model.pageId, docPageNew);
                }
            }
        }
        // Replaces the subject's value with the new list; the previously published list object is
        // not modified.
        docListSubject.setParameter(pages);
    }

    /**
     * Interrupts any already-started dispatcher before creating a new one, so one thread reads the
     * queue. Tasks still in the queue are kept for the new thread.
     */
    public final void startThread() {
        if (thread != null && thread.getState() != Thread.State.NEW) {
            thread.interrupt();
        }
        thread = new DispatchThread();
        thread.start();
    }

    /**
     * Expands each document in model.docList. Documents already listed or lacking pageInfoModel
     * are skipped. Doc "0" gets one page per pageIds entry: pageIds {0, 3} adds two pages with
     * pageIndex 0 and 1 and pageId 0 and 3. Other single-page documents get one page, and doc and
     * H5 decks get totalPages pages.
     */
    public final void appendDocPages(LPResRoomDocListModel model, List<DocListViewModel.DocPage> pages) {
        if (model == null || model.docList == null) {
            return;
        }
        for (int i = 0; i < model.docList.size(); i++) {
            LPDocumentModel doc = model.docList.get(i);
            if (containsDoc(doc, pages) || doc.pageInfoModel == null) {
                continue;
            }

            if (!doc.pageInfoModel.isDoc && !doc.pageInfoModel.isH5Doc) {
                if ("0".equals(doc.id)) {
                    if (doc.pageInfoModel.pageIds != null && doc.pageInfoModel.pageIds.length > 0) {
                        for (int pageIndex = 0; pageIndex < doc.pageInfoModel.pageIds.length; pageIndex++) {
                            DocListViewModel.DocPage page = toDocPage(doc, pages.size());
                            page.pageIndex = pageIndex;
                            page.pageId = doc.pageInfoModel.pageIds[pageIndex];
                            pages.add(page);
                        }
                    } else {
                        pages.add(toDocPage(doc, pages.size()));
                    }
                } else {
                    pages.add(toDocPage(doc, pages.size()));
                }
            } else {
                if (doc.pageInfoModel.isH5Doc) {
                    if (doc.pageInfoModel.totalPages <= 0) {
                        doc.pageInfoModel.totalPages = 1;
                    }
                }
                for (int i1 = 0; i1 < doc.pageInfoModel.totalPages; i1++) {
                    DocListViewModel.DocPage presentationPage = new DocListViewModel.DocPage();
                    presentationPage.docId = doc.id;
                    presentationPage.index = pages.size();
                    presentationPage.pageIndex = i1;
                    presentationPage.docName = doc.name;
                    presentationPage.docNumber = doc.number;
                    presentationPage.width = doc.pageInfoModel.width;
                    presentationPage.height = doc.pageInfoModel.height;
                    presentationPage.pptUrl = doc.pptUrl;
                    presentationPage.pageUrl = doc.pageInfoModel.urlPrefix + "_" + (i1 + 1) + ".png";
                    presentationPage.isH5Doc = doc.pageInfoModel.isH5Doc;
                    presentationPage.totalPages = doc.pageInfoModel.totalPages;
                    pages.add(presentationPage);
                }
            }
        }

    }

    /**
     * Matches on document id only, so docSource.id must be non-null.
     */
    public final boolean containsDoc(LPDocumentModel docSource, List<DocListViewModel.DocPage> docs) {
        for (DocListViewModel.DocPage origin : docs) {
            if (docSource.id.equals(origin.docId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches the published list itself, and the first match wins. Doc "0" pages match on pageId;
     * other pages match model.page against pageIndex. The match's list position i becomes the
     * change's index, and no match publishes nothing. Tasks run in queue order, so a change queued
     * after a batch resolves against the list that batch built.
     */
    public final void updateAnimPage(LPResRoomDocListModel model) {
        List<DocListViewModel.DocPage> docPages = docListSubject.getParameter();
        for (int i = 0; i < docPages.size(); i++) {
            DocListViewModel.DocPage page = docPages.get(i);
            if ("0".equals(page.docId)) {
                if (model.docId.equals(page.docId) && model.pageId == page.pageId) {
                    animSubject.setParameter(new LPAnimChangeModel(page.docId, page.pageId, model.step, i, model.offsetTimeStampMs));
                    return;
                }
            } else {
                if (model.docId.equals(page.docId) && model.page == page.pageIndex) {
                    animSubject.setParameter(new LPAnimChangeModel(page.docId, page.pageIndex, model.step, i, model.offsetTimeStampMs));
                    return;
                }
            }
        }
    }

    /**
     * Only a docId of "0" fills the new page, using pageId as its pageIndex and index. Any other
     * docId returns a page with default fields.
     */
    public final DocListViewModel.DocPage buildAddedPage(LPResRoomDocListModel model, DocListViewModel.DocPage docPageReplaced) {
        DocListViewModel.DocPage docPageNew = new DocListViewModel.DocPage();
        if ("0".equals(model.docId)) {
            int currentPageId = model.pageId;
            docPageNew.pageIndex = currentPageId;
            docPageNew.docId = model.docId;
            docPageNew.pageId = currentPageId;
            docPageNew.docName = docPageReplaced.docName;
            docPageNew.docNumber = docPageReplaced.docNumber;
            docPageNew.pageUrl = docPageReplaced.pageUrl;
            docPageNew.width = docPageReplaced.width;
            docPageNew.height = docPageReplaced.height;
            docPageNew.pptUrl = docPageReplaced.pptUrl;
            docPageNew.index = currentPageId;
        }
        return docPageNew;
    }

    /**
     * Produces the single-page form with pageIndex and pageId 0, which callers override for
     * multi-page cases. doc.pageInfoModel must be non-null.
     */
    public final DocListViewModel.DocPage toDocPage(LPDocumentModel doc, int index) {
        DocListViewModel.DocPage page = new DocListViewModel.DocPage();
        page.pageIndex = 0;
        page.pageId = 0;
        page.docName = doc.name;
        page.docNumber = doc.number;
        page.docId = doc.id;
        page.pptUrl = doc.pptUrl;
        page.pageUrl = doc.pageInfoModel.url;
        page.width = doc.pageInfoModel.width;
        page.height = doc.pageInfoModel.height;
        page.index = index;
        return page;
    }
}
