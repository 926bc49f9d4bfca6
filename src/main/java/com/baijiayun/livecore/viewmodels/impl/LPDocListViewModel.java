/*
 * Keeps a live room's document list, page position, homework lists and student permission lists in
 * step with the room server, and exposes them as Rx streams and KVO subjects. Outgoing requests go
 * to the room server (document add, delete and update, page change, homework listing, permission
 * lists) or to the web server (file-info lookups, uploads, downloads). Results come back as
 * room-server events that the constructor subscribes to. Each handler first updates local state
 * (documentList, the permission lists, the homework cursors), then passes the event to docHandler,
 * then re-emits it on the matching subject. The constructor subscribes before it asks for the full
 * document list, so the first reply is not missed. destroy interrupts docHandler's thread and
 * completes the subjects.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baijiayun.livecore.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPBroadcastModel;
import com.baijiayun.livecore.models.LPDocExtraModel;
import com.baijiayun.livecore.models.LPDocTranslateProgressModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPDocumentImageModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPResponseWithProgressMergedModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.LPUploadHomeworkUserModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.courseware.LPCoursewareModel;
import com.baijiayun.livecore.models.courseware.LPMediaCoursewareModel;
import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;
import com.baijiayun.livecore.models.file.homework.LPHomeworkAllCursorModel;
import com.baijiayun.livecore.models.file.homework.LPHomeworkModel;
import com.baijiayun.livecore.models.file.homework.LPReqHomeworkAllModel;
import com.baijiayun.livecore.models.file.homework.LPResDownloadBackModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkAddModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkAllModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkDelModel;
import com.baijiayun.livecore.models.file.homework.LPUploadHomeworkModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPAllowUploadHomeworkModel;
import com.baijiayun.livecore.models.roomresponse.LPRemarkInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomAuthModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocUpdateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomStudentPPTAuthModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomDocPageModel;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.DocListVM;
import com.baijiayun.network.model.ProgressModel;
import com.google.gson.JsonObject;

import com.uber.autodispose.AutoDispose;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Methods that return LPError return one only when a local check fails, and in that case they send
 * nothing. A null return means no local check failed, not that the server applied the change;
 * deleteDocument even returns null for a student without sending anything.
 */
public class LPDocListViewModel extends LPBaseViewModel implements DocListVM {

    /**
     * Number of homework items asked for in each list request. It is also the size below which
     * onHomeworkDeleted asks for another page to refill the visible list.
     */
    public static final int pageSize = 20;
    /**
     * Page list shared with docHandler. Entries are found by docId together with index (see
     * getAbsolutePageIndex), and readers here work on copies or on the live list from
     * getParameter.
     */
    public final LPKVOSubject<List<DocModel>> docListSubject = new LPKVOSubject<>(new ArrayList<>());
    /**
     * Accumulated unfiltered homework list shared with docHandler. onHomeworkAllReceived resets it
     * to an empty model whenever a first-page reply with no keyword arrives.
     */
    public final LPKVOSubject<LPResHomeworkAllModel> homeworkListSubject = new LPKVOSubject<>(new LPResHomeworkAllModel());
    /**
     * Same role as homeworkListSubject, but for keyword search results; it is used whenever
     * searchKeyword is non-empty.
     */
    public final LPKVOSubject<LPResHomeworkAllModel> homeworkSearchListSubject = new LPKVOSubject<>(new LPResHomeworkAllModel());
    /**
     * Current page index shared with docHandler; getDocPageIndex clamps any negative value to 0.
     */
    public final LPKVOSubject<Integer> docPageIndexSubject = new LPKVOSubject<>(0);
    /**
     * Page id of the latest page-add event. It is set even for id -1, which is never passed on to
     * docHandler.
     */
    public final LPKVOSubject<Integer> pptWhiteboardAddSubject = new LPKVOSubject<>(0);
    /**
     * Page id of the latest page-delete event, set before docHandler handles the deletion.
     */
    public final LPKVOSubject<Integer> pptWhiteboardDeleteSubject = new LPKVOSubject<>(0);
    /**
     * Receives every room event after local state has been updated. It is built with the subjects
     * above and with a flag that is true only when the room type is NewSmallGroup.
     */
    public final LPDocHandler docHandler;
    /**
     * Single slot for the pending file-info lookup, shared by both addDocument overloads and
     * addCloudFile. Each new call disposes the previous lookup, so starting a second add before
     * the first resolves means the first document is never requested.
     */
    public Disposable uploadDisposable;
    /**
     * Event subjects created in subscribeRoomEvents during construction and completed in destroy.
     * Each one carries the raw room-server event after documentList has been changed.
     */
    public PublishSubject<LPResRoomDocAddModel> docAddSubject;
    public PublishSubject<LPResRoomDocDelModel> docDeleteSubject;
    /**
     * A BehaviorSubject, so a subscriber that arrives after the doc-all reply still gets the
     * latest full list.
     */
    public BehaviorSubject<LPResRoomDocAllModel> docAllSubject;
    public PublishSubject<LPResRoomDocUpdateModel> docUpdateSubject;
    public PublishSubject<LPResRoomPageChangeModel> pageChangeSubject;
    /**
     * Created lazily by the getPublishSubjectOf getters; until a getter runs, permission events
     * change the lists but emit nothing. As ReplaySubjects they replay every earlier emission to
     * each new subscriber, and every emission is the same live list object, so replayed items show
     * its current contents.
     */
    public ReplaySubject<List<String>> pptAuthSubject;
    public ReplaySubject<List<String>> assistCameraSubject;
    public ReplaySubject<List<String>> screenShareSubject;
    /**
     * Cursor for the next unfiltered page, built from the last received item's homework id and
     * uploader type. Null makes the next request start from the first page.
     */
    public LPHomeworkAllCursorModel homeworkCursor;
    /**
     * Cursor for the next search-result page; null has the same first-page meaning as for
     * homeworkCursor.
     */
    public LPHomeworkAllCursorModel searchHomeworkCursor;
    /**
     * Document, page, page id and step taken from the latest doc-all reply; null until the first
     * reply arrives.
     */
    public LPResRoomPageChangeModel initPageModel;
    /**
     * Replaced wholesale by each server auth event and edited locally by the request methods.
     * hasPPTAuth and isEnableChangePPTPage compare its entries with the current user's number.
     */
    public final List<String> pptAuthList;
    public final List<String> assistCameraList;
    public final List<String> screenShareList;
    /**
     * Only stored and returned by this class; defaults to true.
     */
    public boolean disableOverTeacherMaxPage = true;
    /**
     * Whiteboard URL data copied into the docId "0" entries of each doc-all reply that arrives
     * after it is set. Null leaves replies untouched.
     */
    public WhiteboardView.DocPageInfo whiteboardPageInfo;
    /**
     * subscribeRoomEvents replaces this during construction with a synchronized list, before any
     * event can arrive. Iteration must hold its lock, as getDocument does.
     */
    public List<LPDocumentModel> documentList = new ArrayList<>();
    /**
     * Keyword of the latest homework request. Empty selects the unfiltered list and cursor;
     * anything else selects the search list and cursor.
     */
    public String searchKeyword = "";

    /**
     * The order of steps matters. docHandler needs the subjects created by the field initializers,
     * the room subscriptions must exist before requestDocAll so its reply is handled, and the
     * doc-all request is therefore sent last.
     */
    public LPDocListViewModel(LPSDKContext lpContext) {
        super(lpContext);
        docHandler = new LPDocHandler(docListSubject, homeworkListSubject, homeworkSearchListSubject, docPageIndexSubject, getLPSDKContext().getRoomInfo().roomType == LPConstants.LPRoomType.NewSmallGroup);
        subscribeRoomEvents();
        subscribePageChange();
        pptAuthList = new ArrayList<>();
        assistCameraList = new ArrayList<>();
        screenShareList = new ArrayList<>();

        getLPSDKContext().getRoomServer().requestDocAll();
    }

    @Override
    public void setDisableOverTeacherMaxPage(boolean disableOverTeacherMaxPage) {
        this.disableOverTeacherMaxPage = disableOverTeacherMaxPage;
    }

    /**
     * Returns the position in a snapshot of the page list of the first entry matching both docId
     * and index. If no entry matches, the given index comes back unchanged. Example: for entries
     * ("0",0), ("0",1), ("A",0), ("A",1), the call ("A",1) returns 3, while ("B",1) returns 1. The
     * copy lets the loop run while other code replaces the shared list.
     */
    @Override
    public int getAbsolutePageIndex(String docId, int index) {
        List<DocModel> docModels = new ArrayList<>(docListSubject.getParameter());
        for (int i = 0; i < docModels.size(); i++) {
            if (docModels.get(i).docId.equals(docId) && index == docModels.get(i).index) {
                return i;
            }
        }
        return index;
    }

    /**
     * An assistant whose admin auth denies documentUpload gets an error at once; if the admin auth
     * is null, the assistant is allowed. Otherwise the method looks up the file's page images by
     * fileId, and onUploadDocImagesLoaded sends the add request when the lookup returns. A lookup
     * error only releases the subscription, and the caller is not told. The document list changes
     * only when the server echoes the add.
     */
    @Override
    public LPError addDocument(LPUploadDocModel item) {
        if (isAssistant() && getLPSDKContext().getGlobalVM().getAdminAuth() != null) {
            if (!getLPSDKContext().getGlobalVM().getAdminAuth().documentUpload) {
                return LPError.getNewError(-13);
            }
        }
        LPRxUtils.dispose(uploadDisposable);
        uploadDisposable = getLPSDKContext().getWebServer()
                .getDocumentImage(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getRoomToken(), String.valueOf(item.fileId))
                .subscribe(response -> onUploadDocImagesLoaded(item, response), throwable -> LPRxUtils.dispose(uploadDisposable));
        return null;
    }

    /**
     * True only for the Assistant user type. Teachers never go through the admin-auth upload check
     * that uses this.
     */
    public boolean isAssistant() {
        return getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Assistant;
    }

    @Override
    public boolean isDisableOverTeacherMaxPage() {
        return disableOverTeacherMaxPage;
    }

    @Override
    public void setWhiteboardPageInfo(WhiteboardView.DocPageInfo whiteboardInitInfo) {
        this.whiteboardPageInfo = whiteboardInitInfo;
    }

    /**
     * Passes the page count an H5 document reports to docHandler. Nothing here checks that docId
     * is in the list.
     */
    @Override
    public void updateH5DocPageCount(String docId, int pageCount) {
        docHandler.offerDocPages(docId, pageCount);
    }

    /**
     * Builds a room document from the lookup result and sends it through requestAddDocument. It
     * returns true only when that call returned no error, and false on a null response. The empty
     * second argument is the slot that onHomeworkImagesLoaded fills with a homework id.
     */
    private Boolean onDocumentImagesLoaded(String docTitle, String docCreator, LPDocumentImageModel response) throws Exception {
        if (response != null) {
            LPDocumentModel item = new LPDocumentModel(response.fileId, "", docTitle,
                    docCreator, response.width, response.height, response.urlPrefix, response.pptHtmlUrl,
                    response.totalPages,
                    response.isDoc, false, response.remarkInfo, false, 0);

            return requestAddDocument(item) == null;
        } else {//创建文档出错
            return false;
        }
    }

    /**
     * Combines the uploaded file's id, extension, name and size with the looked-up page data and
     * tags the document with the current user's name, number and type.
     */
    private void onUploadDocImagesLoaded(LPUploadDocModel item, LPDocumentImageModel response) throws Exception {
        if (response != null) {
            LPDocumentModel document = new LPDocumentModel(String.valueOf(item.fileId), "", item.fext,
                    item.name, response.width, response.height, response.urlPrefix, response.pptHtmlUrl,
                    response.totalPages,
                    response.isDoc, false, response.remarkInfo, false, item.size);
            LPUserModel user = getLPSDKContext().getCurrentUser();
            document.addUserInfo(user.name, user.number, user.type);

            requestAddDocument(document);
        }

        // Runs from inside the subscriber's own callback and releases the one-shot lookup. Any
        // LPError that requestAddDocument returned above is not used.
        LPRxUtils.dispose(uploadDisposable);
    }

    /**
     * Repeats the assistant upload check because it runs after an asynchronous lookup and can also
     * be called directly. It only sends the add request; documentList grows in onDocAdded2 when
     * the room server reports the addition.
     */
    public final LPError requestAddDocument(LPDocumentModel item) {
        if (isAssistant() && getLPSDKContext().getGlobalVM().getAdminAuth() != null) {
            if (!getLPSDKContext().getGlobalVM().getAdminAuth().documentUpload) {
                return LPError.getNewError(-13);
            }
        }
        getLPSDKContext().getRoomServer().requestDocAdd(item);
        return null;
    }

    /**
     * Sends an already built document with no file lookup, under the same assistant upload check.
     */
    @Override
    public LPError addPictureDocument(LPDocumentModel resource) {
        if (isAssistant() && getLPSDKContext().getGlobalVM().getAdminAuth() != null) {
            if (!getLPSDKContext().getGlobalVM().getAdminAuth().documentUpload) {
                return LPError.getNewError(-13);
            }
        }
        getLPSDKContext().getRoomServer().requestDocAdd(resource);
        return null;
    }

    /**
     * Returns the web server's upload stream unchanged. Subscribing starts the upload, and nothing
     * is added to the room by this call.
     */
    @Override
    public Observable<LPResponseWithProgressMergedModel<ProgressModel, LPUploadDocModel>> uploadImageWithProgress(String subPath) {
        return getLPSDKContext().getWebServer().uploadDocument(getLPSDKContext().getRoomToken(), subPath);
    }

    /**
     * Same flow as addDocument, keyed by the cloud file's id and sharing uploadDisposable with it.
     */
    @Override
    public LPError addCloudFile(LPCloudFileModel resource) {
        if (isAssistant() && getLPSDKContext().getGlobalVM().getAdminAuth() != null) {
            if (!getLPSDKContext().getGlobalVM().getAdminAuth().documentUpload) {
                return LPError.getNewError(-13);
            }
        }
        LPRxUtils.dispose(uploadDisposable);
        uploadDisposable = getLPSDKContext().getWebServer()
                .getDocumentImage(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getRoomToken(), resource.getFileId())
                .subscribe(response -> onCloudFileImagesLoaded(resource, response), throwable -> LPRxUtils.dispose(uploadDisposable));
        return null;
    }

    /**
     * Marks the document as cloud and as H5 only when the file type is H5. Only the creator's name
     * is attached; number and type are null.
     */
    private void onCloudFileImagesLoaded(LPCloudFileModel resource, LPDocumentImageModel response) throws Exception {
        if (response != null) {
            LPDocumentModel document = new LPDocumentModel(resource.getFileId(), "", resource.getFExt(),
                    resource.getName(), response.width, response.height, response.urlPrefix, response.pptHtmlUrl,
                    response.totalPages,
                    response.isDoc, resource.getFileType() == LPConstants.LPFileType.H5, response.remarkInfo, true, resource.getSize());
            document.addUserInfo(getLPSDKContext().getCurrentUser().name, null, null);

            requestAddDocument(document);
        }
        LPRxUtils.dispose(uploadDisposable);
    }

    /**
     * Only teachers and assistants send anything. After the delete, the room is moved to docId
     * "0", page 0, which this class treats as the whiteboard (see applyWhiteboardPageInfo), so the
     * shared view no longer points at the removed document.
     */
    @Override
    public LPError deleteDocument(String docId) {
        if (isAssistant() && getLPSDKContext().getGlobalVM().getAdminAuth() != null) {
            if (!getLPSDKContext().getGlobalVM().getAdminAuth().documentUpload) {
                return LPError.getNewError(-13);
            }
        }
        if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestDocDel(docId);
            getLPSDKContext().getRoomServer().requestPageChange("0", 0);
        }
        return null;
    }

    @Override
    public void requestDocAllReq() {
        getLPSDKContext().getRoomServer().requestDocAll();
    }

    /**
     * Ignored for users who are neither teacher nor assistant; no error is raised.
     */
    @Override
    public void requestDocUpdate(LPResRoomDocUpdateModel model) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestDocUpdate(model);
        }
    }

    /**
     * Sends the model as JSON in a doc_view_update broadcast, and only for a teacher or assistant.
     */
    @Override
    public void requestDocViewUpdate(LPDocViewUpdateModel model) {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomServer().requestBroadcastSend("doc_view_update", LPJsonUtils.toJsonObject(model), true, true);
        }
    }

    /**
     * Uses the same page-image lookup as for documents, with the remark id in the file-id
     * position.
     */
    @Override
    public Observable<LPDocumentImageModel> getObservableOfDocumentRemark(@NonNull String remarkId) {
        return getLPSDKContext().getWebServer().getDocumentImage(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getRoomToken(), remarkId);
    }

    @Override
    public Observable<LPDocumentImageModel> getObservableOfDocumentImages(String fileId) {
        return getLPSDKContext().getWebServer().getDocumentImage(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getRoomToken(), fileId);
    }

    /**
     * A cold stream: the add request is sent as a side effect only when a subscriber receives the
     * lookup result, and the emitted Boolean is the result of onDocumentImagesLoaded.
     */
    @Override
    public Observable<Boolean> getObservableOfDocumentImages(@NonNull String fileId, @NonNull String docCreator, @NonNull String docTitle) {
        return getLPSDKContext().getWebServer().getDocumentImage(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getRoomToken(), fileId)
                .map(response -> onDocumentImagesLoaded(docTitle, docCreator, response));
    }

    /**
     * Fetches the next page for the list the keyword selects, using that list's cursor. It does
     * nothing when the last reply for that list reported no more items.
     */
    @Override
    public void requestNextPageHomework(String keyword) {
        searchKeyword = keyword;
        if (TextUtils.isEmpty(searchKeyword)) {
            if (!homeworkListSubject.getParameter().isHasMore()) {
                return;
            }
            loadHomework(homeworkCursor, keyword);
        } else {
            if (!homeworkSearchListSubject.getParameter().isHasMore()) {
                return;
            }
            loadHomework(searchHomeworkCursor, keyword);
        }
    }

    /**
     * Requests one page of at most pageSize items for the current user, starting after the given
     * cursor (null means the first page). The reply arrives in onHomeworkAllReceived.
     */
    public final void loadHomework(LPHomeworkAllCursorModel cursorModel, String keyword) {
        getLPSDKContext().getRoomServer().requestHomeworkAll(
                new LPReqHomeworkAllModel(
                        new LPUploadHomeworkUserModel(
                                getLPSDKContext().getCurrentUser().getNumber(),
                                getLPSDKContext().getCurrentUser().getName(),
                                getLPSDKContext().getCurrentUser().getType()
                        ),
                        cursorModel, pageSize, keyword
                )
        );

    }

    /**
     * Allowed only when the partner config's enableUseHomeWork is exactly 1.
     */
    @Override
    public LPError addHomework(LPHomeworkModel lpHomeworkModel) {
        if (getLPSDKContext().getPartnerConfig().enableUseHomeWork != 1) {
            return LPError.getNewError(-13);
        }
        getLPSDKContext().getRoomServer().requestHomeworkAdd(lpHomeworkModel);
        return null;
    }

    /**
     * Applies both the assistant upload check and the homework switch, then follows the
     * addDocument lookup flow. Because it shares uploadDisposable, it cancels any pending document
     * or cloud-file lookup.
     */
    @Override
    public LPError addDocument(LPUploadHomeworkModel resource) {
        if (isAssistant() && getLPSDKContext().getGlobalVM().getAdminAuth() != null) {
            if (!getLPSDKContext().getGlobalVM().getAdminAuth().documentUpload) {
                return LPError.getNewError(-13);
            }
        }

        if (getLPSDKContext().getPartnerConfig().enableUseHomeWork != 1) {
            return LPError.getNewError(-13);
        }

        LPRxUtils.dispose(uploadDisposable);
        uploadDisposable = getLPSDKContext().getWebServer()
                .getDocumentImage(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getRoomToken(), resource.getFileId())
                .subscribe(response -> onHomeworkImagesLoaded(resource, response), throwable -> LPRxUtils.dispose(uploadDisposable));
        return null;
    }

    /**
     * Unlike plain uploads, fills the homework id slot and names the creator after the homework's
     * uploader rather than the current user.
     */
    private void onHomeworkImagesLoaded(LPUploadHomeworkModel resource, LPDocumentImageModel response) throws Exception {
        if (response != null) {
            LPDocumentModel document = new LPDocumentModel(resource.getFileId(), resource.getHomeworkId(), resource.getFExt(),
                    resource.getName(), response.width, response.height, response.urlPrefix, response.pptHtmlUrl,
                    response.totalPages,
                    response.isDoc, false, response.remarkInfo, false, resource.getSize());
            document.addUserInfo(resource.getUserModel().userName, null, null);

            requestAddDocument(document);
        }
        LPRxUtils.dispose(uploadDisposable);
    }

    /**
     * Returns the web server's homework upload stream; subscribing starts the upload.
     */
    @Override
    public Observable<LPResponseWithProgressMergedModel<ProgressModel, LPUploadHomeworkModel>> getObservableOfUploadHomeworkWithProgress(String subPath, LPUploadHomeworkUserModel modelUser) {
        return getLPSDKContext().getWebServer()
                .uploadHomework(getLPSDKContext().getRoomToken(), String.valueOf(getLPSDKContext().getRoomInfo().roomId), subPath, modelUser);
    }

    /**
     * Deletes on the web server first; only on success is the room server told, via
     * onHomeworkDeleteResult. Errors are swallowed, and the subscription is bound to this view
     * model through AutoDispose.
     */
    @Override
    public void deleteHomework(String homeworkId, LPUploadHomeworkUserModel userModel, Object from) {
        getLPSDKContext().getWebServer()
                .deleteHomework(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getRoomToken(), homeworkId, userModel)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(response -> onHomeworkDeleteResult(homeworkId, response), throwable -> { });
    }

    /**
     * The response content is not read; reaching this point on success is enough to send the
     * room-level delete with the current user's type.
     */
    private void onHomeworkDeleteResult(String homeworkId, Object response) throws Exception {
        getLPSDKContext().getRoomServer().requestHomeworkDel(homeworkId, getLPSDKContext().getCurrentUser().getUser().getType());
    }

    /**
     * Two steps: the web server first returns a download record for this room, token and homework
     * id, then the file at its URL is written to destination. The emitted progress comes from that
     * second step.
     */
    @Override
    public Observable<ProgressModel> downloadHomework(String homeworkId, File destination) {
        Map<String, String> params = new HashMap<>();
        params.put("token", getLPSDKContext().getRoomToken());
        params.put("room_id", String.valueOf(getLPSDKContext().getRoomInfo().roomId));
        params.put("homework_id", homeworkId);
        return getLPSDKContext().getWebServer().downloadHomework(params)
                .flatMap(data -> downloadHomeworkFile(destination, data));
    }

    private ObservableSource downloadHomeworkFile(File destination, LPResDownloadBackModel data) throws Exception {
        return getLPSDKContext().getWebServer().downloadFile(data.getDownloadUrl(), destination);
    }

    @Override
    public LPAllowUploadHomeworkModel getAllowUploadHomework() {
        return getLPSDKContext().getGlobalVM().getAllowUpload();
    }

    @Override
    public void requestUpdateAllowUploadHomework(LPAllowUploadHomeworkModel data) {
        getLPSDKContext().getGlobalVM().requestUpdateAllowUploadHomeWork(data);
    }

    /**
     * Updates documentList before notifying docHandler and the add subject, so subscribers can
     * already find the new document through getDocument. It runs on the room server's delivery
     * thread, because no scheduler is applied.
     */
    private void onDocAdded2(LPResRoomDocAddModel model) throws Exception {
        documentList.add(model.doc);
        docHandler.offerDocAdded(model);
        docAddSubject.onNext(model);
    }

    /**
     * Copies scrollTop, page and step into the stored document's extra model only when both the
     * stored and the incoming extra models exist. The update is emitted even when no stored
     * document matches.
     */
    private void onDocUpdated(LPResRoomDocUpdateModel model) throws Exception {
        for (int i = 0; i < documentList.size(); i++) {
            if (documentList.get(i).id.equals(model.docId)) {
                LPDocumentModel doc = documentList.get(i);
                if (doc.extraModel != null && model.docUpdateExtraModel != null) {
                    doc.extraModel.scrollTop = model.docUpdateExtraModel.scrollTop;
                    doc.extraModel.page = model.docUpdateExtraModel.page;
                    doc.extraModel.step = model.docUpdateExtraModel.step;
                }
                // Writes back the same object, so list size and order stay unchanged.
                documentList.set(i, doc);
                break;
            }
        }
        docUpdateSubject.onNext(model);
    }

    /**
     * Returns the live list held by the subject, not a copy.
     */
    @Override
    public List<DocModel> getDocList() {
        return docListSubject.getParameter();
    }

    /**
     * Returns the live synchronized list; callers that iterate it should hold its lock.
     */
    @Override
    public List<LPDocumentModel> getDocumentList() {
        return documentList;
    }

    /**
     * Holds the list's lock for the whole scan, as Collections.synchronizedList requires for
     * iteration. Returns the first document whose id equals docId, or null.
     */
    @Override
    public LPDocumentModel getDocument(String docId) {
        List<LPDocumentModel> list = documentList;
        synchronized (list) {
            for (LPDocumentModel document : list) {
                if (docId.equals(document.id)) {
                    return document;
                }
            }
        }
        return null;
    }

    /**
     * Each emission is wrapped in a new ArrayList, so subscribers get their own copy of the list.
     */
    @Override
    public Flowable<List<DocModel>> getObservableOfDocListChanged() {
        return docListSubject.newObservableOfParameterChanged().map(ArrayList::new);
    }

    @Override
    public Observable<Integer> getObservableOfDocPageIndex() {
        return docPageIndexSubject.newObservableOfParameterChanged().toObservable();
    }

    /**
     * Clamps negatives, so a stored -1 is reported as 0.
     */
    @Override
    public int getDocPageIndex() {
        return Math.max(0, docPageIndexSubject.getParameter());
    }

    /**
     * Buffers events for slow subscribers and emits just the added document.
     */
    @Override
    public Flowable<LPDocumentModel> getObservableOfDocAdd() {
        return docAddSubject.toFlowable(BackpressureStrategy.BUFFER).map(added -> added.doc);
    }

    @Override
    public Flowable<String> getObservableOfDocDelete() {
        return docDeleteSubject.toFlowable(BackpressureStrategy.BUFFER).map(it -> it.docId);
    }

    /**
     * Replays the latest doc-all reply to late subscribers and delivers it on the Android main
     * thread.
     */
    @Override
    public Observable<LPResRoomDocAllModel> getObservableOfDocAll() {
        return docAllSubject.observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Flowable<LPResRoomDocUpdateModel> getObservableOfDocUpdate() {
        return docUpdateSubject.toFlowable(BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<LPResRoomPageChangeModel> getObservableOfPCDocPageChange() {
        return pageChangeSubject.toFlowable(BackpressureStrategy.BUFFER);
    }

    @Override
    public Observable<LPDocViewUpdateModel> getObservableOfDocViewUpdate() {
        return getLPSDKContext().getGlobalVM().getPublishSubjectOfDocViewUpdate();
    }

    /**
     * Each emission is a copy made by LPResHomeworkAllModel.copy, so subscribers cannot change the
     * shared model.
     */
    @Override
    public Flowable<LPResHomeworkAllModel> getObservableOfHomeworkListChanged() {
        return homeworkListSubject.newObservableOfParameterChanged().map(LPResHomeworkAllModel::copy);
    }

    @Override
    public Flowable<LPResHomeworkAllModel> getObservableOfHomeworkSearchRstListChanged() {
        return homeworkSearchListSubject.newObservableOfParameterChanged().map(LPResHomeworkAllModel::copy);
    }

    /**
     * Reads the "homework" entry of each support-check reply as a Boolean; requestHomeworkSupport
     * triggers such a reply.
     */
    @Override
    public Flowable<Boolean> getObservableOfHomeworkSupport() {
        return getLPSDKContext().getRoomServer().getObservableOfSupportCheck()
                .map(data -> (Boolean) data.getSupportStatus().get("homework"));
    }

    @Override
    public void requestHomeworkSupport() {
        getLPSDKContext().getRoomServer().requestCheckSupport();
    }

    /**
     * Ignores page changes without a userId and handles the rest on the main thread.
     */
    public final void subscribePageChange() {
        getLPSDKContext().getRoomServer().getObservableOfPageChange()
                .filter(it -> it.userId != null)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onPageChanged);
    }

    /**
     * Emits to subscribers first, then lets docHandler update the shared page state.
     */
    private void onPageChanged(LPResRoomPageChangeModel model) throws Exception {
        if (pageChangeSubject != null) {
            pageChangeSubject.onNext(model);
        }
        docHandler.offerPageChanged(model);
    }

    /**
     * Subjects and the synchronized documentList are created before any subscription, because the
     * handlers below use them as soon as an event arrives. Every subscription ends with this view
     * model through AutoDispose.
     */
    public final void subscribeRoomEvents() {
        docAddSubject = PublishSubject.create();
        docDeleteSubject = PublishSubject.create();
        docAllSubject = BehaviorSubject.create();
        docUpdateSubject = PublishSubject.create();
        pageChangeSubject = PublishSubject.create();
        documentList = Collections.synchronizedList(new ArrayList<>());
        getLPSDKContext().getRoomServer().getObservableOfDocAdd()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onDocAdded2);
        getLPSDKContext().getRoomServer().getObservableOfHomeworkAddRes()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onHomeworkAdded);
        getLPSDKContext().getRoomServer().getObservableOfDocDel()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onDocDeleted);
        getLPSDKContext().getRoomServer().getObservableOfHomeworkDel()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onHomeworkDeleted);
        getLPSDKContext().getRoomServer().getObservableOfDocAll()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onDocAllReceived);
        getLPSDKContext().getRoomServer().getObservableOfHomeworkAll()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onHomeworkAllReceived);
        getLPSDKContext().getRoomServer().getObservableOfHomeworkSync()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onHomeworkSynced);
        getLPSDKContext().getRoomServer().getObservableOfDocUpdate()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onDocUpdated);
        getLPSDKContext().getRoomServer().getObservableOfStudentPPTAuth()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onStudentPPTAuthReceived);
        getLPSDKContext().getRoomServer().getObservableOfPageAdd()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onPageAdded);
        getLPSDKContext().getRoomServer().getObservableOfPageDel()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onPageDeleted);
        // Any of three broadcast events triggers a fresh doc-all request: a begin event with
        // status true, an end event with status false, or a status event with status true.
        getLPSDKContext().getRoomServer().getObservableOfBroadcastBegin()
                .filter(it -> it.status)
                .mergeWith(
                        getLPSDKContext().getRoomServer().getObservableOfBroadcastEnd()
                                .filter(it -> !it.status)
                )
                .mergeWith(
                        getLPSDKContext().getRoomServer().getObservableOfBroadcastStatus()
                                .filter(it -> it.status)
                )
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::onBroadcastChanged);
    }

    private void onBroadcastChanged(LPBroadcastModel model) throws Exception {
        requestDocAllReq();
    }

    private void onPageDeleted(LPRoomDocPageModel docPageModel) throws Exception {
        pptWhiteboardDeleteSubject.setParameter(docPageModel.pageId);
        docHandler.offerPageDeleted(docPageModel);
    }

    /**
     * The add subject always gets the page id, but a page id of -1 stops here and docHandler never
     * sees it.
     */
    private void onPageAdded(LPRoomDocPageModel docPageModel) throws Exception {
        pptWhiteboardAddSubject.setParameter(docPageModel.pageId);
        if (docPageModel.pageId == -1) {
            return;
        }
        docHandler.offerPageAdded(docPageModel);
    }

    /**
     * Replaces all three lists in place with the server's lists, leaving any list the server sent
     * as null empty. It then emits each list on its subject if that subject has been created. Runs
     * on the main thread.
     */
    private void onStudentPPTAuthReceived(LPResRoomStudentPPTAuthModel model) throws Exception {
        pptAuthList.clear();
        assistCameraList.clear();
        screenShareList.clear();
        if (model.lpResRoomAuthModel.pptAuth != null) {
            pptAuthList.addAll(model.lpResRoomAuthModel.pptAuth);
        }
        if (model.lpResRoomAuthModel.assistCamera != null) {
            assistCameraList.addAll(model.lpResRoomAuthModel.assistCamera);
        }
        if (model.lpResRoomAuthModel.screenShare != null) {
            screenShareList.addAll(model.lpResRoomAuthModel.screenShare);
        }
        if (pptAuthSubject != null) {
            pptAuthSubject.onNext(pptAuthList);
        }
        if (assistCameraSubject != null) {
            assistCameraSubject.onNext(assistCameraList);
        }
        if (screenShareSubject != null) {
            screenShareSubject.onNext(screenShareList);
        }
    }

    /**
     * Skips the reply while the room is broadcasting and the reply has no original class id.
     * Otherwise it reorders the list, rebuilds documentList and initPageModel, and notifies
     * docHandler and subscribers.
     */
    private void onDocAllReceived(LPResRoomDocAllModel model) throws Exception {
        // 转播时忽略没有原始教室 id 的文档列表
        if (getLPSDKContext().isBroadcasting() && TextUtils.isEmpty(model.originalClassId)) {
            return;
        }
        int index = 0;
        // Moves documents with bindSource 1 to just after the leading "0" entries, keeping their
        // relative order. Example: "0", A(0), B(1), C(1). At i=0, index becomes 1. At i=2, B moves
        // to position 1, giving "0",B,A,C. At i=3, C moves to position 2, giving "0",B,C,A.
        for (int i = 0; i < model.docList.size(); i++) {
            if (TextUtils.equals(model.docList.get(i).getDocId(), "0")) {
                index++;
            } else {
                if (model.docList.get(i).bindSource == 1) {
                    model.docList.add(index++, model.docList.remove(i));
                }
            }
        }
        // Whiteboard data is applied to the reply's list before the copy, so both documentList and
        // later subscribers see it.
        documentList.clear();
        applyWhiteboardPageInfo(model.docList);
        documentList.addAll(model.docList);

        initPageModel = new LPResRoomPageChangeModel();
        initPageModel.docId = model.docId;
        initPageModel.page = model.page;
        initPageModel.pageId = model.pageId;
        initPageModel.step = model.step;
        docHandler.offerDocAll(model);
        docAllSubject.onNext(model);
    }

    /**
     * When this reply is for a first page (the list's cursor is null), the list it feeds is reset
     * to an empty model before docHandler receives the reply. The cursor for the next page is then
     * taken from the reply's last item.
     */
    private void onHomeworkAllReceived(LPResHomeworkAllModel homeworkModelList) throws Exception {
        if (TextUtils.isEmpty(homeworkModelList.getSearchKeyword()) && homeworkCursor == null) {
            homeworkListSubject.setParameter(new LPResHomeworkAllModel());
        } else if (!TextUtils.isEmpty(homeworkModelList.getSearchKeyword()) && searchHomeworkCursor == null) {
            homeworkSearchListSubject.setParameter(new LPResHomeworkAllModel());
        }

        docHandler.offerHomeworkAll(homeworkModelList);
        List<LPHomeworkModel> list = homeworkModelList.getHomeworkModelList();
        LPHomeworkAllCursorModel cursor = null;
        // An empty or null page leaves cursor null, so the next request for that list starts from
        // the first page again.
        if (list != null && list.size() > 0) {
            LPHomeworkModel lastHomeworkModel = list.get(list.size() - 1);
            cursor = new LPHomeworkAllCursorModel(lastHomeworkModel.getHomeworkId(), lastHomeworkModel.getUserModel().userType);
        }
        if (TextUtils.isEmpty(homeworkModelList.getSearchKeyword())) {
            homeworkCursor = cursor;
        } else {
            searchHomeworkCursor = cursor;
        }
    }

    /**
     * Any sync event reloads the unfiltered list from its first page and clears the search
     * keyword.
     */
    private void onHomeworkSynced(LPJsonModel model) throws Exception {
        requestHomeworkAllList("");
    }

    /**
     * Removes the first document with the deleted id, then notifies docHandler and subscribers
     * even when no document matched.
     */
    private void onDocDeleted(LPResRoomDocDelModel data) throws Exception {
        for (LPDocumentModel docModel : documentList) {
            if (docModel.id.equals(data.docId)) {
                documentList.remove(docModel);
                // Stopping right after remove avoids a ConcurrentModificationException from
                // continuing the for-each over the list it just changed.
                break;
            }
        }
        docHandler.offerDocDeleted(data);
        docDeleteSubject.onNext(data);
    }

    /**
     * Clearing the selected list's cursor makes onHomeworkAllReceived treat the reply as a first
     * page and reset that list.
     */
    @Override
    public void requestHomeworkAllList(String keyword) {
        searchKeyword = keyword;
        if (TextUtils.isEmpty(searchKeyword)) {
            homeworkCursor = null;
        } else {
            searchHomeworkCursor = null;
        }
        loadHomework(null, keyword);
    }

    /**
     * Refills after a deletion. For example, with 20 items loaded and one deleted, the active list
     * has 19, which is below pageSize, so the next page is requested; requestNextPageHomework
     * still stops if the list has no more items.
     */
    private void onHomeworkDeleted(LPResHomeworkDelModel lpResHomeworkDelModel) throws Exception {
        docHandler.offerHomeworkDeleted(lpResHomeworkDelModel);

        int size = TextUtils.isEmpty(searchKeyword) ? homeworkListSubject.getParameter().getHomeworkModelList().size()
                : homeworkSearchListSubject.getParameter().getHomeworkModelList().size();
        if (size < pageSize) {
            requestNextPageHomework(searchKeyword);
        }
    }

    private void onHomeworkAdded(LPResHomeworkAddModel homeworkAddModel) throws Exception {
        docHandler.offerHomeworkAdded(homeworkAddModel.getHomeworkModel());
    }

    @Override
    public Observable<LPRemarkInfoModel> requestRemark(String filePath, String typeVal) {
        return getLPSDKContext().getWebServer().getRemarkInfo(filePath, typeVal, getLPSDKContext().getRoomToken());
    }

    /**
     * With a real docId (non-empty and not "0"), this is true only if some entry of that document
     * is H5. With an empty or "0" docId, it is true if any entry is H5. It works on a snapshot of
     * the page list.
     */
    @Override
    public boolean isContainH5PPTDoc(String docId) {
        List<DocModel> docModels = new ArrayList<>(docListSubject.getParameter());
        for (int i = 0; i < docModels.size(); i++) {
            if (!TextUtils.isEmpty(docId) && !"0".equals(docId)) {
                if (docModels.get(i).docId.equals(docId) && docModels.get(i).isH5Doc) {
                    return true;
                }
            } else if (docModels.get(i).isH5Doc) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isContainH5PPTDoc() {
        List<DocModel> docModels = new ArrayList<>(docListSubject.getParameter());
        for (int i = 0; i < docModels.size(); i++) {
            if (docModels.get(i).isH5Doc) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the subject on first call and returns the same one afterwards; only from then on are
     * PPT auth updates emitted.
     */
    @Override
    public ReplaySubject<List<String>> getPublishSubjectOfStudentPPTAuth() {
        if (pptAuthSubject == null) {
            pptAuthSubject = ReplaySubject.create();
        }
        return pptAuthSubject;
    }

    @Override
    public ReplaySubject<List<String>> getPublishSubjectOfStudentExtCamera() {
        if (assistCameraSubject == null) {
            assistCameraSubject = ReplaySubject.create();
        }
        return assistCameraSubject;
    }

    @Override
    public ReplaySubject<List<String>> getPublishSubjectOfStudentScreenShare() {
        if (screenShareSubject == null) {
            screenShareSubject = ReplaySubject.create();
        }
        return screenShareSubject;
    }

    @Override
    public List<String> getStudentPPTAuthList() {
        return pptAuthList;
    }

    @Override
    public List<String> getStudentExtCameraList() {
        return assistCameraList;
    }

    @Override
    public List<String> getStudentScreenShareList() {
        return screenShareList;
    }

    @Override
    public LPResRoomPageChangeModel getInitPageModel() {
        return initPageModel;
    }

    /**
     * Teachers and assistants only. Adding an id that is already present or removing one that is
     * absent returns an error. The local list changes before the request is sent, and the request
     * carries all three permission lists.
     */
    @Override
    public LPError requestStudentPPTAuthChange(boolean autoAuthPPT, String userId) {
        if (!getLPSDKContext().isTeacherOrAssistant()) {
            return LPError.getNewError(-28);
        }
        if (autoAuthPPT) {
            if (!pptAuthList.contains(userId)) {
                pptAuthList.add(userId);
            } else {
                return LPError.getNewError(-29);
            }
        } else {
            if (pptAuthList.contains(userId)) {
                pptAuthList.remove(userId);
            } else {
                return LPError.getNewError(-29);
            }
        }

        // Sends the full permission model built from the live lists.
        getLPSDKContext().getRoomServer().requestStudentPPTAuth(true, buildPPTAuthModel());
        return null;
    }

    /**
     * Targets on iOS or Android are refused first, then callers who are neither teacher nor
     * assistant. Failures go to the room error listener instead of being returned. The list is
     * keyed by user number, and the request, like the PPT one, carries all three lists.
     */
    @Override
    public void requestStudentExtCameraChange(boolean autoGive, IUserModel userModel) {
        if (userModel.getEndType() == LPConstants.LPEndType.iOS
                || userModel.getEndType() == LPConstants.LPEndType.Android) {
            getLPSDKContext().getRoomErrorListener().onError(LPError.getNewError(-58,
                    getLPSDKContext().getContext().getString(R.string.live_app_ext_camera_error_tip)));
            return;
        }
        if (!getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomErrorListener().onError(LPError.getNewError(-28));
            return;
        }
        if (autoGive) {
            if (!assistCameraList.contains(userModel.getNumber())) {
                assistCameraList.add(userModel.getNumber());
            } else {
                getLPSDKContext().getRoomErrorListener().onError(LPError.getNewError(-29));
                return;
            }
        } else {
            if (assistCameraList.contains(userModel.getNumber())) {
                assistCameraList.remove(userModel.getNumber());
            } else {
                getLPSDKContext().getRoomErrorListener().onError(LPError.getNewError(-29));
                return;
            }
        }
        getLPSDKContext().getRoomServer().requestStudentPPTAuth(true, buildPPTAuthModel());
    }

    /**
     * Same checks, keying and reporting as requestStudentExtCameraChange, applied to
     * screenShareList.
     */
    @Override
    public void requestStudentScreenShareChange(boolean autoAuthScreenShare, IUserModel userModel) {
        if (userModel.getEndType() == LPConstants.LPEndType.iOS
                || userModel.getEndType() == LPConstants.LPEndType.Android) {
            getLPSDKContext().getRoomErrorListener().onError(LPError.getNewError(-57,
                    getLPSDKContext().getContext().getString(R.string.live_app_screen_share_error_tip)));
            return;
        }
        if (!getLPSDKContext().isTeacherOrAssistant()) {
            getLPSDKContext().getRoomErrorListener().onError(LPError.getNewError(-28));
            return;
        }
        if (autoAuthScreenShare) {
            if (!screenShareList.contains(userModel.getNumber())) {
                screenShareList.add(userModel.getNumber());
            } else {
                getLPSDKContext().getRoomErrorListener().onError(LPError.getNewError(-29));
                return;
            }
        } else {
            if (screenShareList.contains(userModel.getNumber())) {
                screenShareList.remove(userModel.getNumber());
            } else {
                getLPSDKContext().getRoomErrorListener().onError(LPError.getNewError(-29));
                return;
            }
        }
        getLPSDKContext().getRoomServer().requestStudentPPTAuth(true, buildPPTAuthModel());
    }

    /**
     * The model references the live lists, not copies, so later edits to them change a model that
     * is still held.
     */
    public final LPResRoomStudentPPTAuthModel buildPPTAuthModel() {
        LPResRoomStudentPPTAuthModel newModel = new LPResRoomStudentPPTAuthModel();
        LPResRoomAuthModel roomAuthModel = new LPResRoomAuthModel();
        newModel.lpResRoomAuthModel = roomAuthModel;
        roomAuthModel.pptAuth = pptAuthList;
        roomAuthModel.assistCamera = assistCameraList;
        roomAuthModel.screenShare = screenShareList;
        return newModel;
    }

    /**
     * Any user type other than Student is true. A student is true only if their number is in
     * pptAuthList.
     */
    @Override
    public boolean hasPPTAuth() {
        if (getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Student) {
            return true;
        } else {
            return pptAuthList.contains(getLPSDKContext().getCurrentUser().getNumber());
        }
    }

    /**
     * Unlike hasPPTAuth, only teachers and assistants pass without a list check; every other type
     * depends on pptAuthList.
     */
    @Override
    public boolean isEnableChangePPTPage() {
        return getLPSDKContext().isTeacherOrAssistant()
                || pptAuthList.contains(getLPSDKContext().getCurrentUser().getNumber());
    }

    @Override
    public boolean isEnableChangeAssistCamera() {
        return getLPSDKContext().isTeacherOrAssistant()
                || assistCameraList.contains(getLPSDKContext().getCurrentUser().getNumber());
    }

    @Override
    public boolean isEnableChangeScreenShare() {
        return getLPSDKContext().isTeacherOrAssistant()
                || screenShareList.contains(getLPSDKContext().getCurrentUser().getNumber());
    }

    @Override
    public Observable<LPResponseWithProgressMergedModel<ProgressModel, LPUploadDocModel>> uploadPPTWithProgress(String subPath, boolean isH5) {
        return getLPSDKContext().getWebServer().uploadPPT(getLPSDKContext().getRoomToken(), subPath, isH5);
    }

    /**
     * Users who are neither teacher nor assistant get an empty stream that completes without an
     * item.
     */
    @Override
    public Observable<Boolean> getObservableOfRefreshDocList() {
        if (getLPSDKContext().isTeacherOrAssistant()) {
            return getLPSDKContext().getWebServer().refreshDocList(String.valueOf(getLPSDKContext().getRoomInfo().roomId));
        } else {
            return Observable.empty();
        }
    }

    /**
     * Calls the web server's video-existence check with the room id, token, current user number
     * and media id, and returns its Boolean stream.
     */
    @Override
    public Observable<Boolean> requestDeleteMediaCourseware(String mediaId) {
        return getLPSDKContext().getWebServer().checkVideoExists(String.valueOf(getLPSDKContext().getRoomInfo().roomId),
                getLPSDKContext().getRoomToken(), getLPSDKContext().getCurrentUser().number, mediaId);
    }

    /**
     * Reads the response data as a JSON object, takes the member keyed by transferId and parses it
     * into a progress model.
     */
    @Override
    public Observable<LPDocTranslateProgressModel> requestTransferProgress(String transferId) {
        return getLPSDKContext().getWebServer().getDocProgress(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getRoomToken(), transferId)
                .map(jsonElementLPResponse -> LPJsonUtils.parseJsonObject(((JsonObject) jsonElementLPResponse.data).get(transferId).getAsJsonObject(), LPDocTranslateProgressModel.class));
    }

    /**
     * Completes every subject so subscribers get onComplete. The lazily created subjects are
     * completed only if they were ever made.
     */
    @Override
    public void destroy() {
        super.destroy();
        docHandler.interruptThread();
        LPRxUtils.dispose(uploadDisposable);
        docAddSubject.onComplete();
        docDeleteSubject.onComplete();
        docAllSubject.onComplete();
        docUpdateSubject.onComplete();
        pageChangeSubject.onComplete();
        if (pptAuthSubject != null) {
            pptAuthSubject.onComplete();
        }
        if (assistCameraSubject != null) {
            assistCameraSubject.onComplete();
        }
        if (screenShareSubject != null) {
            screenShareSubject.onComplete();
        }
    }

    @Override
    public LPResHomeworkAllModel getHomeworkModelList() {
        return homeworkListSubject.getParameter();
    }

    @Override
    public LPResHomeworkAllModel getHomeworkSearchRstModelList() {
        return homeworkSearchListSubject.getParameter();
    }

    @Override
    public List<LPMediaCoursewareModel> getMediaCoursewareList() {
        return getLPSDKContext().getGlobalVM().getMediaCoursewareList();
    }

    @Override
    public Observable<List<LPMediaCoursewareModel>> getObservableOfMediaCoursewareList() {
        return getLPSDKContext().getGlobalVM().getObservableOfMediaCoursewareList();
    }

    @Override
    public Observable<LPAllowUploadHomeworkModel> getObservableOfAllowUploadHomework() {
        return getLPSDKContext().getGlobalVM().getObservableOfAllowUpload();
    }

    @Override
    public LPKVOSubject<Integer> getKVOSubjectPPTWhiteboardAdd() {
        return pptWhiteboardAddSubject;
    }

    @Override
    public LPKVOSubject<Integer> getKVOSubjectPPTWhiteboardDelete() {
        return pptWhiteboardDeleteSubject;
    }

    /**
     * Does nothing until setWhiteboardPageInfo has been called. It then copies the whiteboard URL
     * and URL prefix into every docId "0" entry of the given list; an entry's other fields are
     * left as they are.
     */
    public final void applyWhiteboardPageInfo(List<LPDocumentModel> pptList) {
        if (null == whiteboardPageInfo) {
            return;
        }

        for (LPDocumentModel doc : pptList) {
            if ("0".equals(doc.getDocId())) {
                doc.pageInfoModel.url = whiteboardPageInfo.url;
                doc.pageInfoModel.urlPrefix = whiteboardPageInfo.urlPrefix;
            }
        }
    }

    /**
     * One entry of the page list. The index field is used together with docId to locate an entry.
     */
    public static class DocModel extends LPCoursewareModel implements Cloneable {
        public String docId;
        public String url;
        public float width;
        public float height;
        public int page;
        public int totalPage;
        public int pageId;
        public boolean isCloud;
        public boolean isEnableRecord;
        public LPDocExtraModel docExtraModel;
        public int index;
        public String homeworkId;
        public boolean isHomework;
        public String pptUrl;
        public boolean isH5Doc;
        public String remarkInfo;
        public String finderPath;

        {
            // Marks every instance as document courseware.
            this.coursewareType = LPCoursewareType.DOC;
        }

        /**
         * Object.clone makes a shallow copy, so a clone shares docExtraModel with the original.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Requires the exact DocModel class and the superclass's equality, then compares only
         * docId. Page, index, url and every other field here are ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || DocModel.class != o.getClass()) return false;
            if (!super.equals(o)) return false;
            DocModel docModel = (DocModel) o;
            return Objects.equals(docId, docModel.docId);
        }

        /**
         * Kept consistent with equals by hashing only the superclass hash and docId.
         */
        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), docId);
        }
    }
}
