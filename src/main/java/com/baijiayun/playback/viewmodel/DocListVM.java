/*
 * Declares the document-list contract: a snapshot list of DocListViewModel.DocPage entries plus
 * Flowable and Observable streams for list changes, page index changes, page changes with events,
 * document updates and room outlines. It also has an H5 PPT check and a method that takes raw
 * outline data.
 */
package com.baijiayun.playback.viewmodel;

import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineBean;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineListBean;
import com.baijiayun.playback.ppt.animppt.LPAnimChangeModel;
import com.baijiayun.videoplayer.DocListViewModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

public interface DocListVM {
    List<DocListViewModel.DocPage> getDocList();

    Flowable<List<DocListViewModel.DocPage>> getObservableOfDocListChanged();

    Flowable<LPAnimChangeModel> getObservableOfDocPageIndex();

    Flowable<LPResRoomDocListModel> getObservableOfPageChangeWithEvent();

    Observable<Float> getObservableOfDocUpdate();

    Observable<List<RoomOutlineBean>> getObservableOfRoomOutline();

    boolean isContainH5PPTDoc();

    /**
     * Returns the LPResRoomDocListModel entries, the same model type emitted by
     * getObservableOfPageChangeWithEvent, rather than the DocPage entries from getDocList.
     */
    List<LPResRoomDocListModel> getListModels();

    void handleRoomOutlineList(List<RoomOutlineListBean.RoomOutlineData> roomOutlineArrayList);

    void release();

    void destroy();
}
