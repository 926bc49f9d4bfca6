/*
 * Serves graphic-live (text and image stream) and branch-hall data from the shared SDK context.
 * Static values are read from room info or from the current value of a global stream. Live updates
 * are carved out of the single room broadcast stream by key, and each matching value is turned
 * into a JSON object and parsed by Gson into the matching model. Message history pages come from
 * the web server using the room id and token.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPBranchHallListInfo;
import com.baijiayun.livecore.models.graphiclive.LPGraphicDeleteMessageModel;
import com.baijiayun.livecore.models.graphiclive.LPGraphicLiveConfigModel;
import com.baijiayun.livecore.models.graphiclive.LPGraphicLiveContentModel;
import com.baijiayun.livecore.models.graphiclive.LPGraphicLiveDataModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.viewmodels.LiveEEVM;

import io.reactivex.Observable;

import java.util.List;

public class LPLiveEEViewModel extends LPBaseViewModel implements LiveEEVM {

    public LPLiveEEViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
    }

    @Override
    public List<LPBranchHallListInfo> getBranchHallInfoList() {
        // Reads the latest value held by the global branch-hall stream without subscribing, so the
        // result reflects only what has arrived so far.
        return getLPSDKContext().getGlobalVM().getObservableOfBranchHallInfoList().getValue();
    }

    @Override
    public LPGraphicLiveConfigModel getGraphicConfig() {
        return getLPSDKContext().getRoomInfo().graphicLiveConfig;
    }

    @Override
    public Observable<List<LPBranchHallListInfo>> getObservableOfBranchHallInfoList() {
        return getLPSDKContext().getGlobalVM().getObservableOfBranchHallInfoList();
    }

    @Override
    public Observable<LPGraphicLiveConfigModel> getObservableOfGraphicLiveConfigChange() {
        // Each call builds a new chain over the shared broadcast stream; only entries keyed
        // "new_graphic_config" pass, and their loosely typed value is re-serialized to a JSON
        // object and then parsed into the config model.
        return getLPSDKContext().getGlobalVM()
                .getPublishSubjectForBroadcastRev()
                .filter(lpKVModel -> "new_graphic_config".equals(lpKVModel.key))
                .map(lpKVModel -> LPJsonUtils.gson.fromJson(LPJsonUtils.toJsonObject(lpKVModel.value), LPGraphicLiveConfigModel.class));
    }

    @Override
    public Observable<LPGraphicDeleteMessageModel> getObservableOfGraphicLiveDeleteMessage() {
        // Same filter-and-parse pattern as the config stream, keyed on "delete_graphic_message".
        return getLPSDKContext().getGlobalVM()
                .getPublishSubjectForBroadcastRev()
                .filter(lpKVModel -> "delete_graphic_message".equals(lpKVModel.key))
                .map(lpKVModel -> LPJsonUtils.gson.fromJson(LPJsonUtils.toJsonObject(lpKVModel.value), LPGraphicDeleteMessageModel.class));
    }

    @Override
    public Observable<LPGraphicLiveContentModel> getObservableOfGraphicLiveNewMessage() {
        // Same pattern again, keyed on "new_graphic_message", giving one content model per
        // broadcast.
        return getLPSDKContext().getGlobalVM()
                .getPublishSubjectForBroadcastRev()
                .filter(lpKVModel -> "new_graphic_message".equals(lpKVModel.key))
                .map(lpKVModel -> LPJsonUtils.gson.fromJson(LPJsonUtils.toJsonObject(lpKVModel.value), LPGraphicLiveContentModel.class));
    }

    @Override
    public Observable<LPGraphicLiveDataModel> requestGraphicLiveData(int messagePageNo) {
        // The numeric room id is sent as a string together with the room token; the page number is
        // passed through unchanged.
        return getLPSDKContext().getWebServer().getGraphicLiveList(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getRoomToken(), messagePageNo);
    }
}
