/*
 * Receives the engine's signal batches and its full clears on the main thread, and passes each
 * shape_ signal, parsed into a shape list model, to the matching receiver call. Each page that
 * gets a draw, add, append or update is recorded in drawnPages. A full clear asks the receiver to
 * delete all shapes on each recorded page and then empties the record. destroy disposes both
 * subscriptions and drops the receiver, so no later call reaches it.
 */
package com.baijiayun.videoplayer;

import android.text.TextUtils;

import com.baijiayun.playback.bean.models.roomresponse.LPResRoomShapeListModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.util.PBJsonUtils;
import com.baijiayun.playback.viewmodel.ShapeVM;
import com.baijiayun.videoplayer.log.BJLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Passes the recorded shape signals to the receiver on the main thread. Before a seek replays the
 * shapes up to the new time, every page that has shapes is cleared.
 */
public class ShapeViewModel extends BaseVM implements ShapeVM {
    public ShapeVM.LPShapeReceiverListener receiver;
    /**
     * The pages that got shapes since the last clear, keyed by doc id and page.
     */
    public final Map<String, LPResRoomShapeListModel> drawnPages = new LinkedHashMap<>();

    public ShapeViewModel(LPSDKContext sdkContext, ShapeVM.LPShapeReceiverListener receiver) {
        super(sdkContext);
        this.receiver = receiver;
        // Messages-only clears are filtered out, so they leave the drawn shapes alone.
        disposables.add(sdkContext.getSAEngine().getObservableOfClear()
                .filter(messagesOnly -> !messagesOnly)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messagesOnly -> clearPages()));
        disposables.add(sdkContext.getSAEngine().getObservableOfSignals()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSignals));
    }

    private void clearPages() {
        if (receiver != null) {
            for (LPResRoomShapeListModel page : drawnPages.values()) {
                receiver.deleteAllShape(page);
            }
        }
        drawnPages.clear();
    }

    private void onSignals(List<JsonItem> signals) {
        for (JsonItem signal : signals) {
            // Non-shape signals are skipped, and so is every signal once destroy has nulled the
            // receiver.
            if (receiver == null || !signal.getMessageType().startsWith("shape_")) {
                continue;
            }
            try {
                dispatch(signal.getMessageType(), PBJsonUtils.parseJsonObject(signal.getData(), LPResRoomShapeListModel.class));
            } catch (RuntimeException e) {
                BJLog.e("ShapeViewModel", "bad " + signal.getMessageType() + " signal: " + e);
            }
        }
    }

    private void dispatch(String messageType, LPResRoomShapeListModel model) {
        switch (messageType) {
            case "shape_all_res":
                receiver.drawAllShape(model);
                break;
            case "shape_add":
                receiver.updateShapeInfo(model);
                break;
            case "shape_append":
                receiver.appendShape(model);
                break;
            case "shape_update":
                receiver.updateShape(model);
                break;
            case "shape_del":
                // No shape id clears the whole page.
                if (TextUtils.isEmpty(model.shapeId)) {
                    receiver.deleteAllShape(model);
                } else {
                    receiver.deleteShape(model);
                }
                // Returning here keeps deletions out of drawnPages.
                return;
            default:
                return;
        }
        // A later signal for the same page replaces the stored model, so a clear deletes each page
        // once. Doc "d1", page 3 gives the key "d1_3".
        drawnPages.put(model.docId + "_" + model.page, model);
    }

    @Override
    public void destroy() {
        dispose();
        drawnPages.clear();
        receiver = null;
    }
}
