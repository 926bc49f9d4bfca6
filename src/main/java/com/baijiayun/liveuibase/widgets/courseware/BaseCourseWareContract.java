/*
 * Pairs a presenter interface, which a courseware screen calls to upload, cancel, delete, download
 * and query files, with a view interface the presenter calls back with lists, progress and
 * failures. A third interface reports how a file request to open a document ends. subscribe binds
 * the presenter to a room; unSubscribe and destroy are its ends. CourseWareWindow implements the
 * view and drives a presenter through subscribe, sendPPTDocument, deleteTranslating and destroy.
 */
package com.baijiayun.liveuibase.widgets.courseware;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPDocTranslateProgressModel;
import com.baijiayun.livecore.models.LPUploadHomeworkUserModel;
import com.baijiayun.livecore.models.LPUploadingDocumentModel;
import com.baijiayun.livecore.models.courseware.LPMediaCoursewareModel;
import com.baijiayun.livecore.models.file.IFileModel;
import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;
import com.baijiayun.livecore.models.file.homework.LPHomeworkModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkAllModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.liveuibase.widgets.courseware.models.UploadDocModel;

import java.io.File;
import java.util.List;

/**
 * The courseware manager: its presenter uploads documents, images and homework, follows their
 * conversion and lists the room's documents, homework and cloud files for its view.
 */
public interface BaseCourseWareContract {

    interface BaseCourseWarePresenter {
        /**
         * CourseWareWindow passes the room from its router listener while it is being constructed.
         */
        void subscribe(LiveRoom liveRoom);

        void unSubscribe();

        void destroy();

        /**
         * CourseWareWindow passes a local file path, a cache copy for content URIs, with isAnim
         * false.
         */
        void sendPPTDocument(String path, boolean isAnim);

        void sendPPTCloudFile(String path, boolean isAnim, boolean isImg);

        void sendImageShape(String path, boolean isCloudFile);

        void sendChatImageShape(String path);

        void sendHomeWork(String path, boolean isImg);

        void cancelUpload(String path);

        /**
         * CourseWareWindow calls this from the delete button of a row still uploading or
         * converting, wrapping that row's uploading model.
         */
        void deleteTranslating(UploadDocModel model);

        void deleteHomework(String fileId, LPUploadHomeworkUserModel userModel);

        void downloadHomework(LPHomeworkModel model, File file);

        void cancelDownloadHomework(File file);

        void requestHomeworkSupport();

        void requestSearchHomework(String keyword);

        void requestCloudFileInDir(LPCloudFileModel dir);

        /**
         * Opens the file in the room: at once when it is already a document, otherwise once the
         * room has added it.
         */
        void requestFileTransfer(IFileModel file, IOnRequestTransferListener callback);

        boolean enableImageShowAsDoc();

        LPConstants.LPRoomType getRoomType();
    }

    /**
     * CourseWareWindow keeps its uploads by file path and rebuilds all rows on each upload or list
     * call. Its media, homework, folder and download callbacks do nothing.
     */
    interface BaseCourseWareView {
        /**
         * A queued upload starts; false drops it.
         */
        boolean addUploadModel(LPUploadingDocumentModel model);

        /**
         * In CourseWareWindow, a path with no upload row is ignored.
         */
        void uploadProgress(String path, int progress);

        void uploadFailure(LPUploadingDocumentModel model, String message);

        void startTranslate(LPUploadingDocumentModel model);

        void translateFailure(LPUploadingDocumentModel model, LPDocTranslateProgressModel progressModel);

        void removeUploadDocument(String path);

        /**
         * CourseWareWindow stores the whole list in place of its own rather than merging the two.
         */
        void updateAllDocList(List<LPDocListViewModel.DocModel> docList);

        void updateMediaCoursewareList(List<LPMediaCoursewareModel> mediaCoursewareList);

        void updateAllHomework(LPResHomeworkAllModel homeworkAll);

        void updateHomeworkSearchRst(LPResHomeworkAllModel homeworkSearchRst);

        void updateHomeworkSupport(boolean support);

        void updateAllowUpdateHomework(boolean allow);

        void updateAllCloudFile(List<LPCloudFileModel> cloudFiles);

        void updateCloudDirRecord(List<LPCloudFileModel> dirRecords);

        void onDownloadProgress(String homeworkId, float ratio);

        void onDownloadSuccess(String homeworkId);

        void onDownloadFailed(String homeworkId, String message);
    }

    interface IOnRequestTransferListener {
        void onSuccess(LPDocListViewModel.DocModel docModel);

        void onWaitForDocAdd();
    }
}
