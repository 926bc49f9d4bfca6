/*
 * Declares the cloud-drive file operations of a room: paged listing, search, folder navigation,
 * adding files to the room, deletion, and upload with progress. Results are pushed through the
 * list and directory-record Flowables, while getCloudFileList returns the current list.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPResponseWithProgressMergedModel;
import com.baijiayun.livecore.models.LPUploadingDocumentModel;
import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;
import com.baijiayun.network.model.ProgressModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

public interface CloudFileVM {

    /**
     * 重置文件列表/最近列表/搜索列表
     *
     * @param newPageSize
     */
    void initPageSize(int newPageSize);

    Flowable<List<LPCloudFileModel>> getObservableOfCloudListChanged();

    Flowable<List<LPCloudFileModel>> getObservableOfDirRecordChanged();

    /**
     * 获取云盘文件列表
     */
    List<LPCloudFileModel> getCloudFileList();

    /**
     * 请求最近文件列表
     */
    void requestCloudFileAll();

    /**
     * 请求添加文件到文件列表
     *
     * @param model
     */
    void addCloudFile(LPCloudFileModel model);

    /**
     * 请求添加文件到房间
     *
     * @param model  文件model
     */
    LPError requestAddCloudFile(LPCloudFileModel model);

    /**
     * 请求搜索云盘文件
     *
     * @param keyword 关键词
     * @param isInit       是否是首次请求
     */
    void requestSearchFile(String keyword, boolean isInit);

    void requestCloudFileInDir(LPCloudFileModel model);

    void requestBackDirRecord(int dirIndex);

    /**
     * Takes a path string rather than a file model, unlike the other file requests here.
     */
    void deleteCloudFile(String path);

    void onRefresh();

    /**
     * 请求加载下一页数据
     *
     * @param keyword 关键词
     */
    LPError loadNextPage(String keyword);

    /**
     * Each emission is an LPResponseWithProgressMergedModel typed with the upload ProgressModel
     * and the resulting LPCloudFileModel, so one stream carries both progress and the finished
     * file.
     */
    Observable<LPResponseWithProgressMergedModel<ProgressModel,LPCloudFileModel>> getObservableOfUploadCloudFileWithProgress(LPUploadingDocumentModel uploadDoc);

    void destroy();
}
