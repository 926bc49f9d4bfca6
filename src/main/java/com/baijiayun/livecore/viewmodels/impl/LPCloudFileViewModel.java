/*
 * Backs a cloud file browser: it pages through the server's file listing, keeps a stack of opened
 * directories as breadcrumbs, runs searches, and adds, deletes or uploads files. Each listing goes
 * through fetchDirFiles, which builds the paged request, and then handleDirResponse.
 * handleDirResponse first runs the caller's listener to update the directory stack, then replaces
 * or appends to cloudFileList and recomputes hasMore. currentPage, hasMore and loadingMore are
 * shared across these calls, so load-more continues whatever listing was fetched last. Listing,
 * adding, deleting and uploading do nothing for users who are not organization users.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPDocumentImageModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPResponseWithProgressMergedModel;
import com.baijiayun.livecore.models.LPUploadingDocumentModel;
import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;
import com.baijiayun.livecore.models.file.cloudfile.LPResCloudFileAllModel;
import com.baijiayun.livecore.models.request.LPReqCloudDeleteModel;
import com.baijiayun.livecore.models.request.LPReqCloudFileAllModel;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.viewmodels.CloudFileVM;
import com.baijiayun.network.model.ProgressModel;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class LPCloudFileViewModel extends LPBaseViewModel implements CloudFileVM {

    public static final String TAG = "LPCloudFileViewModel";
    /**
     * Last page loaded for the current listing; a fresh listing resets it to 1 and each successful
     * load-more raises it by one.
     */
    public int currentPage = 1;
    public int pageSize = 20;
    /**
     * Files shown for the current directory or search. In-place edits must be followed by
     * setParameter so observers are notified.
     */
    public final LPKVOSubject<List<LPCloudFileModel>> cloudFileList = new LPKVOSubject<>(new ArrayList<>());
    public boolean hasMore = true;
    /**
     * Set while a load-more request is in flight so a second one is dropped; cleared on success or
     * error.
     */
    private boolean loadingMore;
    /**
     * Stack of opened directories, root first and current directory last; a search replaces it
     * with one placeholder entry.
     */
    public final LPKVOSubject<List<LPCloudFileModel>> dirRecords = new LPKVOSubject<>(new ArrayList<>());
    /**
     * A non-empty value makes onRefresh repeat the search; directory navigation clears it.
     */
    public String searchKey;

    public LPCloudFileViewModel(LPSDKContext sdkContext) {
        super(sdkContext);
        initialize();
    }

    public final void initialize() {
    }


    /**
     * Pops entries until the one whose finderId matches lastRecord is on top, but never removes
     * index 0. For [A, B, C, D] and lastRecord B the result is [A, B]; for A, or a record not in
     * the stack, it is [A].
     */
    private void trimDirRecords(LPCloudFileModel lastRecord) {
        List<LPCloudFileModel> backup = new ArrayList<>(dirRecords.getParameter());
        if (backup.size() == 0) {
            return;
        }
        for (int i = backup.size() - 1; i > 0; i--) {
            LPCloudFileModel last = backup.get(i);
            if (last.getFinderId().equals(lastRecord.getFinderId())) {
                break;
            } else {
                backup.remove(i);
            }
        }
        dirRecords.setParameter(backup);
    }

    private void pushDirRecord(LPCloudFileModel current) {
        // A null directory means the root, so the stack is reset to empty.
        if (current == null) {
            dirRecords.setParameter(new ArrayList<>());
            return;
        }
        List<LPCloudFileModel> backup = new ArrayList<>(dirRecords.getParameter());
        backup.add(current);
        dirRecords.setParameter(backup);
    }

    public boolean isAssistant() {
        return getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant;
    }

    @Override
    public Flowable<List<LPCloudFileModel>> getObservableOfCloudListChanged() {
        // Each emission is copied, so subscribers never hold the list this class edits in place.
        return cloudFileList.newObservableOfParameterChanged().map(ArrayList::new);
    }

    @Override
    public Flowable<List<LPCloudFileModel>> getObservableOfDirRecordChanged() {
        return dirRecords.newObservableOfParameterChanged().map(ArrayList::new);
    }

    @Override
    public void initPageSize(int pageSize) {
        // Zero or negative sizes are ignored and the previous size stays.
        if (pageSize <= 0) {//预防req多次重复请求
            return;
        }
        this.pageSize = pageSize;
    }

    @Override
    public LPError loadNextPage(String searchKey) {
        // Error -63 means every page has already been loaded.
        if (!hasMore) {
            return new LPError(-63, "cloud file no more");
        }
        List<LPCloudFileModel> backup = dirRecords.getParameter();
        LPCloudFileModel parent = backup.size() == 0 ? null : backup.get(backup.size() - 1);

        // With fromBackTrack and loadMore both true, shouldSkip is false; only the loadingMore
        // guard can still drop the request. The null return only means the request was started.
        ReqDirData data = new ReqDirData(parent, true);
        ReqDirData.setLoadMore(data, true);
        ReqDirData.setSearchKey(data, searchKey);

        fetchDirFiles(data, null);
        return null;
    }

    @Override
    public void onRefresh() {
        List<LPCloudFileModel> backup = new ArrayList<>(dirRecords.getParameter());
        if (!TextUtils.isEmpty(searchKey)) {
            requestSearchFile(searchKey, true);
            return;
        }
        // fromBackTrack true keeps the current directory from being skipped, and the null listener
        // leaves dirRecords unchanged.
        ReqDirData refreshData = backup.size() == 0 ? new ReqDirData(null, true) : new ReqDirData(backup.get(backup.size() - 1), true);
        fetchDirFiles(refreshData, null);
    }

    @Override
    public LPError requestAddCloudFile(LPCloudFileModel cloudFileModel) {
        // Assistants get error -13 only when admin auth exists and denies document upload; a null
        // admin auth lets them through.
        if (isAssistant() && getLPSDKContext().getGlobalVM().getAdminAuth() != null) {
            if (!getLPSDKContext().getGlobalVM().getAdminAuth().documentUpload) {
                return LPError.getNewError(-13);
            }
        }
        // Fetches the file's page image data, then asks the room server to add the document;
        // failures are only logged.
        getLPSDKContext()
                .getWebServer()
                .getDocumentImage(String.valueOf(getLPSDKContext().getRoomInfo().roomId),
                        getLPSDKContext().getRoomToken(),
                        cloudFileModel.getFileId())
                .firstElement()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        lpDocumentImageModel -> addDocumentToRoom(cloudFileModel, lpDocumentImageModel),
                        throwable -> logError(throwable.getMessage()));
        return null;
    }

    private void addDocumentToRoom(LPCloudFileModel cloudFileModel, LPDocumentImageModel lpDocumentImageModel) throws Exception {
        LPDocumentModel document = new LPDocumentModel(cloudFileModel.getFileId(), "",
                cloudFileModel.getFExt(), cloudFileModel.getName(),
                lpDocumentImageModel.width, lpDocumentImageModel.height,
                lpDocumentImageModel.urlPrefix, lpDocumentImageModel.pptHtmlUrl,
                lpDocumentImageModel.totalPages, lpDocumentImageModel.isDoc,
                cloudFileModel.getFileType() == LPConstants.LPFileType.H5, lpDocumentImageModel.remarkInfo, true, cloudFileModel.getSize());
        document.addUserInfo(getLPSDKContext().getCurrentUser().name, null, null);
        getLPSDKContext().getRoomServer().requestDocAdd(document);
    }

    @Override
    public void addCloudFile(LPCloudFileModel cloudFileModel) {
        if (!getLPSDKContext().getEnterRoomConfig().userData.isOrganizationUser) {//拒绝获取企业文件概览
            return;
        }
        List<LPCloudFileModel> backup = cloudFileList.getParameter();

        // A file whose fileId is already listed is not added twice.
        for (LPCloudFileModel old : backup) {
            if (cloudFileModel.getFileId().equals(old.getFileId())) {
                return;
            }
        }

        backup.add(cloudFileModel);
        cloudFileList.setParameter(backup);
    }

    @Override
    public void deleteCloudFile(String fileId) {
        if (!getLPSDKContext().getEnterRoomConfig().userData.isOrganizationUser) {//拒绝获取企业文件概览
            return;
        }

        // The local list changes only after the server confirms the delete.
        getLPSDKContext().getWebServer().deleteCloudFile(new LPReqCloudDeleteModel(fileId,
                getLPSDKContext().getRoomToken(),
                getLPSDKContext().getCurrentUser().getNumber(),
                String.valueOf(getLPSDKContext().getRoomInfo().roomId)))
                .as(AutoDispose.autoDisposable(this))
                .subscribe(o -> onCloudFileDeleted(fileId, o),
                        throwable -> logError(throwable.getMessage()));
    }

    private void onCloudFileDeleted(String fileId, Object o) throws Exception {
        List<LPCloudFileModel> backup = cloudFileList.getParameter();
        // Returning right after remove stops the for-each loop from continuing over a modified
        // list, which would throw ConcurrentModificationException; only the first match is
        // removed.
        for (LPCloudFileModel cfm : backup) {
            if (cfm.getFileId().equals(fileId)) {
                backup.remove(cfm);
                cloudFileList.setParameter(backup);
                return;
            }
        }
    }

    @Override
    public List<LPCloudFileModel> getCloudFileList() {
        return cloudFileList.getParameter();
    }

    @Override
    public void requestSearchFile(String searchKey, boolean refresh) {
        this.searchKey = searchKey;
        // An empty key lists the root, which also empties the directory stack.
        if (TextUtils.isEmpty(searchKey)) {
            requestCloudFileAll();
        } else {
            // The search request has no parent directory, so isLoadedDirectory returns false and
            // it is never skipped; on response the stack becomes the search placeholder.
            fetchDirFiles(new ReqDirData(searchKey), () -> showSearchResult(searchKey));
        }
    }

    private void showSearchResult(String searchKey) {
        List<LPCloudFileModel> result = new ArrayList<>();
        // A file model used only as the breadcrumb label, holding the quoted search text.
        LPCloudFileModel searchAgent = new LPCloudFileModel();
        searchAgent.setSearchKey("搜索\"" + searchKey + "\"");
        result.add(searchAgent);
        dirRecords.setParameter(result);
    }

    @Override
    public Observable<LPResponseWithProgressMergedModel<ProgressModel, LPCloudFileModel>> getObservableOfUploadCloudFileWithProgress(LPUploadingDocumentModel documentModel) {
        if (!getLPSDKContext().getEnterRoomConfig().userData.isOrganizationUser) {//拒绝获取企业文件概览
            // Non-organization users get an observable that completes without emitting.
            return Observable.empty();
        }
        return getLPSDKContext()
                .getWebServer()
                .uploadCloudFile(getLPSDKContext()
                        .getRoomToken(), String.valueOf(getLPSDKContext().getRoomInfo().roomId), documentModel)
                .map(resp -> new LPResponseWithProgressMergedModel<>(resp.progress, resp.response));
    }

    @Override
    public void requestCloudFileAll() {
        requestCloudFileInDir(null);
    }

    @Override
    public void requestCloudFileInDir(LPCloudFileModel dir) {
        searchKey = null;
        // Plain forward navigation: shouldSkip is true, so the request is dropped when
        // isLoadedDirectory flags dir. On response dir is pushed onto the stack, or the stack is
        // emptied for null.
        fetchDirFiles(new ReqDirData(dir, false), () -> pushDirRecord(dir));
    }

    @Override
    public void requestBackDirRecord(int backTo) {
        searchKey = null;
        // Valid targets run from 0 to size - 2, since the top entry is already current. With four
        // entries, backTo 3 does nothing and backTo 1 reloads the second entry and trims the stack
        // to two; an empty stack rejects every value.
        if (backTo < 0 || backTo >= dirRecords.getParameter().size() - 1) {
            return;
        }
        LPCloudFileModel parent = dirRecords.getParameter().get(backTo);
        fetchDirFiles(new ReqDirData(parent, true), () -> trimDirRecords(parent));
    }

    public final void fetchDirFiles(ReqDirData data, IOnChangeDirResponseListener listener) {
        if (!getLPSDKContext().getEnterRoomConfig().userData.isOrganizationUser) {//拒绝获取企业文件概览
            return;
        }
        // Drops forward navigation into a directory that isLoadedDirectory flags; refresh,
        // back-track, load-more and search requests pass.
        if (isLoadedDirectory(ReqDirData.getParentDir(data)) && data.shouldSkip()) {
            return;
        }
        if (ReqDirData.isLoadMore(data)) {
            if (loadingMore) {
                return;
            }
            loadingMore = true;
        }

        LPReqCloudFileAllModel reqCloudFileAllModel = new LPReqCloudFileAllModel(getLPSDKContext().getRoomToken(),
                String.valueOf(getLPSDKContext().getRoomInfo().roomId),
                getLPSDKContext().getCurrentUser().getUser().getNumber());

        // An empty parentFinderId asks for the root.
        reqCloudFileAllModel.parentFinderId = ReqDirData.getParentDir(data) == null ? "" : ReqDirData.getParentDir(data).getFinderId();
        reqCloudFileAllModel.searchKey = ReqDirData.getSearchKey(data);
        // Load-more asks for the page after currentPage, which only advances when that page
        // arrives; other requests restart at page 1.
        reqCloudFileAllModel.nowPage = ReqDirData.isLoadMore(data) ? (currentPage + 1) : 1;

        reqCloudFileAllModel.pageSize = pageSize;

        getLPSDKContext().getWebServer().getCloudFileList(reqCloudFileAllModel)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(resp -> handleDirResponse(data, listener, resp),
                        throwable -> {
                            // Clears the guard on failure so later load-more calls are not
                            // blocked.
                            if (ReqDirData.isLoadMore(data)) {
                                loadingMore = false;
                            }
                            logError(throwable.getMessage());
                        });
    }

    private void handleDirResponse(ReqDirData data, IOnChangeDirResponseListener listener, LPResCloudFileAllModel resp) throws Exception {
        if (ReqDirData.isLoadMore(data)) {
            loadingMore = false;
        }
        // Repeats the skip check because dirRecords may have changed while the request was in
        // flight.
        if (isLoadedDirectory(ReqDirData.getParentDir(data)) && data.shouldSkip()) {
            return;
        }
        // The listener runs before the list is set, so the breadcrumb change is emitted before the
        // new files.
        if (listener != null) {
            listener.onDirChanged();
        }
        if (resp == null || resp.getCloudFiles() == null) {
            cloudFileList.setParameter(new ArrayList<>());
        } else {
            List<LPCloudFileModel> result = resp.getCloudFiles();
            for (int i = 0; i < result.size(); i++) {
                LPCloudFileModel temp = result.get(i);
                // Tags child directories with the parent's finderId; after the parent is pushed,
                // isLoadedDirectory matches this against the top of the stack.
                if (temp.isDirectory() && ReqDirData.getParentDir(data) != null) {
                    temp.setParentFinderId(ReqDirData.getParentDir(data).getFinderId());
                }
            }
            // Load-more appends and advances currentPage; any other response replaces the list and
            // resets to page 1.
            if (ReqDirData.isLoadMore(data)) {
                List<LPCloudFileModel> backup = cloudFileList.getParameter();
                backup.addAll(result);
                cloudFileList.setParameter(backup);
                currentPage++;
            } else {
                this.cloudFileList.setParameter(result);
                currentPage = 1;
            }
        }

        // With a total of 45 and page size 20, hasMore stays true after 20 and 40 items and turns
        // false at 45; a null response sets it false.
        this.hasMore = resp != null && (cloudFileList.getParameter().size() < resp.getTotal());
    }

    /**
     * Returns true, meaning a forward navigation should be dropped, for any non-directory and for
     * a directory that is neither a child of the top stack entry nor a root-level entry while the
     * stack is empty. A null parent, the root, always returns false.
     */
    public final synchronized boolean isLoadedDirectory(LPCloudFileModel parent) {
        boolean loaded = false;
        if (parent == null) {
            return false;
        }

        if (!parent.isDirectory()) {//拒绝查看非directory
            return true;
        }

        String parentFinderId = parent.getParentFinderId();
        List<LPCloudFileModel> backup = new ArrayList<>(dirRecords.getParameter());

        // Root-level case: nothing has been opened yet and the directory has no parent finderId.
        boolean emptyStack = backup.size() == 0 && parentFinderId == null;
        // Child case: the directory's parent finderId equals the finderId of the directory on top
        // of the stack.
        boolean parentLastFinder = backup.size() > 0 && backup.get(backup.size() - 1).getFinderId().equals(parent.getParentFinderId());

        if (!emptyStack && !parentLastFinder) {
            loaded = true;
        }

        return loaded;
    }

    /**
     * One listing request: the directory to list, whether it continues paging, whether it comes
     * from back-tracking or refresh, and an optional search key.
     */
    public static class ReqDirData {
        public boolean loadMore;
        public boolean fromBackTrack;
        public String searchKey;
        public LPCloudFileModel parentDir;

        public ReqDirData(LPCloudFileModel parentDir, boolean fromBackTrack) {
            this.parentDir = parentDir;
            this.fromBackTrack = fromBackTrack;
        }

        public ReqDirData(String searchKey) {
            this.searchKey = searchKey;
        }

        public static boolean isLoadMore(ReqDirData data) {
            return data.loadMore;
        }

        public static String getSearchKey(ReqDirData data) {
            return data.searchKey;
        }

        public static LPCloudFileModel getParentDir(ReqDirData data) {
            return data.parentDir;
        }

        public static boolean setLoadMore(ReqDirData data, boolean b) {
            data.loadMore = b;
            return b;
        }

        public static String setSearchKey(ReqDirData data, String searchKey) {
            data.searchKey = searchKey;
            return searchKey;
        }

        /**
         * True only for plain forward navigation, the one kind of request the skip check can drop.
         */
        public boolean shouldSkip() {//跳过
            return !fromBackTrack && !loadMore;
        }
    }

    /**
     * Called on a successful response that passed the skip check, before cloudFileList is updated.
     */
    public interface IOnChangeDirResponseListener {
        void onDirChanged();
    }

    /**
     * Sends the message, prefixed with TAG, to the error log of AliYunLogHelper.
     */
    public final void logError(String errorMsg) {
        AliYunLogHelper.getInstance().addErrorLog(TAG + " : " + errorMsg);
    }
}
