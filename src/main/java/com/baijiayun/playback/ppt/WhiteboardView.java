/*
 * Follows the replayed page and changes its background to match. attachPBRoom takes the room's
 * page list and subscribes to the page index stream on the main thread. Each page change makes the
 * view white for a whiteboard page when no animated PPT is shown, and transparent otherwise.
 * Touches go through a GestureDetector, which reports confirmed single taps to the tap listener
 * and double taps to the double-tap listener. destroy ends the subscription and drops the
 * listeners and the list.
 */
package com.baijiayun.playback.ppt;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.ppt.animppt.LPAnimChangeModel;
import com.baijiayun.playback.ppt.photoview.OnViewTapListener;
import com.baijiayun.videoplayer.DocListViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * The layer over a playback's document: it follows the replayed page and takes the taps on it.
 * A whiteboard page (doc "0") is white unless the animated PPT shows it; a document page lets the
 * document below show through.
 */
public class WhiteboardView extends View {
    private final GestureDetector gestureDetector;
    private OnViewTapListener tapListener;
    private GestureDetector.OnDoubleTapListener doubleTapListener;
    private List<DocListViewModel.DocPage> docList;
    private Disposable pageDisposable;
    private boolean animPPT;

    public WhiteboardView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event lets onTouchEvent claim the gesture, so the
                // view gets the rest of it; without this no tap or double tap would be detected.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap fires only after the double-tap timeout has passed, so
                // the first tap of a double tap is not also reported here.
                if (tapListener != null) {
                    tapListener.onViewTap(WhiteboardView.this, e.getX(), e.getY());
                }
                return tapListener != null;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The double tap counts as handled only when a listener is set and it returns
                // true.
                return doubleTapListener != null && doubleTapListener.onDoubleTap(e);
            }
        });
    }

    public void attachPBRoom(PBRoom room) {
        docList = room.getDocListVM().getDocList();
        // Delivered on the main thread because the handler changes the view's background.
        pageDisposable = room.getDocListVM().getObservableOfDocPageIndex()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPageChanged);
    }

    /**
     * Takes effect at the next page change; the current background is not repainted.
     */
    public void setAnimPPT(boolean animPPT) {
        this.animPPT = animPPT;
    }

    public void setDocList(List<DocListViewModel.DocPage> docList) {
        this.docList = docList;
    }

    private void onPageChanged(LPAnimChangeModel page) {
        // The page's own docId is the fallback. If the index falls in the list, the list entry
        // decides. For example, index 3 with a 2-entry list uses page.docId, while index 1 uses
        // docList.get(1).docId.
        boolean whiteboardPage = "0".equals(page.docId);
        if (docList != null && page.index >= 0 && page.index < docList.size()) {
            whiteboardPage = "0".equals(docList.get(page.index).docId);
        }
        setBackgroundColor(whiteboardPage && !animPPT ? Color.WHITE : Color.TRANSPARENT);
    }

    public void setOnViewTapListener(OnViewTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If the detector does not consume the event, the default View handling gets it.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void destroy() {
        if (pageDisposable != null) {
            pageDisposable.dispose();
        }
        tapListener = null;
        doubleTapListener = null;
        docList = null;
    }
}
