/*
 * Builds and drives a two-layer document surface inside a PPTView: a web-based animated slide view
 * at the bottom, a drawing whiteboard stacked above it, and two invisible previous/next arrows.
 * attachRoom must run first. It creates both views once, loads the slide page URL, stacks the
 * views in the container, registers the whiteboard with the shape dispatcher and adds the arrows.
 * Page state then arrives through onPageChangeEnd, setDocList and switchPage, which keep idx and
 * pageChangeModel current. The erase and shape-request calls read that state to address the right
 * document page, and release tears the views down.
 */
package com.baijiayun.livecore.ppt;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.baijiayun.livecore.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPMotionEvent;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.whiteboard.LaserShapeLayer;
import com.baijiayun.livecore.ppt.whiteboard.ShapeDispatcher;
import com.baijiayun.livecore.ppt.whiteboard.Whiteboard;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTReceivePresenter;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTView;
import com.baijiayun.livecore.utils.DisplayUtils;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PPTWhiteboardController implements WhiteboardView.OnBoardTouchListener {

    /**
     * Flat list of pages across documents, indexed by idx. setDocList replaces it with a copy, so
     * later changes to the caller's list are not seen here.
     */
    public List<LPDocListViewModel.DocModel> docList = new ArrayList<>();
    public PPTView pptView;
    public ShapeDispatcher shapeDispatcher;
    public ShapeVM shapeVM;
    /**
     * These flags are stored so that values set before attachRoom reach the views created in
     * initWhiteboard. isPreviewDoc is read only during view creation and URL building.
     */
    public boolean flipEnable = true;
    public boolean touchAble = true;
    public boolean isPreviewDoc = false;
    public LiveRoom liveRoom;
    public WhiteboardView whiteboardView;
    /**
     * Absolute page index into docList. switchPage, setPageIndex and onPageChangeEnd update it.
     */
    public int idx = 0;
    public LPAnimPPTView animPPTView;
    public ImageView prevBut;
    public ImageView nextBut;
    public LPAnimPPTReceivePresenter receivePresenter;
    public OnViewTapListener viewTapListener;
    public OnDoubleTapListener doubleTapListener;
    /**
     * The last page-change event. It stays null until onPageChangeEnd runs, and both erase methods
     * return early while it is null.
     */
    public LPAnimPPTPageChangeEndModel pageChangeModel;

    public PPTWhiteboardController(PPTView pptView) {
        this.pptView = pptView;
    }

    /**
     * Order matters here. The views must exist before attachViews and addWhiteboard use them, and
     * the dispatcher's list is cleared first so this whiteboard is the only one registered. Each
     * call also adds a fresh pair of arrow buttons.
     */
    public void attachRoom(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
        initWhiteboard(liveRoom);
        shapeDispatcher = pptView.getShapeDispatcher();
        attachViews();
        shapeDispatcher.clearWhiteboardList();
        shapeDispatcher.setAnimPPTEnabled(true);
        shapeDispatcher.addWhiteboard(whiteboardView);
        shapeVM = pptView.getShapeVM();
        initNavButtons();
    }

    public final void initWhiteboard(LiveRoom liveRoom) {
        // Views are created only once per controller. After release both fields are null again, so
        // a later call rebuilds them.
        if (animPPTView != null || whiteboardView != null) {
            return;
        }
        animPPTView = new LPAnimPPTView(pptView.getContext(), liveRoom);
        animPPTView.setPreviewDoc(isPreviewDoc);

        whiteboardView = new WhiteboardView(pptView.getContext());
        whiteboardView.setPreviewDoc(isPreviewDoc);
        whiteboardView.setH5WebViewConsumeEvent(false);
        // Each view is given the other as its router listener.
        animPPTView.setRouterListener(whiteboardView);
        whiteboardView.setAnimPPT(true);
        whiteboardView.setLPAnimRouterListener(animPPTView);
        // The URL is built from isPreviewDoc as it stands at this moment.
        loadAnimPPTUrl(liveRoom);
        // The presenter comes from setReceivePresenter. If that has not been called yet, the view
        // receives a null presenter.
        if (receivePresenter != null) {
            receivePresenter.setView(animPPTView);
        }
        animPPTView.setPPTPresenter(receivePresenter);
        whiteboardView.setTouchAble(touchAble);
        // pptView is the listener for anim requests, shape sends, page selection and window size.
        whiteboardView.setLpAnimPPTRequestListener(pptView);
        whiteboardView.setOnBoardTouchListener(this);
        whiteboardView.setShapeSendListener(pptView);
        whiteboardView.setOnPageSelectedListener(pptView);
        whiteboardView.setFlipEnable(flipEnable);
        whiteboardView.setOnWindowSizeListener(pptView);
        whiteboardView.setEnableStudentOperatePaint(liveRoom.getPartnerConfig().enableStudentOperatePaint);
        whiteboardView.setEnableEraseTeacherPaint(liveRoom.getPartnerConfig().enableEraseTeacherPaint);
        whiteboardView.setUserRole(liveRoom.getCurrentUser().getType());
        whiteboardView.setBackgroundColor(ContextCompat.getColor(pptView.getContext(), R.color.lp_ppt_transparent));
    }

    public OnViewTapListener getViewTapListener() {
        return viewTapListener;
    }

    public OnDoubleTapListener getDoubleTapListener() {
        return doubleTapListener;
    }

    /**
     * Builds a query string from the room and current user, then loads it into the web view. Any
     * exception raised while building the URL is printed, and nothing is loaded.
     */
    public void loadAnimPPTUrl(LiveRoom liveRoom) {
        try {
            String avatar = liveRoom.getCurrentUser().getAvatar();
            // A null or empty avatar is replaced so that URLEncoder.encode gets a non-null
            // argument.
            if (TextUtils.isEmpty(avatar)) {
                avatar = "";
            }
            boolean canPage = false;

            // students and visitors in one-on-one and multi rooms may not turn pages
            if ((liveRoom.getRoomInfo().roomType == LPConstants.LPRoomType.OneOnOne || liveRoom.getRoomInfo().roomType == LPConstants.LPRoomType.Multi) && (liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Student || liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Visitor)) {
                canPage = false;
            } else {
                canPage = true;
            }
            LPConstants.LPUserType role = liveRoom.getCurrentUser().getType();
            // The name and avatar are URL-encoded as UTF-8, while the room id, token, number and
            // group are appended as they are. The flags become 1 or 0; for example, a teacher who
            // is not previewing gets can_page=1&is_preview=0.
            String url = LPConstants.BASE_ANIM_PPT_URL.concat("?class_id=")
                    .concat(String.valueOf(liveRoom.getRoomInfo().roomId))
                    .concat("&token=").concat(((LiveRoomImpl) liveRoom).getRoomToken())
                    .concat("&user_avatar=").concat(URLEncoder.encode(avatar, "UTF-8"))
                    .concat("&user_name=").concat(URLEncoder.encode(liveRoom.getCurrentUser().getName(), "UTF-8"))
                    .concat("&user_number=").concat(liveRoom.getCurrentUser().getNumber())
                    .concat("&user_type=").concat(String.valueOf(role.getType()))
                    .concat("&user_group=").concat(String.valueOf(liveRoom.getCurrentUser().getGroup()))
                    .concat("&can_page=").concat(String.valueOf(canPage ? 1 : 0))
                    .concat("&is_preview=").concat(String.valueOf(isPreviewDoc ? 1 : 0));
            // The colour parameter is added only when the room has a custom colour set.
            if (liveRoom.getCustomColor() != null) {
                url = url.concat("&whiteboard_color=").concat(URLEncoder.encode(liveRoom.getCustomColor().blackboardColor, "UTF-8"));
            }
            // has_whiteboard=0 is appended whenever pptView reports a non-empty PC doc id.
            if (!TextUtils.isEmpty(pptView.getPCDocId())) {
                url = url.concat("&has_whiteboard=0");
            }
            animPPTView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Erases the selected shapes on the whiteboard, then sends one delete for the returned shape
     * id, addressed to the current page. Teachers and assistants erase every selection. Other
     * roles do the same when the partner config allows erasing teacher paint; otherwise the
     * teacher and assistant types are passed to eraseFilterShapes.
     */
    public void eraseSelectedShapes() {

        if (whiteboardView == null || pageChangeModel == null) {
            return;
        }

        String shapeId;

        if (liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher
                || liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
            shapeId = whiteboardView.eraseShapes();
        } else {
            if (liveRoom.getPartnerConfig().enableEraseTeacherPaint) {
                shapeId = whiteboardView.eraseShapes();
            } else {
                shapeId = whiteboardView.eraseFilterShapes(LPConstants.LPUserType.Teacher, LPConstants.LPUserType.Assistant);
            }
        }

        // Nothing was erased, so no request is sent.
        if (TextUtils.isEmpty(shapeId)) {
            return;
        }
        LPResRoomShapeDelModel shapeDelModel = new LPResRoomShapeDelModel();
        shapeDelModel.docId = pageChangeModel.docId;
        shapeDelModel.shapeId = shapeId;
        // For relative pages, the page comes straight from the event. Otherwise the docList entry
        // at idx supplies both docId and page: docId "0" with pageId 7 gives page 7, and docId
        // "12" with index 3 gives page 3.
        if (pageChangeModel.useRelativePage) {
            shapeDelModel.page = pageChangeModel.page;
        } else {
            // Returns without sending a request when idx has no entry in docList.
            if (idx >= docList.size() || docList.get(idx) == null) {
                return;
            }
            shapeDelModel.docId = docList.get(idx).docId;
            shapeDelModel.page = "0".equals(docList.get(idx).docId) ? docList.get(idx).pageId : docList.get(idx).index;
        }
        shapeVM.eraseShape(shapeDelModel);
    }

    public void setPPTAuth(boolean canOperate) {
        if (whiteboardView != null) {
            whiteboardView.setPPTAuth(canOperate);
        }
    }

    public int getPageIndex() {
        return idx;
    }

    public void setNavButtonsVisible(boolean canVisible) {
        if (canVisible) {
            // Nothing changes until initNavButtons has created both buttons.
            if (prevBut != null && nextBut != null) {
                prevBut.setVisibility(View.VISIBLE);
                nextBut.setVisibility(View.VISIBLE);
            }
        } else {
            if (prevBut != null && nextBut != null) {
                prevBut.setVisibility(View.GONE);
                nextBut.setVisibility(View.GONE);
            }
        }
    }

    public void nextPage() {
        // The whiteboard is used without a null check, so attachRoom must have run.
        whiteboardView.gotoNextPage();
    }

    public void prevPage() {
        whiteboardView.gotoPrevPage();
    }

    /**
     * Both arrows start at alpha 0, are inset 10 dp from their side, and are added above the views
     * already in pptView. onBoardTouch reveals them, and onTouchEnd hides them again.
     */
    public final void initNavButtons() {
        prevBut = new ImageView(pptView.getContext());
        prevBut.setImageResource(R.drawable.lp_ic_previous_action);
        RelativeLayout.LayoutParams prevParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        prevParams.addRule(RelativeLayout.CENTER_VERTICAL);
        prevParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        prevParams.leftMargin = DisplayUtils.dip2px(pptView.getContext(), 10);
        prevBut.setAlpha(0);
        prevBut.setLayoutParams(prevParams);

        nextBut = new ImageView(pptView.getContext());
        nextBut.setImageResource(R.drawable.lp_ic_next_action);
        RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        nextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextParams.rightMargin = DisplayUtils.dip2px(pptView.getContext(), 10);
        nextBut.setAlpha(0);
        nextBut.setLayoutParams(nextParams);
        pptView.addView(prevBut);
        pptView.addView(nextBut);
    }

    public void invalidateBoundary() {
        if (whiteboardView != null) {
            whiteboardView.invalidateTextBoundary();
        }
    }

    public void notifySizeChanged() {
        if (animPPTView != null) {
            animPPTView.sizeChange();
        }
    }

    public void syncEditState() {
        if (whiteboardView != null) {
            whiteboardView.setPPTEditMode(pptView.getPPTEditMode());
            whiteboardView.setCustomShapeType(pptView.getPptShapeType());
        }
    }

    /**
     * Shows the arrow for the touched side only when a page exists in that direction: left when
     * idx > 0, right when idx < pptView.getMaxPage(). For example, at idx 0 a left touch changes
     * nothing.
     */
    @Override
    public void onBoardTouch(boolean isLeft, int alpha) {
        if (isLeft) {
            if (idx > 0) {
                prevBut.setAlpha(alpha);
            }
        } else {
            if (idx < pptView.getMaxPage()) {
                nextBut.setAlpha(alpha);
            }
        }
    }

    @Override
    public void onTouchEnd() {
        prevBut.setAlpha(0);
        nextBut.setAlpha(0);
    }

    public void setCanState(boolean canState) {
        if (animPPTView != null) {
            animPPTView.setPPTCanState(canState);
        }
    }

    public void setPageChangeSync(boolean canSync) {
        // Only assistants reach the web view here. For other roles, or before attachRoom, the call
        // is ignored.
        if (liveRoom != null && liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Assistant && animPPTView != null) {
            animPPTView.setPageChangeSync(canSync);
        }
    }

    public void setPreviewDoc2(boolean previewModel) {
        // Takes effect only if set before initWhiteboard, because the value is read when the views
        // are created and the URL is built.
        this.isPreviewDoc = previewModel;
    }

    public void endTouch() {
        if (whiteboardView != null) {
            whiteboardView.touchEnd();
        }
    }

    public int getDocCount() {
        return docList == null ? 0 : docList.size();
    }

    public void setReceivePresenter(LPAnimPPTReceivePresenter receivePresenter) {
        this.receivePresenter = receivePresenter;
    }

    public void setShapeSelectedListener(Whiteboard.OnShapeSelectedListener listener) {
        if (whiteboardView != null) {
            whiteboardView.setOnShapeSelectedListener(listener);
        }
    }

    public void setWebViewFileChooseListener(PPTView.WebViewOpenFileChooseListener webViewFileChooseListener) {
        if (animPPTView != null)
            animPPTView.setWebViewOpenFileChooseListener(webViewFileChooseListener);
    }

    /**
     * Removes each view that has a parent, then adds them again in order so the web view lies
     * below and the whiteboard draws on top at full size. Returns early if either view is missing.
     */
    public final void attachViews() {
        if (this.pptView == null || whiteboardView == null || animPPTView == null) {
            return;
        }
        if (whiteboardView.getParent() != null) {
            this.pptView.removeView(whiteboardView);
        }
        if (animPPTView.getParent() != null) {
            this.pptView.removeView(animPPTView);
        }
        //先添加webview
        this.pptView.setBackgroundColor(pptView.getPPTBgColor());
        this.pptView.addView(animPPTView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.pptView.addView(whiteboardView, mainParams);
    }


    public void setPaintTextSize(int size) {
        if (whiteboardView != null) {
            whiteboardView.setPaintTextSize(size);
        }
    }

    public void setH5Mode(boolean isH5PPT) {
        if (animPPTView != null) {
            animPPTView.setIsH5PPT(isH5PPT);
        }
    }

    public void setEditMode(LPConstants.PPTEditMode editMode) {
        if (whiteboardView != null) {
            whiteboardView.setPPTEditMode(editMode);
        }
    }

    public void setFlipEnable(boolean flipEnable) {
        // Stored as well as applied, so a value set before attachRoom reaches the whiteboard when
        // it is created.
        this.flipEnable = flipEnable;
        if (whiteboardView != null) {
            whiteboardView.setFlipEnable(flipEnable);
        }
    }

    /**
     * Destroys and nulls the views, buttons, dispatcher and shape view model. The presenter is
     * detached from its view but kept, and docList, idx and pageChangeModel keep their values.
     */
    public void release() {
        if (animPPTView != null) {
            animPPTView.destroy();
        }
        animPPTView = null;
        if (whiteboardView != null) {
            whiteboardView.destroy();
        }
        whiteboardView = null;

        nextBut = null;
        prevBut = null;

        if (shapeDispatcher != null) {
            shapeDispatcher.onDestroy();
        }
        shapeDispatcher = null;
        shapeVM = null;

        if (receivePresenter != null) {
            receivePresenter.setView(null);
        }
    }

    public void sendTextConfirmed(String text, String shapeId) {
        if (whiteboardView != null) {
            whiteboardView.sendDrawTextConfirmed(text, shapeId);
        }
    }

    public void setShapeColor(int color) {
        if (whiteboardView != null) {
            whiteboardView.setShapeColor(color);
        }
    }

    public void setDocList(List<LPDocListViewModel.DocModel> docList) {
        // Copies the list, so a null argument throws a NullPointerException.
        this.docList = new ArrayList<>(docList);
    }

    public void setPageIndex(int idx) {
        this.idx = idx;
    }

    /**
     * For docId "0", the pageId comes from the matching docList entry, and if no entry matches,
     * the identity is left unchanged. Other documents pass pageId 0.
     */
    public void updateIdentity(LPAnimPPTPageChangeEndModel pageChangeEndModel) {
        int pageId = 0;
        if ("0".equals(pageChangeEndModel.docId)) {
            LPDocListViewModel.DocModel docModel = findDocModel("0", pageChangeEndModel.page);
            if (docModel == null) {
                return;
            }
            pageId = docModel.pageId;
        }
        whiteboardView.setIdentity(pageChangeEndModel.docId, pageChangeEndModel.page, pageId);

    }

    public void setCustomStrokeWidth(float customShapeStrokeWidth) {
        if (whiteboardView != null) {
            whiteboardView.setCustomShapeStrokeWidth(customShapeStrokeWidth);
        }
    }

    public void setCustomShapeType(LPConstants.ShapeType pptShapeType) {
        if (whiteboardView != null) {
            whiteboardView.setCustomShapeType(pptShapeType);
        }
    }

    /**
     * Addresses the page the same way as eraseSelectedShapes. It uses the event's docId and page
     * for relative pages, or the docList entry at idx otherwise, and returns without a request
     * when that entry is missing.
     */
    public void eraseAllShapes() {
        if (this.pageChangeModel == null) {
            return;
        }
        LPResRoomShapeDelModel shapeDelModel = new LPResRoomShapeDelModel();
        if (pageChangeModel.useRelativePage) {
            shapeDelModel.docId = pageChangeModel.docId;
            shapeDelModel.page = pageChangeModel.page;
        } else {
            if (idx < docList.size() && docList.get(idx) != null) {
                shapeDelModel.docId = docList.get(idx).docId;
                // for docId "0" the page is given by pageId
                if ("0".equals(docList.get(idx).docId)) {
                    shapeDelModel.page = docList.get(idx).pageId;
                } else {
                    shapeDelModel.page = docList.get(idx).index;
                }
            } else {
                return;
            }
        }
        shapeVM.eraseAllShape(shapeDelModel);
    }

    /**
     * Out-of-range indexes are ignored. With needSetHolderDocPara false, the page moves only if
     * the whiteboard exists and the target differs from idx. With it true, identity and idx are
     * always updated and the web view is sent to the page, so both views must exist. For example,
     * with idx 2, switchPage(false, 2) does nothing, while switchPage(true, 2) resets identity and
     * calls gotoPage.
     */
    public void switchPage(boolean needSetHolderDocPara, int pageIndex) {
        if (pageIndex >= docList.size() || pageIndex < 0) {
            return;
        }
        if (needSetHolderDocPara || (whiteboardView != null && docList.get(pageIndex) != null && pageIndex != this.idx)) {
            LPDocListViewModel.DocModel docModel = docList.get(pageIndex);
            whiteboardView.setIdentity(docModel.docId, docModel.index, docModel.pageId);
            this.idx = pageIndex;
            if (needSetHolderDocPara) {
                animPPTView.gotoPage(docModel.docId, docModel.index);
            }
        }
    }

    public void setShapeStrokeWidth(float shapeStrokeWidth) {
        if (whiteboardView != null) {
            whiteboardView.setShapeStrokeWidth(shapeStrokeWidth);
        }
    }

    public void onRecordChange(LPJsonModel jsonModel) {
        whiteboardView.onH5RecordChange(jsonModel);
    }

    /**
     * A linear scan that returns the first entry with an equal docId and index, or null. docId
     * must not be null.
     */
    public LPDocListViewModel.DocModel findDocModel(String docId, int page) {
        for (LPDocListViewModel.DocModel model : docList) {
            if (docId.equals(model.docId) && page == model.index) {
                return model;
            }
        }
        return null;
    }

    public void setMaxPage(int page) {
        if (whiteboardView != null) {
            whiteboardView.setMaxPage(page);
        }
    }

    public void setTouchAble(boolean touchAble) {
        // Stored as well as applied, so a value set before attachRoom reaches the whiteboard when
        // it is created.
        this.touchAble = touchAble;
        if (whiteboardView != null) {
            whiteboardView.setTouchAble(touchAble);
        }
    }

    /**
     * Pages of docId "0" are requested by the pageId found in docList, and no request is made if
     * the page is not listed. Other documents use the event's page number directly.
     */
    public void requestPageShapes(LPAnimPPTPageChangeEndModel pageChangeEndModel) {
        if ("0".equals(pageChangeEndModel.docId)) {
            LPDocListViewModel.DocModel pageModel = findDocModel(pageChangeEndModel.docId, pageChangeEndModel.page);
            if (pageModel == null) {
                return;
            }
            shapeVM.requestPageAllShape(pageChangeEndModel.docId, pageModel.pageId);
        } else {
            shapeVM.requestPageAllShape(pageChangeEndModel.docId, pageChangeEndModel.page);
        }
    }

    /**
     * Converts the doc and page into an absolute index through the room's doc list view model,
     * then stores the event, which lets the erase methods act. liveRoom must be set by attachRoom
     * first.
     */
    public void onPageChangeEnd(LPAnimPPTPageChangeEndModel pageChangeEndModel) {
        idx = liveRoom.getDocListVM().getAbsolutePageIndex(pageChangeEndModel.docId, pageChangeEndModel.page);
        this.pageChangeModel = pageChangeEndModel;
    }

    public void setDoubleTapScaleEnable(boolean isEnable) {
        if (whiteboardView != null) {
            whiteboardView.isDoubleTapScaleEnable(isEnable);
        }
    }

    public void setViewTapListener(OnViewTapListener viewTapListener) {
        // Stored for getViewTapListener and forwarded to the whiteboard if it exists.
        this.viewTapListener = viewTapListener;
        if (whiteboardView != null) {
            whiteboardView.setOnViewTapListener(viewTapListener);
        }
    }

    public void setDoubleTapListener(OnDoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
        if (whiteboardView != null) {
            whiteboardView.setOnDoubleTapListener(doubleTapListener);
        }
    }

    public void setH5PlayMode(LPConstants.H5PlayMode h5PlayMode) {
        if (whiteboardView != null) {
            whiteboardView.setH5PlayMode(h5PlayMode);
        }
    }

    /**
     * Writes the whiteboard's current size and offsets into the caller's object in place. The
     * object is left untouched when either the whiteboard or the object is missing.
     */
    public void fillLaserPosition(LaserShapeLayer.PositionInfo positionInfo) {
        if (whiteboardView != null && positionInfo != null) {
            positionInfo.width = whiteboardView.getCurrentWidth();
            positionInfo.height = whiteboardView.getCurrentHeight();
            positionInfo.offsetWidth = whiteboardView.getOffsetWidth();
            positionInfo.offsetHeight = whiteboardView.getOffsetHeight();
        }
    }

    public void onMotionEvent(LPMotionEvent lpMotionEvent) {
        // The event is ignored when no whiteboard exists, for example after release.
        if (whiteboardView != null)
            whiteboardView.onTouchEvent(lpMotionEvent);

    }
}
