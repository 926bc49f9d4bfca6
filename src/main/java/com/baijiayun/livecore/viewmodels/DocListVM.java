/*
 * Declares the document view model of a live room. It covers the shared document list and its
 * change streams, and uploads with progress for courseware, images and homework. It also covers
 * homework listing and paging, document page synchronisation, and student permission lists for PPT
 * authorisation, screen sharing and extra camera. Queries such as getDocList or
 * getStudentPPTAuthList return current snapshots, while Flowable, Observable, ReplaySubject and
 * LPKVOSubject members push changes. Request methods return void, an LPError, or an Observable for
 * the result.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPDocTranslateProgressModel;
import com.baijiayun.livecore.models.LPDocViewUpdateModel;
import com.baijiayun.livecore.models.LPDocumentImageModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPResponseWithProgressMergedModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.LPUploadHomeworkUserModel;
import com.baijiayun.livecore.models.courseware.LPMediaCoursewareModel;
import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;
import com.baijiayun.livecore.models.file.homework.LPHomeworkModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkAllModel;
import com.baijiayun.livecore.models.file.homework.LPUploadHomeworkModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPAllowUploadHomeworkModel;
import com.baijiayun.livecore.models.roomresponse.LPRemarkInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocUpdateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.network.model.ProgressModel;

import io.reactivex.Flowable;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.Observable;

import java.io.File;
import java.util.List;

public interface DocListVM {

    /**
     * 获取文档列表
     */
    List<LPDocListViewModel.DocModel> getDocList();

    /**
     * Returns plain LPDocumentModel entries, whereas getDocList returns
     * LPDocListViewModel.DocModel entries.
     */
    List<LPDocumentModel> getDocumentList();

    /**
     * 获取文档信息
     *
     * @param docId 文档id
     */
    LPDocumentModel getDocument(String docId);

    /**
     * 【工具箱】添加H5 PPT
     *
     * @param document H5 PPT Model
     * @return
     */
    LPError addDocument(LPUploadHomeworkModel document);

    /**
     * 添加作业
     *
     * @param homework 作业信息
     */
    LPError addHomework(LPHomeworkModel homework);

    /**
     * 【工具箱】上传pdf转换成的png
     *
     * @param document pdf/doc/docx上传后的信息
     * @return
     */
    LPError addPictureDocument(LPDocumentModel document);

    /**
     * 【工具箱】添加pdf/doc/docx
     *
     * @param document 上传信息
     * @return
     */
    LPError addDocument(LPUploadDocModel document);

    /**
     * 【工具箱】添加图片
     *
     * @param model 上传信息
     * @return
     */
    @Deprecated
    LPError addCloudFile(LPCloudFileModel model);

    /**
     * 【工具箱】同步文档状态
     *
     * @param resRoomDocUpdateModel
     */
    void requestDocUpdate(LPResRoomDocUpdateModel resRoomDocUpdateModel);

    /**
     * 【跟随老师】服务器向客户端发送文档状态
     */
    void requestDocAllReq();

    /**
     * 【跟随视角】同步文档状态
     *
     * @param response
     */
    void requestDocViewUpdate(LPDocViewUpdateModel response);

    /**
     * 设置老师照顾学生开关
     *
     * @param disableOverTeacherMaxPage true 禁用
     */
    void setDisableOverTeacherMaxPage(boolean disableOverTeacherMaxPage);

    /**
     * 获取老师照顾学生开关
     *
     * @return true 禁用
     */
    boolean isDisableOverTeacherMaxPage();

    /**
     * 获取初始化pageChangeModel
     *
     * @return
     */
    LPResRoomPageChangeModel getInitPageModel();

    /**
     * 更新标注信息，在pptItem在前后台切换时使用
     *
     * @param pageInfo
     */
    void setWhiteboardPageInfo(WhiteboardView.DocPageInfo pageInfo);

    /**
     * 推送过来修改H5最大页码
     *
     * @param docId
     * @param pageCount
     */
    void updateH5DocPageCount(String docId, int pageCount);

    boolean isContainH5PPTDoc();

    boolean isContainH5PPTDoc(String fileId);

    /**
     * Emits lists of LPDocListViewModel.DocModel, the same element type that getDocList returns.
     */
    Flowable<List<LPDocListViewModel.DocModel>> getObservableOfDocListChanged();

    /**
     * Carries only a Boolean, with no list attached, unlike getObservableOfDocListChanged.
     */
    Observable<Boolean> getObservableOfRefreshDocList();

    /**
     * 【工具箱】新增文档通知，appscan文档可接受到该通知
     *
     * @return
     */
    Flowable<LPDocumentModel> getObservableOfDocAdd();

    /**
     * 【工具箱】文档删除通知
     *
     * @return 被删除的文档id
     */
    Flowable<String> getObservableOfDocDelete();

    /**
     * 【工具箱】从服务器获取到所有文档
     *
     * @return
     */
    Observable<LPResRoomDocAllModel> getObservableOfDocAll();

    /**
     * 【工具箱】文档状态同步
     *
     * @return
     */
    Flowable<LPResRoomDocUpdateModel> getObservableOfDocUpdate();

    /**
     * 【跟随老师】文档状态同步
     *
     * @return
     */
    Observable<LPDocViewUpdateModel> getObservableOfDocViewUpdate();

    /**
     * 【跟随老师】PC端聊天页面文档状态同步
     *
     * @return
     */
    Flowable<LPResRoomPageChangeModel> getObservableOfPCDocPageChange();

    /**
     * PPT缩略图页面增加了一个PPT页,通知增加一个白板View
     */
    LPKVOSubject<Integer> getKVOSubjectPPTWhiteboardAdd();

    /**
     * PPT缩略图页面删除了一个PPT页,通知删除一个白板View
     */
    LPKVOSubject<Integer> getKVOSubjectPPTWhiteboardDelete();

    /**
     * 【工具箱】文档删除
     *
     * @param docUid 文档id
     * @return
     */
    LPError deleteDocument(String docUid);

    /**
     * Takes a file path and the uploading user's model; each emission is typed with ProgressModel
     * for progress and LPUploadHomeworkModel for the result.
     */
    Observable<LPResponseWithProgressMergedModel<ProgressModel, LPUploadHomeworkModel>> getObservableOfUploadHomeworkWithProgress(String filePath, LPUploadHomeworkUserModel userModel);

    /**
     * The result type is LPUploadDocModel, the same type that addDocument(LPUploadDocModel)
     * accepts; isDynamicPPT is passed alongside the path.
     */
    Observable<LPResponseWithProgressMergedModel<ProgressModel, LPUploadDocModel>> uploadPPTWithProgress(String filePath, boolean isDynamicPPT);

    /**
     * Has the same result type as uploadPPTWithProgress, but takes no dynamic flag.
     */
    Observable<LPResponseWithProgressMergedModel<ProgressModel, LPUploadDocModel>> uploadImageWithProgress(String filePath);

    /**
     * Takes a file id and emits LPDocTranslateProgressModel values.
     */
    Observable<LPDocTranslateProgressModel> requestTransferProgress(String file_id);

    /**
     * Deprecated three-argument variant that emits Boolean; the one-argument overload of the same
     * name emits LPDocumentImageModel.
     */
    @Deprecated
    Observable<Boolean> getObservableOfDocumentImages(String docId, String type, String fileId);

    /**
     * Stream of the same LPAllowUploadHomeworkModel type that getAllowUploadHomework returns and
     * requestUpdateAllowUploadHomework accepts.
     */
    Observable<LPAllowUploadHomeworkModel> getObservableOfAllowUploadHomework();

    LPAllowUploadHomeworkModel getAllowUploadHomework();

    /**
     * requestHomeworkSupport returns void; this Boolean Flowable is the homework-support member
     * that carries a value.
     */
    Flowable<Boolean> getObservableOfHomeworkSupport();

    /**
     * Deprecated; requestRemark is the other remark call and emits LPRemarkInfoModel.
     */
    @Deprecated
    Observable<LPDocumentImageModel> getObservableOfDocumentRemark(String fileId);

    Observable<LPDocumentImageModel> getObservableOfDocumentImages(String fileId);

    /**
     * operation is a plain string; this interface declares no constants for it.
     */
    Observable<LPRemarkInfoModel> requestRemark(String fileId, String operation);

    /**
     * Stream counterpart of the getMediaCoursewareList snapshot, with the same
     * LPMediaCoursewareModel list type.
     */
    Observable<List<LPMediaCoursewareModel>> getObservableOfMediaCoursewareList();

    List<LPMediaCoursewareModel> getMediaCoursewareList();

    /**
     * Reports deletion as a Boolean Observable rather than as an LPError.
     */
    Observable<Boolean> requestDeleteMediaCourseware(String file_id);

    /**
     * Returns an LPError directly and takes a student id string, unlike the void screen-share and
     * extra-camera requests, which take an IUserModel.
     */
    LPError requestStudentPPTAuthChange(boolean enable, String studentId);

    /**
     * 是否有PPT授权权限
     */
    boolean hasPPTAuth();

    /**
     * The full homework list and the search results are two parallel channels, each with a stream
     * and a snapshot of LPResHomeworkAllModel.
     */
    Flowable<LPResHomeworkAllModel> getObservableOfHomeworkListChanged();

    Flowable<LPResHomeworkAllModel> getObservableOfHomeworkSearchRstListChanged();

    LPResHomeworkAllModel getHomeworkModelList();

    LPResHomeworkAllModel getHomeworkSearchRstModelList();

    /**
     * 是否允许上传作业
     *
     * @param model
     */
    void requestUpdateAllowUploadHomework(LPAllowUploadHomeworkModel model);

    void requestHomeworkSupport();

    /**
     * Takes the same searchString parameter as requestNextPageHomework.
     */
    void requestHomeworkAllList(String searchString);

    void requestNextPageHomework(String searchString);

    /**
     * extra is typed as Object, so the interface places no constraint on it.
     */
    void deleteHomework(String id, LPUploadHomeworkUserModel userModel, Object extra);


    //download homework
    Observable<ProgressModel> downloadHomework(String url, File saveFile);

    /**
     * 当前组件的ppt显示页的绝对页
     */
    int getDocPageIndex();

    /**
     * 获取文档对应页码的绝对页码
     *
     * @param docId  文档ID
     * @param pageId 文档页码
     * @return 绝对页码
     */
    int getAbsolutePageIndex(String docId, int pageId);

    /**
     * Integer stream alongside getDocPageIndex, which the comment above it describes as the
     * absolute page index.
     */
    Observable<Integer> getObservableOfDocPageIndex();

    void requestStudentScreenShareChange(boolean isScreenShare, IUserModel userModel);

    void requestStudentExtCameraChange(boolean isExtCamera, IUserModel userModel);
    /**
     * 是否支持做题器的编辑（老师在线 IE可以PPT授权，否则不可以)
     */
    boolean isEnableChangePPTPage();
    /**
     * 是否支持辅助摄像头权限（是否有老师)
     */
    @Deprecated
    boolean isEnableChangeAssistCamera();
    /**
     * 是否支持屏幕共享权限（是否有老师)
     */
    boolean isEnableChangeScreenShare();

    //监听屏幕共享变化
    //订阅主流使用-移入学生列表
    ReplaySubject<List<String>> getPublishSubjectOfStudentScreenShare();

    //订阅辅流-移入学生列表
    ReplaySubject<List<String>> getPublishSubjectOfStudentExtCamera();

    //订阅PPT授权-移入学生列表
    ReplaySubject<List<String>> getPublishSubjectOfStudentPPTAuth();

    /**
     * Plain String list snapshots sit beside the ReplaySubjects above, which replay their buffered
     * lists to late subscribers.
     */
    List<String> getStudentExtCameraList();

    List<String> getStudentPPTAuthList();

    List<String> getStudentScreenShareList();

    /**
     * Lifecycle end of this view model; CloudFileVM and LiveShowVM declare the same method.
     */
    void destroy();
}
