package com.baijiayun.playback.mockserver;

import com.baijiayun.playback.bean.models.LPMediaModel;
import com.baijiayun.playback.bean.models.LPMessageModel;
import com.baijiayun.playback.bean.models.LPPresenterChangeModel;
import com.baijiayun.playback.bean.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomNoticeModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

/**
 * The room server of a playback room: it emits the recorded room signals as playback time passes.
 */
public interface RoomServer {

    Observable<LPMediaModel> getObservableOfMedia();

    Observable<LPMediaModel> getObservableOfMediaRepublish();

    Observable<LPMediaModel> getObservableOfMediaExt();

    Observable<LPPresenterChangeModel> getObservableOfPresenterChange();

    /**
     * Chat messages in batches, in time order.
     */
    Observable<List<LPMessageModel>> getObservableOfMessageList();

    /**
     * Emits when only the chat messages are to be cleared.
     */
    Flowable<LPMockClearCacheModel> getObservableOfMockClearMessageOnly();

    /**
     * Document signals (doc_all_res, doc_add, page_add, page_change, doc_del) in batches.
     */
    Observable<List<LPResRoomDocListModel>> getObservableOfDocList();

    Observable<LPResRoomNoticeModel> getObservableOfNoticeChange();

    /**
     * Makes getObservableOfNoticeChange emit the notice in effect at the current playing time.
     */
    void requestNotice();
}
