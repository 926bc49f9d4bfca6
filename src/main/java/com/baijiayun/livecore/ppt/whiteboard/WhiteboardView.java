package com.baijiayun.livecore.ppt.whiteboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPMotionEvent;
import com.baijiayun.livecore.models.LPWhiteboardViewInfo;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTRequestListener;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimRouterListener;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.viewmodels.DocListVM;

import java.util.List;

/**
 * The drawing view of one document page. Over an animated PPT it is a transparent layer above
 * the web view: it passes page commands down to the web view and the web view's reports up to
 * the PPT view.
 */
public class WhiteboardView extends Whiteboard implements LPAnimPPTRequestListener {

    // alpha of a navigation button while the user touches its side of the board
    private static final int NAV_BUTTON_ALPHA = 255;

    private boolean h5WebViewConsumeEvent;
    private LPAnimRouterListener lpAnimRouterListener;
    private LPAnimPPTRequestListener lpAnimPPTRequestListener;
    private OnBoardTouchListener onBoardTouchListener;

    public WhiteboardView(Context context) {
        super(context);
    }

    public WhiteboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sends the shapes drawn on a page to the room.
     */
    public interface LPShapeSendListener {
        void sendShape(Shape shape, LPWhiteboardViewInfo whiteboardViewInfo);

        void sendShapeAppend(Shape shape, LPWhiteboardViewInfo whiteboardViewInfo, int appendIndex);

        void shapeUpdate(List<Shape> shapeList, LPWhiteboardViewInfo info);

        boolean eraseShape(Shape shape, String docId, int index);

        void laserShapeUpdate(Shape shape, LPWhiteboardViewInfo info);
    }

    public interface OnWindowSizeListener {
        void onSizeChange();
    }

    /**
     * Touches on the left or right third of the board, for the page buttons on that side.
     */
    public interface OnBoardTouchListener {
        void onBoardTouch(boolean isLeft, int alpha);

        void onTouchEnd();
    }

    /**
     * Where the whiteboard pages' background images are: url for the first page, urlPrefix for
     * the pages added later.
     */
    public static class DocPageInfo {
        public String url;
        public String urlPrefix;
    }

    public void setH5WebViewConsumeEvent(boolean h5WebViewConsumeEvent) {
        this.h5WebViewConsumeEvent = h5WebViewConsumeEvent;
    }

    public void setLPAnimRouterListener(LPAnimRouterListener lpAnimRouterListener) {
        this.lpAnimRouterListener = lpAnimRouterListener;
    }

    public void setLpAnimPPTRequestListener(LPAnimPPTRequestListener lpAnimPPTRequestListener) {
        this.lpAnimPPTRequestListener = lpAnimPPTRequestListener;
    }

    public void setOnBoardTouchListener(OnBoardTouchListener onBoardTouchListener) {
        this.onBoardTouchListener = onBoardTouchListener;
    }

    public void gotoNextPage() {
        if (lpAnimRouterListener != null) {
            lpAnimRouterListener.gotoNextPage();
        }
    }

    public void gotoPrevPage() {
        if (lpAnimRouterListener != null) {
            lpAnimRouterListener.gotoPrevPage();
        }
    }

    public void onH5RecordChange(LPJsonModel jsonModel) {
        if (lpAnimRouterListener != null) {
            lpAnimRouterListener.onRecordChange(jsonModel);
        }
    }

    public void setH5PlayMode(LPConstants.H5PlayMode h5PlayMode) {
        if (lpAnimRouterListener != null) {
            lpAnimRouterListener.setH5PlayMode(h5PlayMode);
        }
    }

    public void setMaxPage(int maxPage) {
        if (lpAnimRouterListener != null) {
            lpAnimRouterListener.setMaxPage(maxPage);
        }
    }

    /**
     * Over an animated PPT, touches that do not draw go to the web view below when it takes them
     * (h5WebViewConsumeEvent) or in PPTTouchMode.
     */
    @Override
    public boolean onTouchEvent(LPMotionEvent event) {
        MotionEvent motionEvent = event.getMotionEvent();
        if (isAnimPPT && motionEvent != null && !isDrawingEnabled()
                && (h5WebViewConsumeEvent || editMode == LPConstants.PPTEditMode.PPTTouchMode)) {
            return false;
        }
        if (onBoardTouchListener != null && motionEvent != null) {
            int action = motionEvent.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                onBoardTouchListener.onTouchEnd();
            } else if (motionEvent.getX() < getWidth() / 3f) {
                onBoardTouchListener.onBoardTouch(true, NAV_BUTTON_ALPHA);
            } else if (motionEvent.getX() > getWidth() * 2 / 3f) {
                onBoardTouchListener.onBoardTouch(false, NAV_BUTTON_ALPHA);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Over an animated PPT, a mainly horizontal fling turns the page when flipping is enabled and
     * allowed; the velocities point against the finger, so a positive velocityX is a swipe to
     * the left, to the next page.
     */
    @Override
    public void onRotate(float x, float y, float velocityX, float velocityY) {
        if (!isAnimPPT || !flipEnable || !pptAuth || isDrawingEnabled()
                || Math.abs(velocityX) <= Math.abs(velocityY)) {
            return;
        }
        if (velocityX > 0) {
            gotoNextPage();
        } else {
            gotoPrevPage();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        lpAnimRouterListener = null;
        lpAnimPPTRequestListener = null;
        onBoardTouchListener = null;
    }

    // ---- reports of the web view, passed on to the PPT view ----

    @Override
    public DocListVM getDocListVM() {
        return lpAnimPPTRequestListener == null ? null : lpAnimPPTRequestListener.getDocListVM();
    }

    @Override
    public void onRecordsAllReq(String docId) {
        if (lpAnimPPTRequestListener != null) {
            lpAnimPPTRequestListener.onRecordsAllReq(docId);
        }
    }

    @Override
    public void onAnimPPTLoadStart() {
        if (lpAnimPPTRequestListener != null) {
            lpAnimPPTRequestListener.onAnimPPTLoadStart();
        }
    }

    @Override
    public void animPPTErrorFeedBack(int code, String message) {
        if (lpAnimPPTRequestListener != null) {
            lpAnimPPTRequestListener.animPPTErrorFeedBack(code, message);
        }
    }

    @Override
    public void animPPTFinishFeedBack() {
        if (lpAnimPPTRequestListener != null) {
            lpAnimPPTRequestListener.animPPTFinishFeedBack();
        }
    }

    @Override
    public void onH5PageChangeFinish(LPAnimPPTPageChangeEndModel model) {
        if (lpAnimPPTRequestListener != null) {
            lpAnimPPTRequestListener.onH5PageChangeFinish(model);
        }
    }

    @Override
    public void onH5PageCountChange(String docId, int count) {
        if (lpAnimPPTRequestListener != null) {
            lpAnimPPTRequestListener.onH5PageCountChange(docId, count);
        }
    }

    /**
     * The shapes of the page shown before are dropped first.
     */
    @Override
    public void requestPageAllShapes(LPAnimPPTPageChangeEndModel pageChangeEndModel) {
        onShapeClear();
        if (lpAnimPPTRequestListener != null) {
            lpAnimPPTRequestListener.requestPageAllShapes(pageChangeEndModel);
        }
    }

    @Override
    public void setCurrentWhiteboard(LPAnimPPTPageChangeEndModel pageChangeEndModel) {
        if (lpAnimPPTRequestListener != null) {
            lpAnimPPTRequestListener.setCurrentWhiteboard(pageChangeEndModel);
        }
    }

    @Override
    public void onDoubleTapEnableChange(boolean doubleTapEnable) {
        if (lpAnimPPTRequestListener != null) {
            lpAnimPPTRequestListener.onDoubleTapEnableChange(doubleTapEnable);
        }
    }

    @Override
    public boolean isH5PPT(String docId) {
        return lpAnimPPTRequestListener != null && lpAnimPPTRequestListener.isH5PPT(docId);
    }
}
