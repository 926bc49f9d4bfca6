/*
 * Declares branch-hall and graphic-live access: a snapshot and a stream of branch-hall info,
 * streams of new and deleted graphic-live messages and config changes, the current config, and a
 * request for graphic-live data.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.LPBranchHallListInfo;
import com.baijiayun.livecore.models.graphiclive.LPGraphicDeleteMessageModel;
import com.baijiayun.livecore.models.graphiclive.LPGraphicLiveConfigModel;
import com.baijiayun.livecore.models.graphiclive.LPGraphicLiveContentModel;
import com.baijiayun.livecore.models.graphiclive.LPGraphicLiveDataModel;

import io.reactivex.Observable;

import java.util.List;

public interface LiveEEVM {
    List<LPBranchHallListInfo> getBranchHallInfoList();

    Observable<List<LPBranchHallListInfo>> getObservableOfBranchHallInfoList();

    Observable<LPGraphicDeleteMessageModel> getObservableOfGraphicLiveDeleteMessage();

    Observable<LPGraphicLiveContentModel> getObservableOfGraphicLiveNewMessage();

    /**
     * Snapshot of the same model type that getObservableOfGraphicLiveConfigChange emits.
     */
    LPGraphicLiveConfigModel getGraphicConfig();

    Observable<LPGraphicLiveDataModel> requestGraphicLiveData(int lastMsgId);

    Observable<LPGraphicLiveConfigModel> getObservableOfGraphicLiveConfigChange();
}
