/*
 * Keeps a live room's flattened page list, its two homework lists and the current page index in
 * step with room events, applying each change on a background worker thread. Each offer method
 * wraps its argument in a Message with a type code and appends it to messageQueue. InnerThread
 * takes messages in arrival order and dispatches each to a handler. A handler reads a subject's
 * current value, builds the new value and publishes it with setParameter. setAllDocs stores the
 * latest full listing in docAllModel, and expandH5DocPages later reads it to find the page that
 * should be current.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.file.homework.LPHomeworkModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkAllModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocUpdateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomDocPageModel;
import com.baijiayun.livecore.utils.CommonUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

class LPDocHandler {

    /**
     * One DocModel per page, not per document: page is the entry's position in the whole list and
     * index is its position inside its own document.
     */
    public final LPKVOSubject<List<LPDocListViewModel.DocModel>> docListSubject;
    public final LPKVOSubject<LPResHomeworkAllModel> homeworkListSubject;
    public final LPKVOSubject<LPResHomeworkAllModel> homeworkSearchListSubject;
    /**
     * Position in docListSubject of the page being shown; handlers recompute it whenever entries
     * before it are inserted or removed.
     */
    public final LPKVOSubject<Integer> pageIndexSubject;
    /**
     * Unbounded, so offer neither blocks nor fails; the worker thread is the consumer in the shown
     * code.
     */
    public final LinkedBlockingDeque<Message> messageQueue = new LinkedBlockingDeque<>();

    /**
     * Last listing passed to setAllDocs, null until then; expandH5DocPages matches its docId and
     * page against rebuilt entries.
     */
    public LPResRoomDocAllModel docAllModel;
    public InnerThread thread;
    /**
     * When false, documents and homework whose name ends in ".bds" are skipped by addDoc,
     * setAllDocs, addHomework and mergeHomeworkAll.
     */
    public boolean showBdsFiles;

    public LPDocHandler(LPKVOSubject<List<LPDocListViewModel.DocModel>> docListSubject,
                 LPKVOSubject<LPResHomeworkAllModel> homeworkListSubject,
                 LPKVOSubject<LPResHomeworkAllModel> homeworkSearchListSubject,
                 LPKVOSubject<Integer> pageIndexSubject, boolean showBdsFiles) {
        this.docListSubject = docListSubject;
        this.pageIndexSubject = pageIndexSubject;
        this.homeworkListSubject = homeworkListSubject;
        this.homeworkSearchListSubject = homeworkSearchListSubject;
        this.showBdsFiles = showBdsFiles;

        // Starting the worker here means messages offered right after construction are consumed
        // without a separate start call.
        startThread();
    }

    /**
     * 线程启动
     */
    public final void startThread() {
        // A started worker is interrupted so it leaves its loop; queued messages stay in the
        // shared deque for the new worker to take.
        if (thread != null && thread.getState() != Thread.State.NEW) {
            thread.interrupt();
        }
        thread = new InnerThread();
        thread.start();
    }

    /**
     * Each offer method only enqueues and returns; the change is applied later on the worker, in
     * the order the offers were made.
     */
    public void offerDocAdded(LPResRoomDocAddModel model) {
        Message msg = new Message();
        msg.type = InnerThread.TYPE_DOC_ADD;
        msg.docAddModel = model;
        messageQueue.offer(msg);
    }

    public void offerDocDeleted(LPResRoomDocDelModel model) {
        Message msg = new Message();
        msg.type = InnerThread.TYPE_DOC_DELETE;
        msg.docDelModel = model;
        messageQueue.offer(msg);
    }

    public void offerHomeworkDeleted(LPResHomeworkDelModel model) {
        Message msg = new Message();
        msg.type = InnerThread.TYPE_HOMEWORK_DELETE;
        msg.homeworkDelModel = model;
        messageQueue.offer(msg);
    }

    /**
     * 文档资料列表
     */
    public void offerDocAll(LPResRoomDocAllModel model) {
        Message msg = new Message();
        msg.type = InnerThread.TYPE_DOC_ALL;
        msg.docAllModel = model;
        messageQueue.offer(msg);
    }

    public void offerHomeworkAll(LPResHomeworkAllModel model) {
        Message msg = new Message();
        msg.type = InnerThread.TYPE_HOMEWORK_ALL;
        msg.homeworkAllModel = model;
        messageQueue.offer(msg);
    }

    public void offerPageChanged(LPResRoomPageChangeModel model) {
        Message msg = new Message();
        msg.type = InnerThread.TYPE_PAGE_CHANGE;
        msg.pageChangeModel = model;
        messageQueue.offer(msg);
    }

    public void offerPageAdded(LPRoomDocPageModel model) {
        Message msg = new Message();
        msg.type = InnerThread.TYPE_PAGE_ADD;
        msg.pageModel = model;
        messageQueue.offer(msg);
    }

    public void offerHomeworkAdded(LPHomeworkModel model) {
        Message msg = new Message();
        msg.type = InnerThread.TYPE_HOMEWORK_ADD;
        msg.homeworkModel = model;
        messageQueue.offer(msg);
    }

    public void offerPageDeleted(LPRoomDocPageModel model) {
        Message msg = new Message();
        msg.type = InnerThread.TYPE_PAGE_DELETE;
        msg.pageModel = model;
        messageQueue.offer(msg);
    }

    /**
     * The page field of Message carries a page count here, not a page index.
     */
    public void offerDocPages(String docId, int pageCount) {
        Message msg = new Message();
        msg.type = InnerThread.TYPE_DOC_PAGES;
        msg.docId = docId;
        msg.page = pageCount;
        messageQueue.offer(msg);
    }


    /**
     * Ends the worker at its next take or loop check; messages still queued remain until
     * startThread creates a new worker.
     */
    public void interruptThread() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Single consumer of messageQueue; every handler below runs on it, and expandH5DocPages is
     * reached through it as well.
     */
    public class InnerThread extends Thread {
        /**
         * Each code matches one offer method; a message whose type has no case is taken and
         * dropped.
         */
        public static final int TYPE_NONE = 0;
        public static final int TYPE_DOC_ADD = 1;
        public static final int TYPE_DOC_DELETE = 2;
        public static final int TYPE_DOC_ALL = 3;
        public static final int TYPE_PAGE_CHANGE = 4;
        public static final int TYPE_PAGE_ADD = 5;
        public static final int TYPE_PAGE_DELETE = 6;
        public static final int TYPE_DOC_PAGES = 7;
        public static final int TYPE_HOMEWORK_ADD = 8;
        public static final int TYPE_HOMEWORK_DELETE = 9;
        public static final int TYPE_HOMEWORK_ALL = 10;

        private InnerThread() {

        }

        @Override
        public void run() {
            // The loop ends either through this check or through the InterruptedException that
            // take throws when interrupted while waiting.
            while (!isInterrupted()) {
                try {
                    Message msg = messageQueue.take();
                    if (msg == null) {
                        continue;
                    }
                    // A message carries only the field matching its type; the other model fields
                    // stay null.
                    switch (msg.type) {
                        case TYPE_DOC_ADD:
                            addDoc(msg.docAddModel);
                            break;
                        case TYPE_DOC_DELETE:
                            removeDoc(msg.docDelModel);
                            break;
                        case TYPE_DOC_ALL:
                            setAllDocs(msg.docAllModel);
                            break;
                        case TYPE_PAGE_CHANGE:
                            changePage(msg.pageChangeModel);
                            break;
                        case TYPE_PAGE_ADD:
                            addPage(msg.pageModel);
                            break;
                        case TYPE_PAGE_DELETE:
                            deletePage(msg.pageModel);
                            break;
                        case TYPE_DOC_PAGES:
                            expandH5DocPages(msg.docId, msg.page);
                            break;
                        case TYPE_HOMEWORK_ADD:
                            addHomework(msg.homeworkModel);
                            break;
                        case TYPE_HOMEWORK_DELETE:
                            removeHomework(msg.homeworkDelModel);
                            break;
                        case TYPE_HOMEWORK_ALL:
                            mergeHomeworkAll(msg.homeworkAllModel);
                            break;
                    }
                } catch (InterruptedException ignored) {
                    // Catching the exception clears the interrupt flag, so continuing would loop
                    // back into take; returning ends the worker instead.
                    return;
                }
            }
        }

        /**
         * Inserts a new homework into the main list only, skipping filtered ".bds" names and ids
         * already present. The model held by homeworkListSubject is changed in place and set
         * again.
         */
        public final void addHomework(LPHomeworkModel model) {
            if (!showBdsFiles && model.getName().endsWith(".bds")) {
                return;
            }
            // Assumes the subject already holds a model with a non-null list; otherwise the loop
            // below throws.
            LPResHomeworkAllModel homeworkAllModel = homeworkListSubject.getParameter();
            for (LPHomeworkModel homeworkModel : homeworkAllModel.getHomeworkModelList()) {
                // 已经存在的homework，直接跳出
                if (TextUtils.equals(homeworkModel.getHomeworkId(), model.getHomeworkId())) {
                    return;
                }
            }
            // Finds the first existing entry that isIncomingFirst ranks after the new one.
            // Example: existing [teacher T at 50, student S at 200] and a student upload at 100:
            // against T the teacher wins, so false; against S, 200 > 100 is true, so index is 1,
            // giving [T, new, S].
            int index = -1;
            for (int i = 0; i < homeworkAllModel.getHomeworkModelList().size(); i++) {
                if (isIncomingFirst(homeworkAllModel.getHomeworkModelList().get(i), model)) {
                    index = i;
                    break;
                }
            }
            // -1 means no existing entry ranks after the new one, so it is appended.
            if (index == -1) {
                index = homeworkAllModel.getHomeworkModelList().size();
            }
            homeworkAllModel.getHomeworkModelList().add(index, model);
            // totalCount is kept in step by hand because the list is not fetched again.
            homeworkAllModel.setTotalCount(homeworkAllModel.getTotalCount() + 1);

            homeworkListSubject.setParameter(homeworkAllModel);
        }

        /**
         * 判断 incomingModel 是否要放在 existingModel 前面
         */
        public final boolean isIncomingFirst(LPHomeworkModel existingModel, LPHomeworkModel incomingModel) {
            // 分别获得 incomingModel 和 existingModel 的云注情况：BindSource == 1
            boolean incomingIsBds = incomingModel.getBindSource() == 1;
            // 老师置顶逻辑
            boolean incomingIsFromTeacher = CommonUtils.isTeacherOrAssistant(incomingModel.getUserModel().getUserType());
            // Both models need a non-null user model, or these lookups throw.
            boolean existingIsBds = existingModel.getBindSource() == 1;
            boolean existingIsFromTeacher = CommonUtils.isTeacherOrAssistant(existingModel.getUserModel().getUserType());


            // Entries with bindSource 1 come before all others. Within the same bindSource group,
            // and for non-1 entries by the same kind of uploader, the smaller lastModifiedTime
            // comes first. Between non-1 entries where exactly one uploader is a teacher or
            // assistant, that one comes first. Equal times give false, so a new entry lands after
            // an existing one with the same time.
            boolean incomingIsFirst = false;
            if (existingIsBds ^ incomingIsBds) {
                // 一个是云注，一个不是云注，incomingIsBds 就是最终结果
                incomingIsFirst = incomingIsBds;
            } else if (incomingIsBds) {
                // 两个都是云注
                // 这里判断 lastModifiedTime
                incomingIsFirst = existingModel.getLastModifiedTime() > incomingModel.getLastModifiedTime();
            } else {
                // 都不是云注
                if (incomingIsFromTeacher ^ existingIsFromTeacher) {
                    // 两个上传者有一个是老师
                    incomingIsFirst = incomingIsFromTeacher;
                } else {
                    // 两个上传者都是老师或都不是老师
                    // 这里判断 lastModifiedTime
                    incomingIsFirst = existingModel.getLastModifiedTime() > incomingModel.getLastModifiedTime();
                }
            }


            return incomingIsFirst;
        }

        /**
         * Removes the homework with the given id from the main and the search list separately,
         * lowering each totalCount and publishing only the list that actually lost an entry.
         */
        public final void removeHomework(LPResHomeworkDelModel model) {
            LPResHomeworkAllModel homeworkAllModel = homeworkListSubject.getParameter();
            boolean removed = false;
            for (LPHomeworkModel homeworkModel : homeworkAllModel.getHomeworkModelList()) {
                if (TextUtils.equals(homeworkModel.getHomeworkId(), model.getHomeworkId())) {
                    // Breaking right after the removal keeps the for-each from stepping on over a
                    // list it has just changed.
                    removed = homeworkAllModel.getHomeworkModelList().remove(homeworkModel);
                    break;
                }
            }
            if (removed) {
                homeworkAllModel.setTotalCount(homeworkAllModel.getTotalCount() - 1);
                homeworkListSubject.setParameter(homeworkAllModel);
            }


            // The same id may appear in either list, both or neither, so the search list gets its
            // own pass.
            homeworkAllModel = homeworkSearchListSubject.getParameter();
            removed = false;
            for (LPHomeworkModel homeworkModel : homeworkAllModel.getHomeworkModelList()) {
                if (TextUtils.equals(homeworkModel.getHomeworkId(), model.getHomeworkId())) {
                    removed = homeworkAllModel.getHomeworkModelList().remove(homeworkModel);
                    break;
                }
            }
            if (removed) {
                homeworkAllModel.setTotalCount(homeworkAllModel.getTotalCount() - 1);
                homeworkSearchListSubject.setParameter(homeworkAllModel);
            }
        }

        /**
         * 添加文档入口
         */
        public final void addDoc(LPResRoomDocAddModel model) {
            // 不显示 .bds 文档时直接跳过
            if (!showBdsFiles && model.doc.name.endsWith(".bds")) {
                return;
            }

            // The copy makes the published list a new object. New pages go after the existing
            // ones, and page = result.size() gives each its global position: with 3 pages present,
            // a 2-page document adds pages 3 and 4 with index 0 and 1.
            List<LPDocListViewModel.DocModel> result = new ArrayList<>(docListSubject.getParameter());
            // Three shapes: no pageInfoModel uses pageList with per-page size and url; isDoc or
            // isH5Doc builds totalPages pages from urlPrefix; anything else becomes one page using
            // pageInfoModel.url.
            if (model.doc.pageInfoModel == null) {
                // With no pages to add, nothing is published.
                if (model.doc.pageList == null || model.doc.pageList.length <= 0) {
                    return;
                }
                for (int j = 0; j < model.doc.pageList.length; j++) {
                    LPDocListViewModel.DocModel docModel = new LPDocListViewModel.DocModel();
                    docModel.docId = model.doc.id;
                    docModel.number = model.doc.number;
                    docModel.name = model.doc.name;
                    docModel.page = result.size();
                    docModel.index = j;
                    docModel.height = model.doc.pageList[j].height;
                    docModel.width = model.doc.pageList[j].width;
                    docModel.pptUrl = model.doc.pptUrl;
                    docModel.docExtraModel = model.doc.extraModel;
                    docModel.ext = model.doc.ext;
                    docModel.url = model.doc.pageList[j].url;
                    docModel.totalPage = model.doc.pageList.length;
                    docModel.userModel = model.doc.userModel;
                    result.add(docModel);
                }
            } else if (model.doc.pageInfoModel.isDoc || model.doc.pageInfoModel.isH5Doc) {
                // The default of one page is written back into the incoming model.
                // expandH5DocPages can later widen that entry when offerDocPages supplies the real
                // count.
                if (model.doc.pageInfoModel.isH5Doc && model.doc.pageInfoModel.totalPages <= 0) {
                    // H5文档默认一页
                    model.doc.pageInfoModel.totalPages = 1;
                }
                for (int j = 0; j < model.doc.pageInfoModel.totalPages; j++) {
                    LPDocListViewModel.DocModel docModel = new LPDocListViewModel.DocModel();
                    docModel.docId = model.doc.id;
                    docModel.isHomework = model.doc.isHomework;
                    if (docModel.isHomework) {
                        docModel.homeworkId = model.doc.homeworkId;
                    }
                    docModel.isCloud = model.doc.isCloud;
                    docModel.isEnableRecord = model.doc.isEnableRecord == 1;
                    docModel.page = result.size();
                    docModel.index = j;
                    docModel.name = model.doc.name;
                    docModel.width = model.doc.pageInfoModel.width;
                    docModel.height = model.doc.pageInfoModel.height;
                    docModel.pptUrl = model.doc.pptUrl;
                    docModel.docExtraModel = model.doc.extraModel;
                    docModel.ext = model.doc.ext;
                    docModel.userModel = model.doc.userModel;

                    // Remarks are keyed by the zero-based page number as text, so page j = 2 reads
                    // key "2".
                    if (model.doc.remarkInfo != null && model.doc.remarkInfo.size() > 0) {
                        docModel.remarkInfo = model.doc.remarkInfo.get((j) + "");
                    }


                    // One-based file number: j = 0 gives urlPrefix + "_1.png".
                    docModel.url = model.doc.pageInfoModel.urlPrefix + "_" + (j + 1) + ".png";
                    docModel.totalPage = model.doc.pageInfoModel.totalPages;
                    docModel.isH5Doc = model.doc.pageInfoModel.isH5Doc;
                    docModel.size = model.doc.size;
                    docModel.bindSource = model.doc.bindSource;
                    result.add(docModel);
                }
            } else {
                LPDocListViewModel.DocModel docModel = new LPDocListViewModel.DocModel();
                docModel.docId = model.doc.id;
                docModel.isHomework = model.doc.isHomework;
                if (docModel.isHomework) {
                    docModel.homeworkId = model.doc.homeworkId;
                }
                docModel.isCloud = model.doc.isCloud;
                // For docId "0" the single page takes the first pageIds entry, so pageIds must be
                // non-empty in that case.
                if ("0".equals(docModel.docId)) {
                    docModel.pageId = model.doc.pageInfoModel.pageIds[0];
                }
                docModel.page = result.size();
                docModel.index = 0;
                docModel.name = model.doc.name;
                docModel.number = model.doc.number;
                docModel.pptUrl = model.doc.pptUrl;
                docModel.ext = model.doc.ext;
                docModel.url = model.doc.pageInfoModel.url;
                docModel.width = model.doc.pageInfoModel.width;
                docModel.height = model.doc.pageInfoModel.height;
                docModel.docExtraModel = model.doc.extraModel;
                docModel.totalPage = 1;
                docModel.size = model.doc.size;
                docModel.bindSource = model.doc.bindSource;
                docModel.userModel = model.doc.userModel;
                result.add(docModel);
            }
            docListSubject.setParameter(result);
        }


        /**
         * Drops every page of the deleted document from a copy of the list and renumbers page. The
         * viewer stays on the same DocModel if it survives, or moves to 0 if it was on the deleted
         * document. If the current index is out of range, nothing is removed or published.
         */
        public final void removeDoc(LPResRoomDocDelModel model) {
            List<LPDocListViewModel.DocModel> list = new ArrayList<>(docListSubject.getParameter());
            if (pageIndexSubject.getParameter() < 0 || pageIndexSubject.getParameter() >= list.size()) {
                return;
            }
            LPDocListViewModel.DocModel oldModel = list.get(pageIndexSubject.getParameter());
            boolean needUpdate = false;
            Iterator<LPDocListViewModel.DocModel> iterator = list.iterator();
            while (iterator.hasNext()) {
                LPDocListViewModel.DocModel docModel = iterator.next();
                // This tests the page being shown, not docModel, so needUpdate is true exactly
                // when the shown page belongs to the deleted document.
                if (oldModel.docId.equals(model.docId)) {
                    needUpdate = true;
                }
                if (docModel.docId.equals(model.docId)) {
                    iterator.remove();
                }
            }

            if (needUpdate) {
                pageIndexSubject.setParameter(0);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    // Identity comparison finds the shown entry in the shortened list. Example:
                    // showing position 5 when a 2-page document before it is deleted moves the
                    // index to 3.
                    if (list.get(i) == oldModel) {
                        pageIndexSubject.setParameter(i);
                        break;
                    }
                }
            }

            // page must equal list position. The copy shares its DocModel objects with the
            // previous list, so these objects are renumbered in both.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).page = i;
            }

            docListSubject.setParameter(list);
        }

        /**
         * Rebuilds the whole page list from a full listing and remembers the listing in
         * docAllModel. The current index moves to the page the listing names: docId plus page, or
         * pageId for docId "0". If that page is absent the index is left as it was, and with a
         * null model or docList nothing is published.
         */
        public final void setAllDocs(LPResRoomDocAllModel model) {
            docAllModel = model;
            int newPosition = -1;
            List<LPDocListViewModel.DocModel> result = new ArrayList<>(docListSubject.getParameter());
            result.clear();
            if (model != null && model.docList != null) {
                // Incremented once per added page, so it equals result.size() at every match.
                int pageCount = 0;
                for (int k = 0; k < model.docList.size(); k++) {
                    LPDocumentModel docModel = model.docList.get(k);
                    if (showBdsFiles || !docModel.name.endsWith(".bds")) {
                        // Paged documents give totalPages entries; docId "0" gives one entry per
                        // pageId; any other document gives a single page.
                        if (docModel.pageInfoModel.isDoc || docModel.pageInfoModel.isH5Doc) {
                            if (docModel.pageInfoModel.isH5Doc && docModel.pageInfoModel.totalPages <= 0) {
                                // H5文档默认一页
                                docModel.pageInfoModel.totalPages = 1;
                            }
                            for (int j = 0; j < docModel.pageInfoModel.totalPages; j++) {
                                LPDocListViewModel.DocModel doc = new LPDocListViewModel.DocModel();
                                doc.docId = docModel.id;
                                doc.page = result.size();
                                doc.index = j;
                                doc.name = docModel.name;
                                doc.isHomework = docModel.isHomework;
                                doc.isEnableRecord = docModel.isEnableRecord == 1;
                                doc.homeworkId = docModel.homeworkId;
                                doc.bindSource = docModel.bindSource;
                                doc.size = docModel.size;
                                doc.finderPath = docModel.finderPath;
                                doc.lastModified = docModel.lastModified;
                                doc.number = docModel.number;
                                doc.width = docModel.pageInfoModel.width;
                                doc.height = docModel.pageInfoModel.height;
                                doc.pptUrl = docModel.pptUrl;
                                doc.ext = docModel.ext;
                                doc.docExtraModel = docModel.extraModel;
                                doc.pageId = -1;
                                doc.totalPage = docModel.pageInfoModel.totalPages;
                                doc.isH5Doc = docModel.pageInfoModel.isH5Doc;
                                doc.userModel = docModel.userModel;

                                if (docModel.remarkInfo != null && docModel.remarkInfo.size() > 0) {
                                    doc.remarkInfo = docModel.remarkInfo.get((j) + "");
                                }

                                doc.url = docModel.pageInfoModel.urlPrefix + "_" + (j + 1) + ".png";
                                // Example: listing docId "d7", page 2, with 4 pages of other
                                // documents before d7, gives newPosition 4 + 2 = 6.
                                if (doc.docId.equals(model.docId)) {
                                    if (doc.index == model.page) {
                                        newPosition = pageCount;
                                    }
                                }
                                pageCount++;
                                result.add(doc);
                            }
                        } else if ("0".equals(docModel.id)) {
                            // Pages of docId "0" are told apart by pageId; with no pageIds, one
                            // page with pageId 0 stands for the document.
                            if (docModel.pageInfoModel.pageIds != null && docModel.pageInfoModel.pageIds.length > 0) {
                                for (int j = 0; j < docModel.pageInfoModel.pageIds.length; j++) {
                                    LPDocListViewModel.DocModel doc = new LPDocListViewModel.DocModel();
                                    doc.index = j;
                                    doc.pageId = docModel.pageInfoModel.pageIds[j];
                                    if (model.pageId == doc.pageId) {
                                        newPosition = result.size();
                                    }
                                    copyDocInfo(doc, docModel, result);
                                    pageCount++;
                                }
                            } else {
                                LPDocListViewModel.DocModel doc = new LPDocListViewModel.DocModel();
                                doc.index = 0;
                                doc.pageId = 0;
                                if (model.pageId == doc.pageId) {
                                    newPosition = result.size();
                                }
                                copyDocInfo(doc, docModel, result);
                                pageCount++;
                            }
                        } else {
                            // pageId -1, as in the paged branch, marks a page found by docId and
                            // index rather than by pageId; copyDocInfo sets docId again and
                            // assigns page.
                            LPDocListViewModel.DocModel doc = new LPDocListViewModel.DocModel();
                            doc.pageId = -1;
                            doc.index = 0;
                            doc.docId = docModel.id;
                            doc.userModel = docModel.userModel;
                            if (doc.docId.equals(model.docId) && model.page == doc.index) {
                                newPosition = result.size();
                            }
                            copyDocInfo(doc, docModel, result);
                            pageCount++;
                        }
                    }
                }
                docListSubject.setParameter(result);
                // When the named page is missing, pageIndexSubject keeps its old value even though
                // the list behind it changed.
                if (newPosition >= 0) {
                    pageIndexSubject.setParameter(newPosition);
                }
            }
        }

        /**
         * Merges one response into the main list when its search keyword is empty, or into the
         * search list otherwise. Both lists are walked in ranking order, using i over the existing
         * list and k over the incoming one. After filtering ".bds" names, the merged list is put
         * into the incoming model, which is published in place of the old one, so totalCount comes
         * from the response.
         */
        public final void mergeHomeworkAll(LPResHomeworkAllModel model) {
            if (model == null || model.getHomeworkModelList() == null) {
                return;
            }

            List<LPHomeworkModel> orignListModels;
            if (TextUtils.isEmpty(model.getSearchKeyword())) {
                orignListModels = homeworkListSubject.getParameter().getHomeworkModelList();
            } else {
                orignListModels = homeworkSearchListSubject.getParameter().getHomeworkModelList();
            }
            int k = 0;
            // Size is read on every pass, so inserted entries count. After an insert at i, i++
            // compares the next incoming entry with the same existing one. Example: existing [A at
            // 1, C at 3], incoming [B at 2]: A vs B gives false, C vs B gives true, so B goes in
            // at 1, giving [A, B, C].
            for (int i = 0; i < orignListModels.size() && k < model.getHomeworkModelList().size(); i++) {
                // An incoming entry whose id matches the existing entry at i is skipped rather
                // than added twice.
                if (orignListModels.get(i).getHomeworkId().equals(model.getHomeworkModelList().get(k).getHomeworkId())) {
                    k++;
                } else if (isIncomingFirst(orignListModels.get(i), model.getHomeworkModelList().get(k))) {
                    // incomingModel 需要排在 existModel 的前面
                    orignListModels.add(i, model.getHomeworkModelList().get(k));
                    k++;
                }
            }
            // Incoming entries not placed during the walk rank after every existing one, so they
            // go at the end in their given order.
            for (int i = k; i < model.getHomeworkModelList().size(); i++) {
                orignListModels.add(orignListModels.size(), model.getHomeworkModelList().get(i));
            }

            // Filtering runs after the merge, so ".bds" entries already in the list are removed as
            // well.
            if (!showBdsFiles) {
                Iterator<LPHomeworkModel> itr = orignListModels.iterator();
                while (itr.hasNext()) {
                    LPHomeworkModel existModel = itr.next();
                    if (existModel.getName().endsWith(".bds")) {
                        itr.remove();
                    }
                }
            }

            model.setHomeworkModelList(orignListModels);
            if (TextUtils.isEmpty(model.getSearchKeyword())) {
                homeworkListSubject.setParameter(model);
            } else {
                homeworkSearchListSubject.setParameter(model);
            }
        }

        /**
         * Fills the fields common to single-page entries and appends the entry, setting page to
         * result.size() first. It must be called just before the append, with the list being
         * built. Callers set index, pageId and, where needed, userModel.
         */
        public final void copyDocInfo(LPDocListViewModel.DocModel tdoc, LPDocumentModel model, List<LPDocListViewModel.DocModel> result) {
            tdoc.docId = model.id;
            tdoc.page = result.size();
            tdoc.name = model.name;
            tdoc.isHomework = model.isHomework;
            tdoc.homeworkId = model.homeworkId;
            tdoc.bindSource = model.bindSource;
            tdoc.size = model.size;
            tdoc.finderPath = model.finderPath;
            tdoc.lastModified = model.lastModified;
            tdoc.number = model.number;
            tdoc.url = model.pageInfoModel.url;
            tdoc.width = model.pageInfoModel.width;
            tdoc.height = model.pageInfoModel.height;
            tdoc.pptUrl = model.pptUrl;
            tdoc.ext = model.ext;
            tdoc.docExtraModel = model.extraModel;
            tdoc.totalPage = 1;
            result.add(tdoc);
        }

        /**
         * Moves the index to the first matching page: docId "0" matches by pageId, any other
         * document by docId and index. With no match, the index is unchanged; the list is read but
         * not copied or published.
         */
        public final void changePage(LPResRoomPageChangeModel model) {
            List<LPDocListViewModel.DocModel> list = docListSubject.getParameter();
            for (int i = 0; i < list.size(); i++) {
                LPDocListViewModel.DocModel docModel = list.get(i);
                if ("0".equals(model.docId)) {
                    if (model.pageId == docModel.pageId) {
                        pageIndexSubject.setParameter(i);
                        break;
                    }
                } else if (model.docId.equals(docModel.docId) && model.page == docModel.index) {
                    pageIndexSubject.setParameter(i);
                    break;
                }
            }
        }

        /**
         * 添加 docId 为 "0" 的页面
         */
        public final void addPage(LPRoomDocPageModel model) {
            // This handler edits the published list in place and sets the same list object again.
            List<LPDocListViewModel.DocModel> list = docListSubject.getParameter();
            if (list.isEmpty()) {
                return;
            }
            // Only docId "0" pages with a non-negative pageId are inserted here.
            if (!"0".equals(model.docId) || model.pageId < 0) {
                return;
            }
            int insertIndex = 0;
            // Finds the last entry of the leading run of "0" pages, stopping at the first other
            // document.
            for (int i = 0; i < list.size(); i++) {
                if ("0".equals(list.get(i).docId)) {
                    insertIndex = i;
                } else {
                    break;
                }
            }
            LPDocListViewModel.DocModel docModel = new LPDocListViewModel.DocModel();
            LPDocListViewModel.DocModel first = list.get(0);
            // The new page goes right after that run. Example: ["0", "0", "d1"] leaves insertIndex
            // 1, so it becomes index 2 at position 2. When the first entry is not "0", insertIndex
            // stays 0 and the page goes in at position 1.
            docModel.index = ++insertIndex;
            docModel.docId = model.docId;
            docModel.pageId = model.pageId;
            docModel.name = first.name;
            docModel.number = first.number;
            docModel.url = first.url;
            docModel.width = first.width;
            docModel.height = first.height;
            docModel.pptUrl = first.pptUrl;
            docModel.ext = first.ext;
            docModel.docExtraModel = first.docExtraModel;
            list.add(insertIndex, docModel);
            // Renumbering keeps page equal to list position after the insert.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).page = i;
            }
            docListSubject.setParameter(list);
        }

        /**
         * Removes the first page matching docId and pageId, renumbers page for all entries and
         * index for "0" pages, and then restores the viewer's position.
         */
        public final void deletePage(LPRoomDocPageModel model) {
            List<LPDocListViewModel.DocModel> list = new ArrayList<>(docListSubject.getParameter());
            if (list.size() == 0) {
                return;
            }
            boolean needUpdate = false;
            int oldIndex = pageIndexSubject.getParameter();
            // An out-of-range current index has no page to keep, so the index is reset to 0.
            LPDocListViewModel.DocModel oldModel = oldIndex >= 0 && oldIndex < list.size() ? list.get(oldIndex) : null;
            needUpdate = oldModel == null;
            for (LPDocListViewModel.DocModel docModel : list) {
                if (docModel.docId.equals(model.docId) && model.pageId == docModel.pageId) {
                    // The loop breaks right after removal, so the for-each never continues over
                    // the changed list.
                    list.remove(docModel);
                    if (oldModel != null && oldModel.docId.equals(docModel.docId) && oldModel.pageId == docModel.pageId) {
                        needUpdate = true;
                    }
                    break;
                }
            }

            // Only "0" pages are given new consecutive indexes; other documents keep their own
            // per-document index.
            int pptIndex = 0;
            for (int i = 0; i < list.size(); i++) {
                if ("0".equals(list.get(i).docId)) {
                    list.get(i).index = pptIndex;
                    pptIndex++;
                }
                list.get(i).page = i;
            }
            docListSubject.setParameter(list);
            if (needUpdate) {
                pageIndexSubject.setParameter(0);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    LPDocListViewModel.DocModel docModel = list.get(i);
                    // The shown page is found again by docId and pageId, and the index is set to
                    // its new position.
                    if (oldModel.docId.equals(docModel.docId) && oldModel.pageId == docModel.pageId) {
                        pageIndexSubject.setParameter(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 将新的文档页数扩展出来
     */
    public final void expandH5DocPages(String fid, int pages) {
        // Replaces each H5 entry of document fid whose totalPage is at most 1 with one clone per
        // page, and renumbers page for all entries. newPosition starts at the current index. Only
        // while it is 0 is it replaced by the first page matching docAllModel. Example: current 0,
        // docAllModel names page 3 of fid, fid first in the list, pages 5: clones fill positions 0
        // to 4 and newPosition becomes 3.
        List<LPDocListViewModel.DocModel> originList = new ArrayList<>(docListSubject.getParameter());
        List<LPDocListViewModel.DocModel> result = new ArrayList<>();
        int newPosition = pageIndexSubject.getParameter();
        for (LPDocListViewModel.DocModel docModel : originList) {
            // 找到需要扩充的H5Doc
            if (docModel.isH5Doc && docModel.docId.equals(fid) && docModel.totalPage <= 1) {
                // Set before cloning so every clone carries the new count. If pages is 0 or less,
                // nothing is added and the entry drops out of the list.
                docModel.totalPage = pages;
                for (int j = 0; j < pages; j++) {
                    try {
                        // 构造文档
                        LPDocListViewModel.DocModel newDoc = (LPDocListViewModel.DocModel) docModel.clone();
                        newDoc.page = result.size();
                        newDoc.index = j;
                        result.add(newDoc);
                        // 检查是否为当前文档页
                        if (docAllModel != null && docAllModel.docId.equals(newDoc.docId) && docAllModel.page == newDoc.index) {
                            if (newPosition == 0) {
                                newPosition = newDoc.page;
                            }
                        }
                    } catch (CloneNotSupportedException e) {
                        // A failed clone stops the expansion of that entry; pages not yet added
                        // are left out.
                        e.printStackTrace();
                        break;
                    }
                }
            } else {
                // Other entries keep their objects; only their page is rewritten to the new
                // position.
                docModel.page = result.size();
                result.add(docModel);
                // 检查是否为当前文档页
                if (docAllModel != null && docAllModel.docId.equals(docModel.docId) && docAllModel.page == docModel.index) {
                    if (newPosition == 0) {
                        newPosition = docModel.page;
                    }
                }
            }
        }

        docListSubject.setParameter(result);
        // The index is published only when it differs from the current one.
        if (newPosition != pageIndexSubject.getParameter()) {
            pageIndexSubject.setParameter(newPosition);
        }
    }

    /**
     * One carrier for all message kinds: type selects the handler and only the matching field is
     * filled. TYPE_DOC_PAGES uses docId and page, with page holding a count.
     */
    public static final class Message {
        public LPResRoomDocAddModel docAddModel;
        public LPResRoomDocDelModel docDelModel;
        public LPResRoomDocAllModel docAllModel;
        public LPResRoomPageChangeModel pageChangeModel;
        public LPRoomDocPageModel pageModel;
        public LPResRoomDocUpdateModel docUpdateModel;
        public LPHomeworkModel homeworkModel;
        public LPResHomeworkDelModel homeworkDelModel;
        public LPResHomeworkAllModel homeworkAllModel;
        public String docId;
        public int page;
        public int type;

        /**
         * Instances are only built by the offer methods above.
         */
        private Message() {
        }
    }
}
