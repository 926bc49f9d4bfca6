/*
 * Manages courseware for a live room's UI: it queues local files for upload, pushes upload and
 * server-side conversion progress to the view, and adds finished files to the room's document,
 * cloud-file or homework lists. Documents, homework and cloud files share one queue and images use
 * another; each send method offers to its queue and polls it at once, and an upload response can
 * trigger the next poll. For files that need conversion, a two-second timer repeatedly asks for
 * progress until it reaches 100 or goes negative. Handles for these steps live in two maps keyed
 * by local file path, which cancel, delete and unSubscribe dispose. subscribe(LiveRoom) must run
 * before the send and request methods, since they read liveRoom; it also mirrors the room's list
 * changes to the view.
 */
package com.baijiayun.liveuibase.widgets.courseware;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPResponseWithProgressMergedModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.LPUploadHomeworkUserModel;
import com.baijiayun.livecore.models.LPUploadingDocumentModel;
import com.baijiayun.livecore.models.file.IFileModel;
import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;
import com.baijiayun.livecore.models.file.homework.LPHomeworkModel;
import com.baijiayun.livecore.models.file.homework.LPUploadHomeworkModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPAllowUploadHomeworkModel;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.liveuibase.utils.BaseUIUtils;
import com.baijiayun.liveuibase.widgets.courseware.models.UploadDocModel;
import com.baijiayun.network.model.ProgressModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.Observer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Callers drive it through subscribe, the send and request methods, and destroy.
 */
public abstract class CourseManagePresenter implements BaseCourseWareContract.BaseCourseWarePresenter {
    private final String TAG = CourseManagePresenter.class.getSimpleName();
    /**
     * Set to null by destroy; callbacks that check it stop touching the view after that.
     */
    private BaseCourseWareContract.BaseCourseWareView view;
    /**
     * Assigned only in subscribe; methods that read it without a null check need subscribe to have
     * run.
     */
    private LiveRoom liveRoom;
    /**
     * Holds the room list subscriptions and each upload subscription; unSubscribe clears it rather
     * than disposing it, so a later subscribe can add to it again.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Pending document, homework and cloud-file uploads, consumed by continueUploadQueue.
     */
    private LinkedBlockingQueue<LPUploadingDocumentModel> uploadingDocumentQueue;
    /**
     * Pending image uploads, consumed by continueUploadImageQueue.
     */
    private LinkedBlockingQueue<LPUploadingDocumentModel> uploadingImageQueue;
    /**
     * Keyed by local file path, it holds the running upload subscription and then the two-second
     * polling timer that replaces it once the server answers. A missing key tells checkTranslate
     * that the upload was cancelled or has finished.
     */
    private Map<String, Disposable> disposablesOfUploading;
    /**
     * Keyed by local file path, it holds the latest transfer-progress request started by
     * checkTransferProgress.
     */
    private Map<String, Disposable> disposablesOfRequestProgress;
    /**
     * Only one image lookup from requestFileTransfer is kept; a new one disposes the previous one.
     */
    private Disposable disposableOfReqImg;
    /**
     * Holds only the latest download, which is the one cancelDownloadHomework disposes.
     */
    private Disposable disposableOfDownloadHomework;
    private HomeworkSaveUtil mHomeworkSaveHandler;

    public CourseManagePresenter(BaseCourseWareContract.BaseCourseWareView view) {
        this.view = view;
        mHomeworkSaveHandler = new HomeworkSaveUtil();
        uploadingDocumentQueue = new LinkedBlockingQueue<>();
        uploadingImageQueue = new LinkedBlockingQueue<>();
        disposablesOfUploading = new HashMap<>();
        disposablesOfRequestProgress = new HashMap<>();
    }

    /**
     * Homework variant, run on each timer tick. It does nothing once the path has left
     * disposablesOfUploading; otherwise it starts a progress check whose completion adds the
     * homework to the list.
     */
    private void checkTranslate(LPUploadHomeworkModel homeworkModel, LPUploadingDocumentModel model) {
        if (!disposablesOfUploading.containsKey(model.getFilePath()))
            return;

        checkTransferProgress(model, () -> liveRoom.getDocListVM().addHomework(LPHomeworkModel.copyValueFromUploadModel(homeworkModel)));
    }

    /**
     * Asks once for the conversion progress of the model's file id. A negative value reports
     * failure, and 100 or more removes the row and runs onTransferComplete; values from 0 to 99
     * change nothing, so the next timer tick asks again. Both outcomes dispose the timer and this
     * request under the path, which stops the polling. Each call stores its request under the
     * path, replacing any earlier entry in the map.
     */
    private void checkTransferProgress(LPUploadingDocumentModel model, OnTransferComplete onTransferComplete) {
        Disposable disposable = liveRoom.getDocListVM().requestTransferProgress(model.getFileId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(progressModel -> {
                    LPLogger.e("doc222", "upload percent " + progressModel.progress);
                    if (progressModel.progress < 0) {
                        view.translateFailure(model, progressModel);
                        LPRxUtils.dispose(disposablesOfUploading.remove(model.getFilePath()));
                        LPRxUtils.dispose(disposablesOfRequestProgress.remove(model.getFilePath()));
                    } else if (progressModel.progress >= 100) {
                        view.removeUploadDocument(model.getFilePath());
                        LPRxUtils.dispose(disposablesOfUploading.remove(model.getFilePath()));
                        LPRxUtils.dispose(disposablesOfRequestProgress.remove(model.getFilePath()));
                        onTransferComplete.onComplete();
                    }
                });
        disposablesOfRequestProgress.put(model.getFilePath(), disposable);
    }

    /**
     * Cloud-file variant. Images need no conversion, so on the first tick, about two seconds after
     * upload, the row is removed, the file is added and the timer is disposed; other files go
     * through checkTransferProgress.
     */
    private void checkTranslate(LPCloudFileModel cloudFileModel, LPUploadingDocumentModel model) {
        if (!disposablesOfUploading.containsKey(model.getFilePath()))
            return;

        if (model.isImg()) {
            view.removeUploadDocument(model.getFilePath());
            liveRoom.getCloudFileVM().addCloudFile(cloudFileModel);
            LPRxUtils.dispose(disposablesOfUploading.remove(model.getFilePath()));
        } else {
            checkTransferProgress(model, () -> liveRoom.getCloudFileVM().addCloudFile(cloudFileModel));
        }
    }

    /**
     * Takes one queued image and uploads it, and does nothing when the queue is empty or no view
     * is left. This subscription goes only into compositeDisposable, not into the path maps.
     */
    private void continueUploadImageQueue() {
        LPUploadingDocumentModel model = uploadingImageQueue.poll();
        if (model != null && view != null) {
            view.addUploadModel(model);
            liveRoom.getDocListVM().uploadImageWithProgress(model.getFilePath())
                    .subscribe(new CourseUploadObserver<LPUploadDocModel>(model) {
                        @Override
                        void onNextResponse(LPUploadDocModel response) {
                            // The uploaded image becomes a document model carrying the current
                            // user's name, number and type; the response size is copied in
                            // separately.
                            IUserModel currentUserModel = liveRoom.getCurrentUser();
                            LPDocumentModel lpDocumentModel = LPDocumentModel.getImgModelWithUserInfo(String.valueOf(response.fileId), response.fext, response.name, response.width, response.height, response.url, currentUserModel.getName(), currentUserModel.getNumber(), currentUserModel.getType());
                            lpDocumentModel.size = response.size;
                            view.removeUploadDocument(model.getFilePath());
                            // A chat image's local file is deleted when addPictureDocument returns
                            // null.
                            if (liveRoom.getDocListVM().addPictureDocument(lpDocumentModel) == null && model.isFromChat()) {
                                BaseUIUtils.deleteFile(model.getFilePath());
                            }
                            // Moves on to the next queued image only after a successful response.
                            continueUploadImageQueue();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (model.isFromChat()) {
                                BaseUIUtils.deleteFile(model.getFilePath());
                            }
                        }
                    });
        }
    }

    /**
     * Polls one model and dispatches it by type: homework first, then cloud file, then document.
     * The model is already off the queue when view.addUploadModel is asked, so a false return
     * drops it.
     */
    private void continueUploadQueue() {
        LPUploadingDocumentModel model = uploadingDocumentQueue.poll();
        if (model != null && view != null && view.addUploadModel(model)) {
            if (model.isHomework()) {
                uploadHomework(model);
            } else if (model.isCloudFile()) {
                uploadCloudFile(model);
            } else {
                uploadDoc(model);
            }
        }
    }

    /**
     * onSubscribe stores the upload under the path so cancelUpload can stop it; the response then
     * replaces that entry with the polling timer.
     */
    private void uploadCloudFile(LPUploadingDocumentModel model) {
        liveRoom.getCloudFileVM().getObservableOfUploadCloudFileWithProgress(model)
                .subscribe(new CourseUploadObserver<LPCloudFileModel>(model) {
                    @Override
                    void onNextResponse(LPCloudFileModel response) {
                        // The server's file id is what the transfer-progress requests ask about.
                        model.setFileId(response.getFileId());
                        view.startTranslate(model);
                        // The first tick comes after two seconds and then every two seconds; each
                        // tick goes through checkTranslate.
                        Disposable disposable = Observable.interval(2, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(aLong -> checkTranslate(response, model));
                        disposablesOfUploading.put(model.getFilePath(), disposable);
                        // Polls the next queued file once this upload has answered, while
                        // conversion goes on under the timer.
                        continueUploadQueue();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposablesOfUploading.put(model.getFilePath(), d);
                    }
                });
    }

    /**
     * Uploads a document, passing whether it is an animated PPT, then polls conversion every two
     * seconds and adds the upload response to the document list once it reaches 100.
     */
    private void uploadDoc(LPUploadingDocumentModel model) {
        liveRoom.getDocListVM().uploadPPTWithProgress(model.getFilePath(), model.isAnimPPT())
                .subscribe(new CourseUploadObserver<LPUploadDocModel>(model) {
                    @Override
                    void onNextResponse(LPUploadDocModel response) {
                        String newFileId = String.valueOf(response.fileId);
                        model.setFileId(newFileId);
                        LPLogger.d("doc222", "startTranslate");
                        view.startTranslate(model);
                        Disposable disp = Observable.interval(2, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(aLong -> {
                                    // This tick starts a progress check without first looking the
                                    // path up in disposablesOfUploading, unlike the cloud-file and
                                    // homework paths.
                                    checkTransferProgress(model, () -> liveRoom.getDocListVM().addDocument(response));
                                });
                        disposablesOfUploading.put(model.getFilePath(), disp);
                        continueUploadQueue();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposablesOfUploading.put(model.getFilePath(), d);
                    }
                });
    }

    /**
     * Uploads the file as homework tagged with the current user's number, name and type.
     */
    private void uploadHomework(LPUploadingDocumentModel model) {
        IUserModel currentUserModel = liveRoom.getCurrentUser();
        liveRoom.getDocListVM().getObservableOfUploadHomeworkWithProgress(model.getFilePath(), new LPUploadHomeworkUserModel(currentUserModel.getNumber(), currentUserModel.getName(), currentUserModel.getType()))
                .subscribe(new CourseUploadObserver<LPUploadHomeworkModel>(model) {
                    @Override
                    void onNextResponse(LPUploadHomeworkModel response) {
                        // The response is marked with source 0 before it is copied into the
                        // homework list.
                        response.setUploadSource(0);
                        // Only previewable, non-image homework waits for conversion; anything else
                        // is added to the homework list at once.
                        if (response.isCanPreview() && !model.isImg()) {
                            model.setHomeworkId(response.getHomeworkId());
                            model.setFileId(response.getFileId());
                            view.startTranslate(model);
                            Disposable disposable = Observable.interval(2, TimeUnit.SECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(aLong -> checkTranslate(response, model));
                            disposablesOfUploading.put(model.getFilePath(), disposable);
                            continueUploadQueue();
                        } else {
                            // Nothing is converted, so both path handles are disposed and the row
                            // is removed right away; this branch does not poll the queue again.
                            LPRxUtils.dispose(disposablesOfUploading.remove(model.getFilePath()));
                            LPRxUtils.dispose(disposablesOfRequestProgress.remove(model.getFilePath()));
                            view.removeUploadDocument(model.getFilePath());
                            liveRoom.getDocListVM()
                                    .addHomework(LPHomeworkModel.copyValueFromUploadModel(response));
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposablesOfUploading.put(model.getFilePath(), d);
                    }
                });
    }

    @Override
    public void cancelDownloadHomework(File file) {
        LPRxUtils.dispose(disposableOfDownloadHomework);

        if (file.exists()) {
            boolean delete = file.delete();
            LPLogger.d(TAG, "cancelDownloadHomework:" + delete);
        }
    }

    @Override
    public void cancelUpload(String path) {
        LPRxUtils.dispose(disposablesOfUploading.remove(path));
        LPRxUtils.dispose(disposablesOfRequestProgress.remove(path));
        view.removeUploadDocument(path);
    }

    @Override
    public void deleteHomework(String fileId, LPUploadHomeworkUserModel userModel) {
        liveRoom.getDocListVM().deleteHomework(fileId, userModel,this);
    }

    @Override
    public void deleteTranslating(UploadDocModel model) {
        // An empty file id means the server has not returned one yet. The upload is stopped and
        // the row removed, and nothing is deleted remotely.
        if (TextUtils.isEmpty(model.getFileId())) {
            LPRxUtils.dispose(disposablesOfUploading.remove(model.getPath()));
            view.removeUploadDocument(model.getPath());
            return;
        }
        // With a file id, the server already has the file, so after both handles are stopped it is
        // deleted remotely according to its type.
        LPRxUtils.dispose(disposablesOfUploading.remove(model.getPath()));
        LPRxUtils.dispose(disposablesOfRequestProgress.remove(model.getPath()));
        if (model.isCloudFile()) {
            liveRoom.getCloudFileVM().deleteCloudFile(model.getFileId());
        } else if (model.isHomeWork()) {
            // Homework is deleted by homework id, not by file id, for the current user.
            liveRoom.getDocListVM().deleteHomework(model.getHomeworkId(), LPUploadHomeworkUserModel.copyData(liveRoom.getCurrentUser()),this);
        } else {
            liveRoom.getDocListVM().deleteDocument(model.getFileId());
        }
        view.removeUploadDocument(model.getPath());
    }

    @Override
    public void destroy() {
        view = null;
        unSubscribe();
    }

    @Override
    public void downloadHomework(LPHomeworkModel model, File file) {
        disposableOfDownloadHomework = (liveRoom.getDocListVM().downloadHomework(model.getHomeworkId(), file))
                .subscribe(model1 -> {
                    if (view == null)
                        return;

                    if (model1.isComplete()) {
                        // A failed rename reports a fixed failure message; a successful one also
                        // records the homework along with the room title and id.
                        if (!file.renameTo(new File(file.getPath() + model.getFext()))) {
                            view.onDownloadFailed(model.getHomeworkId(), "文件异常，下载失败");
                        } else {
                            view.onDownloadSuccess(model.getHomeworkId());
                            mHomeworkSaveHandler.saveHomework(new HomeworkSaveUtil.SaveMessageModel(liveRoom.getRoomInfo().title, liveRoom.getRoomInfo().roomId, model));
                        }
                    } else {
                        // Events that are not complete report the ratio they carry as download
                        // progress.
                        view.onDownloadProgress(model.getHomeworkId(), model1.getUploadRatio());
                    }
                }, e -> {
                    if (view != null) {
                        view.onDownloadFailed(model.getHomeworkId(), e.getMessage());
                    }
                });
    }

    @Override
    public boolean enableImageShowAsDoc() {
        // Returns false before subscribe has set a room.
        if (liveRoom == null) return false;
        return liveRoom.getPartnerConfig().enableImageShowAsDoc;
    }

    @Override
    public LPConstants.LPRoomType getRoomType() {
        return liveRoom.getRoomInfo().roomType;
    }

    @Override
    public void requestCloudFileInDir(LPCloudFileModel dir) {
        if (dir == null || !dir.isDirectory()) {
            LPLogger.d(TAG, "requestCloudFileInDir, dir is null or is not directory");
            return;
        }
        liveRoom.getCloudFileVM().requestCloudFileInDir(dir);
    }

    @Override
    public void requestFileTransfer(IFileModel file, BaseCourseWareContract.IOnRequestTransferListener callback) {
        if (callback == null || liveRoom == null)
            return;
        String fileId = file.getFileId();
        String fExt = file.getFExt();
        long size = file.getSize();
        String userName = file.getUserName();
        if (TextUtils.isEmpty(fileId))
            return;
        List<LPDocListViewModel.DocModel> list = liveRoom.getDocListVM().getDocList();
        // Matches on a docId equal to the file id; the first match wins.
        for (LPDocListViewModel.DocModel model : list) {
            if (model.docId.equals(file.getFileId())) {
                callback.onSuccess(model);
                return;
            }
        }
        callback.onWaitForDocAdd();
        // Image files, judged by extension, are fetched as image info and added as a picture
        // document tagged either as a cloud file or as homework with its id.
        if (BaseUIUtils.isImageFile(fExt)) {
            // Only one image request is kept at a time; a newer call cancels an earlier one that
            // has not finished.
            LPRxUtils.dispose(disposableOfReqImg);
            disposableOfReqImg = liveRoom.getDocListVM().getObservableOfDocumentImages(fileId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(lpDocumentImageModel -> {
                        LPDocumentModel lpDocumentModel = null;
                        if (file instanceof LPCloudFileModel) {
                            lpDocumentModel = LPDocumentModel.getImgModelWithUserInfo(fileId, fExt, lpDocumentImageModel.name, lpDocumentImageModel.width, lpDocumentImageModel.height, lpDocumentImageModel.url, userName, null, null).buildCloudFile(true);
                        } else if (file instanceof LPUploadHomeworkModel) {
                            lpDocumentModel = LPDocumentModel.getImgModelWithUserInfo(fileId, fExt, lpDocumentImageModel.name, lpDocumentImageModel.width, lpDocumentImageModel.height, lpDocumentImageModel.url, userName, null, null).buildHomework(true, ((LPUploadHomeworkModel) file).getHomeworkId());
                        } else {
                            // Other file types are not added.
                            return;
                        }
                        lpDocumentModel.size = size;
                        lpDocumentModel.bindSource = 0;
                        liveRoom.getDocListVM().addPictureDocument(lpDocumentModel);
                        // One-shot: the subscription is disposed after its first result.
                        LPRxUtils.dispose(disposableOfReqImg);
                    });

        } else if (file instanceof LPCloudFileModel) {
            // Non-image files are handed to the view model that matches their type; other types
            // are not requested.
            liveRoom.getCloudFileVM().requestAddCloudFile((LPCloudFileModel) file);
        } else if (file instanceof LPUploadHomeworkModel) {
            liveRoom.getDocListVM().addDocument((LPUploadHomeworkModel) file);
        }
    }

    @Override
    public void requestHomeworkSupport() {
        liveRoom.getDocListVM().requestHomeworkSupport();
    }

    @Override
    public void requestSearchHomework(String keyword) {
        liveRoom.getDocListVM().requestHomeworkAllList(keyword);
    }

    @Override
    public void sendChatImageShape(String path) {
        // Chat images are flagged so their local file is deleted after a failed upload or when
        // addPictureDocument returns null.
        LPUploadingDocumentModel model = new LPUploadingDocumentModel(path);
        model.setFromChat(true);
        uploadingImageQueue.offer(model);
        continueUploadImageQueue();
    }

    @Override
    public void sendHomeWork(String path, boolean isImg) {
        // Homework goes through the shared document queue; isImg later decides whether it waits
        // for conversion.
        LPUploadingDocumentModel model = new LPUploadingDocumentModel(path);
        model.setImg(isImg);
        model.setHomework(true);
        uploadingDocumentQueue.offer(model);
        continueUploadQueue();
    }

    @Override
    public void sendImageShape(String path, boolean isCloudFile) {
        LPUploadingDocumentModel model = new LPUploadingDocumentModel(path);
        model.setCloudFile(isCloudFile);
        uploadingImageQueue.offer(model);
        continueUploadImageQueue();
    }

    @Override
    public void sendPPTCloudFile(String path, boolean isAnim, boolean isImg) {
        // Unlike the other send methods, this one builds the model with the current user, so
        // liveRoom must already be set.
        LPUploadingDocumentModel model = new LPUploadingDocumentModel(path, liveRoom.getCurrentUser());
        model.setCloudFile(true);
        model.setAnimPPT(isAnim);
        model.setImg(isImg);
        uploadingDocumentQueue.offer(model);
        continueUploadQueue();
    }

    @Override
    public void sendPPTDocument(@NonNull String path, boolean isAnim) {
        LPUploadingDocumentModel model = new LPUploadingDocumentModel(path);
        model.setAnimPPT(isAnim);
        uploadingDocumentQueue.offer(model);
        continueUploadQueue();
    }

    @Override
    public void subscribe(LiveRoom liveRoom) {
        // Queues and path maps are cleared before the null check, so subscribe(null) also resets
        // them. For a room, it registers observers that forward list changes to the view on the
        // main thread, requests fresh homework, cloud-file and homework-support data, and pushes
        // the current snapshots.
        this.liveRoom = liveRoom;
        uploadingDocumentQueue.clear();
        uploadingImageQueue.clear();
        disposablesOfUploading.clear();
        disposablesOfRequestProgress.clear();
        if (liveRoom == null) return;
        compositeDisposable.add(liveRoom.getDocListVM().getObservableOfDocListChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpDocumentModels -> {
                    if (view != null) {
                        view.updateAllDocList(lpDocumentModels);
                    }
                }));

        if (view != null) {
            // Pushed once now and again on each change of the media courseware list; the handler
            // rereads the list from the view model instead of using the emitted value.
            view.updateMediaCoursewareList(liveRoom.getDocListVM().getMediaCoursewareList());
        }
        compositeDisposable.add(liveRoom.getDocListVM().getObservableOfMediaCoursewareList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpDocumentModelList -> {
                    if (view != null) {
                        view.updateMediaCoursewareList(liveRoom.getDocListVM().getMediaCoursewareList());
                    }
                }));
        compositeDisposable.add(liveRoom.getDocListVM().getObservableOfHomeworkListChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpHomeworkModelList -> {
                    if (view != null) {
                        view.updateAllHomework(lpHomeworkModelList);
                    }
                }));
        compositeDisposable.add(liveRoom.getDocListVM().getObservableOfHomeworkSearchRstListChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpHomeworkModelList -> {
                    if (view != null) {
                        view.updateHomeworkSearchRst(lpHomeworkModelList);
                    }
                }));
        compositeDisposable.add(liveRoom.getCloudFileVM().getObservableOfCloudListChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpCloudFileModelList -> {
                    if (view != null) {
                        view.updateAllCloudFile(lpCloudFileModelList);
                    }
                }));
        compositeDisposable.add(liveRoom.getCloudFileVM().getObservableOfDirRecordChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(models -> {
                    if (view != null) {
                        view.updateCloudDirRecord(models);
                    }
                }));

        compositeDisposable.add(liveRoom.getDocListVM().getObservableOfHomeworkSupport()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpHomeworkSupportModel -> {
                    // Null support models are ignored.
                    if (lpHomeworkSupportModel != null && view != null) {
                        view.updateHomeworkSupport(lpHomeworkSupportModel);
                    }
                }));
        // An empty keyword requests the whole homework list.
        liveRoom.getDocListVM().requestHomeworkAllList("");
        liveRoom.getCloudFileVM().requestCloudFileAll();
        liveRoom.getDocListVM().requestHomeworkSupport();
        // Snapshots of the current state fill the view before any change event arrives.
        if (view != null) {
            view.updateAllDocList(liveRoom.getDocListVM().getDocList());
            view.updateAllHomework(liveRoom.getDocListVM().getHomeworkModelList());
            view.updateAllCloudFile(liveRoom.getCloudFileVM().getCloudFileList());
            view.updateAllowUpdateHomework(liveRoom.getDocListVM().getAllowUploadHomework().isAllow());
        }
        // Only the allow flag is forwarded.
        compositeDisposable.add(liveRoom.getDocListVM().getObservableOfAllowUploadHomework()
                .observeOn(AndroidSchedulers.mainThread())
                .map(LPAllowUploadHomeworkModel::isAllow)
                .subscribe(isAllow -> {
                    if (view != null) {
                        view.updateAllowUpdateHomework(isAllow);
                    }
                }));
    }

    @Override
    public void unSubscribe() {
        for (Map.Entry<String, Disposable> entry : disposablesOfRequestProgress.entrySet()) {
            LPRxUtils.dispose(entry.getValue());
            if (view != null) {
                view.removeUploadDocument(entry.getKey());
            }
        }
        disposablesOfRequestProgress.clear();
        for (Disposable item : disposablesOfUploading.values()) {
            LPRxUtils.dispose(item);
        }
        disposablesOfUploading.clear();
        compositeDisposable.clear();
        LPRxUtils.dispose(disposableOfReqImg);
        LPRxUtils.dispose(disposableOfDownloadHomework);
    }

    /**
     * Runs once conversion reaches 100.
     */
    interface OnTransferComplete {
        void onComplete();
    }

    /**
     * An inner class, so its callbacks can reach view and compositeDisposable. Each upload event
     * is either progress or the final response, and subclasses handle the response.
     */
    abstract class CourseUploadObserver<T> implements Observer<LPResponseWithProgressMergedModel<ProgressModel, T>> {
        LPUploadingDocumentModel model;

        protected CourseUploadObserver(LPUploadingDocumentModel model) {
            this.model = model;
        }

        abstract void onNextResponse(T model);

        /**
         * The ratio, from 0 to 1, is scaled to a whole percent by truncation: 0.456 gives 45.
         */
        void onNextProgress(ProgressModel progressModel) {
            if (view != null) {
                view.uploadProgress(model.getFilePath(), (int) (progressModel.getUploadRatio() * 100));
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Tracked so unSubscribe can stop it; subclasses that override this also store it
            // under the path.
            compositeDisposable.add(d);
        }

        @Override
        public void onNext(LPResponseWithProgressMergedModel<ProgressModel, T> progressTLPResponseWithProgressMergedModel) {
            if (progressTLPResponseWithProgressMergedModel.isProgress()) {
                onNextProgress(progressTLPResponseWithProgressMergedModel.progress);
            } else {
                onNextResponse(progressTLPResponseWithProgressMergedModel.response);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Marks the model with status 1 before reporting, even when no view is left to tell.
            model.setStatus(1);
            if (view == null) {
                return;
            }
            // The view gets the model plus a fixed prefix followed by the exception message.
            view.uploadFailure(model, "未知错误：" + e.getMessage());
        }

        @Override
        public void onComplete() {
        }
    }
}
