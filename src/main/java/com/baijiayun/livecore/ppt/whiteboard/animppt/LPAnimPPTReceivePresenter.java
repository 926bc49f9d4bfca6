package com.baijiayun.livecore.ppt.whiteboard.animppt;

import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the room's doc and page frames to the animated PPT page. Frames that arrive while the
 * page is still loading are kept and handed over, after an "init" message, once it has loaded.
 */
public class LPAnimPPTReceivePresenter {
    private final LiveRoomImpl liveRoom;
    private LPAnimPPTView view;
    private String docId = "";
    private WhiteboardView.DocPageInfo whiteboardPageInfo;
    private Disposable disposable;
    private final List<String> pendingFrames = new ArrayList<>();

    public LPAnimPPTReceivePresenter(LiveRoomImpl liveRoom) {
        this.liveRoom = liveRoom;
    }

    public void setView(LPAnimPPTView view) {
        this.view = view;
        pendingFrames.clear();
    }

    /**
     * The one document the page shows; empty for all of the room's documents.
     */
    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setWhiteboardPageInfo(WhiteboardView.DocPageInfo whiteboardPageInfo) {
        this.whiteboardPageInfo = whiteboardPageInfo;
    }

    public void start() {
        LPRxUtils.dispose(disposable);
        disposable = liveRoom.getSubjectOfDocAllRes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::dispatch);
    }

    private void dispatch(String frame) {
        if (view == null) {
            return;
        }
        if (view.isPageLoaded()) {
            view.receiveMessage(frame);
        } else {
            pendingFrames.add(frame);
        }
    }

    /**
     * Called by the view when its page has loaded.
     */
    public void onViewReady() {
        if (view == null) {
            return;
        }
        JsonObject init = new JsonObject();
        init.addProperty("message_type", "init");
        init.addProperty("doc_id", docId);
        init.addProperty("is_preview", view.isPreviewDoc());
        init.addProperty("is_h5_ppt", view.isH5PPT());
        if (whiteboardPageInfo != null) {
            init.addProperty("whiteboard_url", whiteboardPageInfo.url);
            init.addProperty("whiteboard_url_prefix", whiteboardPageInfo.urlPrefix);
        }
        view.receiveMessage(init.toString());
        for (String frame : pendingFrames) {
            view.receiveMessage(frame);
        }
        pendingFrames.clear();
    }

    public void onDestroy() {
        LPRxUtils.dispose(disposable);
        disposable = null;
        view = null;
        pendingFrames.clear();
    }
}
