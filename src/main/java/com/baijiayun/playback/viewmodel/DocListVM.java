package com.baijiayun.playback.viewmodel;

import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineBean;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineListBean;
import com.baijiayun.playback.ppt.animppt.LPAnimChangeModel;
import com.baijiayun.videoplayer.DocListViewModel;

import i.a.f_2;
import i.a.q;

import java.util.List;

/**
 * Document list state for playback: the current pages, streams of list, page and update changes,
 * and the room outline.
 */
public interface DocListVM {
    List<DocListViewModel.DocPage> getDocList();

    f_2<List<DocListViewModel.DocPage>> getObservableOfDocListChanged();

    f_2<LPAnimChangeModel> getObservableOfDocPageIndex();

    f_2<LPResRoomDocListModel> getObservableOfPageChangeWithEvent();

    q<Float> getObservableOfDocUpdate();

    q<List<RoomOutlineBean>> getObservableOfRoomOutline();

    boolean isContainH5PPTDoc();

    List<LPResRoomDocListModel> getListModels();

    /**
     * Takes the raw outline entries for the room.
     */
    void handleRoomOutlineList(List<RoomOutlineListBean.RoomOutlineData> roomOutlineArrayList);

    void release();

    void destroy();
}
