/*
 * Shows a live room's slides as an Android layout, using either a paged static-slide manager or an
 * animated/H5 slide controller, picked from the room's document list. attachLiveRoom creates the
 * view-models and subscriptions. The document list then arrives through initDocList, which
 * attaches the matching controller and replays the drawing settings kept in fields. Setters store
 * a value and forward it to whichever controller pptViewType names, so settings made before
 * attachment still apply. Local page changes and shapes go out through PPTVM and ShapeVM; remote
 * pages and permissions come back through callbacks and main-thread Rx subscriptions.
 */
package com.baijiayun.livecore.ppt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.baijiayun.livecore.AnimState;
import com.baijiayun.livecore.PageTitleView;
import com.baijiayun.livecore.PPTPageManager;
import com.baijiayun.livecore.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPMotionEvent;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.LPWhiteboardViewInfo;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.models.roomresponse.LPRemarkInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.network.alilog.AliYunLogHelper;
import com.baijiayun.livecore.ppt.listener.OnPPTStateListener;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.util.LPShapeConverter;
import com.baijiayun.livecore.ppt.whiteboard.LaserShapeLayer;
import com.baijiayun.livecore.ppt.whiteboard.ShapeDispatcher;
import com.baijiayun.livecore.ppt.whiteboard.Whiteboard;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTReceivePresenter;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTRequestListener;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.utils.DisplayUtils;
import com.baijiayun.livecore.utils.DoWhenVisible;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.DocListVM;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPShapeViewModel;
import com.baijiayun.livecore.viewmodels.impl.PPTVM;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.ValueCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the callback interfaces of the slide view-model, the animated-slide presenter and the
 * whiteboard. Page changes, H5 records and shape edits from those components all arrive here and
 * are routed to the active controller or to the view-models.
 */
public class PPTView extends RelativeLayout implements PPTVM.LPPPTFragmentInterface, LPAnimPPTRequestListener, WhiteboardView.LPShapeSendListener, Whiteboard.OnPageSelectedListener, WhiteboardView.OnWindowSizeListener, Whiteboard.onPageScrolledListener, LifecycleObserver {
    /**
     * Set only by attachLiveRoom and cleared by destroy. attachPPT, setPPTCanvasMode,
     * onPageSelected and most of the sending methods dereference it without a check, so
     * attachLiveRoom must run first.
     */
    private LiveRoomImpl liveRoom;
    // animPPT类型的PPT
    private PPTWhiteboardController animPPT;
    // 静态的PPT
    private PPTPageManager staticPPT;

    /**
     * Both view-models are created in attachLiveRoom and set back to null by destroy, so they are
     * null before attachment and after destruction.
     */
    private PPTVM pptvm;
    private ShapeVM shapeVM;

    /**
     * Created in init and handed to liveRoom.newShapeVM as the shape receiver, except in preview
     * mode, where null is passed instead so the view gets no remote shapes.
     */
    private ShapeDispatcher shapeDispatcher;
    private LPAnimPPTReceivePresenter animPPTReceivePresenter;

    /**
     * The caller's preference for animated slides, read by getTargetPPTViewType. If the room holds
     * H5 documents, ANIM is chosen regardless of this flag.
     */
    private boolean isAnimPPTEnable = true;
    private WebViewOpenFileChooseListener openFileChooseListener;

    // UI参数预设
    private AnimState pptViewType;
    /**
     * Only stored and returned by getPPTBgColor; the default comes from the lp_ppt_bg colour
     * resource set in init.
     */
    private @ColorInt
    int pptBackgroundColor;
    public boolean isTouchable = true;
    public boolean isFlingable = true;
    public boolean isArrowShow = true;
    public boolean isDoubleTapScaleEnable = true;
    private LPConstants.PPTEditMode pptEditMode;
    public boolean isNeedRequest = true;// 是否需要上报服务器
    /**
     * When true, attachLiveRoom does not start the presenter and gives ShapeVM no receiver. Page
     * reports, shape appends and touch editing are also suppressed.
     */
    private boolean isPreviewDoc;
    private boolean disableSwitchPPT;
    private LPConstants.ShapeType pptShapeType;
    /**
     * Integer.MAX_VALUE is the starting value and means no max page has been received. The
     * student-switch and admin-auth subscriptions skip their jump to maxIndex while it is still
     * MAX_VALUE.
     */
    private int maxIndex = Integer.MAX_VALUE;
    /**
     * Absolute position in docList, not a page inside one document. updatePage can set it before
     * any list exists, and attachPPT later moves the new controller to it.
     */
    private int currentPageIndex;
    /**
     * strokeWidth and customStrokeWidth are replayed by attachPPT only when above 0. paintColor is
     * replayed only when it is not -1, and paintTextSize only when it is not 0.
     */
    private float strokeWidth;
    private float customStrokeWidth;
    private int paintColor;
    private int paintTextSize;
    private boolean pptAuth;
    /**
     * When docId is set, this holds only that document's entries (see updatePPTView(String,
     * List)). Otherwise it is the room's full list, where leading entries with docId "0" are
     * whiteboard pages.
     */
    public List<LPDocListViewModel.DocModel> docList = new ArrayList<>();
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    public String docId = "";// 指定PPT docId

    private TextView mRemarksView;
    private LinearLayout.LayoutParams mRemarksParams;
    private boolean mRemarksEnable;
    /**
     * Remarks cached by document id. Once a key is present, even with a null list,
     * updateRemarkInfo stops requesting remarks for that document.
     */
    private Map<String, List<LPRemarkInfoModel.LPRemarkModel>> remarkList;

    /**
     * The single in-flight remark request. requestRemarkInfo disposes it before starting another,
     * so only the latest page's response is applied.
     */
    private Disposable refreshRemark;

    private LinearLayout mllInfoView;
    private RelativeLayout.LayoutParams mLLInfoParams;
    public PageTitleView mPageTv;
    private LinearLayout.LayoutParams pageTagLayoutParams;
    /**
     * Tri-state. null means the automatic rule applies: attachPPT hides the page tag for students
     * while student switching is forbidden. true or false, set by showPageView or hidePageView,
     * overrides that rule.
     */
    private Boolean showPPTPageView;

    private boolean mZoomEnable;

    private boolean isShowPaintOwnerEnable;
    private PPTStatusListener pptStatusListener;
    private OnPPTStateListener mPPTStateListener;
    private OnPPTErrorListener onPPTErrorListener;
    private OnViewTapListener onViewTapListener;
    private OnDoubleTapListener onDoubleTapListener;
    /**
     * Holds an H5 play mode requested while pptViewType is still NOT_INIT. attachPPT applies it
     * once and resets it to None, so a later re-attach does not apply it again.
     */
    private LPConstants.H5PlayMode h5PlayModeWaitSync = LPConstants.H5PlayMode.None;
    private Whiteboard.OnShapeSelectedListener onShapeSelectedListener;
    /**
     * Created only in addLifecycle. updatePage and updatePCPage post through it, so addLifecycle
     * must be called before any page update arrives.
     */
    private DoWhenVisible doWhenVisible;

    /**
     * PC PPT状态监听接口
     */
    public interface PPTStatusListener {
        /**
         * ppt翻页监听
         *
         * @param model
         */
        void onPageChange(LPAnimPPTPageChangeEndModel model, String extContent);

        /**
         * H5课件页数变化回调
         *
         * @param docId
         * @param totalPage
         */
        void onH5PageCountChange(String docId, int totalPage);

        /**
         * PPT根视图初始化完成后回调
         */
        void onPPTViewAttached();
    }

    /**
     * 文件选择器回调接口
     */
    public interface WebViewOpenFileChooseListener {
        void openFileChooser(ValueCallback<Uri> uploadMsg);

        void onShowFileChooser(ValueCallback<Uri[]> uploadFile);
    }

    /**
     * 动效PPT加载状态回调接口
     */
    public interface OnPPTErrorListener {
        void onAnimPPTLoadError(int code, String message);

        void onAnimPPTLoadFinish();

        void onAnimPPTLoadStart();
    }

    /**
     * 是否已从 doc_all_res 恢复初始页
     */
    public boolean hasRecoverInitPageFromDocAllRes;

    public PPTView(@NonNull Context context) {
        this(context, null);
    }

    public PPTView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both the three- and four-argument constructors run init; the one- and two-argument forms
     * delegate to the three-argument one.
     */
    public PPTView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PPTView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Sets defaults before any room is attached. pptViewType starts as NOT_INIT, so the setters
     * only store values until attachPPT runs.
     */
    private void init() {
        remarkList = new HashMap<>();
        mZoomEnable = true;
        pptEditMode = LPConstants.PPTEditMode.Normal;
        pptBackgroundColor = ContextCompat.getColor(getContext(), R.color.lp_ppt_bg);
        // -1 marks "no colour chosen"; attachPPT skips replaying the colour while it is -1.
        paintColor = -1;
        shapeDispatcher = new ShapeDispatcher();
        // isShowPaintOwnerEnable still holds its default false here. A later
        // setShowPaintOwnerEnable call passes the real value to the dispatcher.
        shapeDispatcher.setShowPaintOwnerEnable(isShowPaintOwnerEnable);
        pptViewType = AnimState.NOT_INIT;
        initPageView();
    }

    /**
     * Builds the bottom overlay, a vertical container with a scrollable remarks box above a page
     * tag. It is created once here and added to the layout each time attachPPT runs.
     */
    @SuppressLint("ResourceType")
    private void initPageView() {
        mllInfoView = new LinearLayout(getContext());
        mllInfoView.setOrientation(LinearLayout.VERTICAL);
        mllInfoView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Full width and aligned to the parent's bottom with a 7dp margin, so the overlay sits
        // under the slide's bottom edge.
        mLLInfoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLLInfoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mLLInfoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mLLInfoParams.bottomMargin = DisplayUtils.dip2px(getContext(), 7);

        mPageTv = new PageTitleView(getContext());
        pageTagLayoutParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 48),
                DisplayUtils.dip2px(getContext(), 22));
        mPageTv.setLayoutParams(pageTagLayoutParams);

        int nPadding = DisplayUtils.dip2px(getContext(), 6);
        mRemarksView = new TextView(getContext());
        mRemarksView.setTextColor(Color.WHITE);
        mRemarksView.setTextSize(12);
        mRemarksView.setPadding(nPadding, 0, nPadding, 0);
        //设置TextView背景
        mRemarksView.setBackground(getResources().getDrawable(R.drawable.shape_rinfo_bg));
        mRemarksView.setMovementMethod(new ScrollingMovementMethod());

        // The remarks box has a fixed height of 66dp. Longer notes scroll, through the
        // ScrollingMovementMethod set above, instead of growing the overlay.
        mRemarksParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(getContext(), 66));
        mRemarksParams.bottomMargin = DisplayUtils.dip2px(getContext(), 5);
        mRemarksParams.leftMargin = DisplayUtils.dip2px(getContext(), 4);
        mRemarksParams.rightMargin = DisplayUtils.dip2px(getContext(), 4);
        mRemarksView.setLayoutParams(mRemarksParams);
        // The remarks view is added before the page tag, so in this vertical layout the remarks
        // sit above the tag.
        mllInfoView.addView(mRemarksView);

        mllInfoView.addView(mPageTv);
        // mRemarksEnable is still false at this point, so the remarks box starts hidden.
        setRemarksEnable(mRemarksEnable);
    }

    /**
     * Releases both controllers, the presenter, the shape receiver, the slide view-model and the
     * dispatcher, then clears the subscriptions and the pending remark request. The listeners and
     * liveRoom are nulled, so attachLiveRoom must run again before the view is reused.
     */
    public void destroy() {
        if (animPPT != null) {
            animPPT.release();
        }
        if (staticPPT != null) {
            staticPPT.release();
        }
        animPPT = null;
        staticPPT = null;
        liveRoom = null;
        onViewTapListener = null;
        onDoubleTapListener = null;
        pptStatusListener = null;
        if (animPPTReceivePresenter != null) {
            animPPTReceivePresenter.onDestroy();
            animPPTReceivePresenter = null;
        }
        if (shapeVM != null) {
            ((LPShapeViewModel) shapeVM).removeShapeReceiver(shapeDispatcher);
            shapeVM = null;
        }
        if (pptvm != null) {
            pptvm.stop();
            pptvm = null;
        }
        openFileChooseListener = null;
        if (shapeDispatcher != null) {
            shapeDispatcher.onDestroy();
        }
        shapeDispatcher = null;
        // clear() disposes every subscription but leaves the container usable, so a later
        // startSubscription can add to it again. dispose() would make the container reject those
        // additions.
        compositeDisposable.clear();
        LPRxUtils.dispose(refreshRemark);
    }

    /**
     * 绑定 PPTView 生命周期，onDestroy 的时候自动释放
     *
     * @param lifecycle 生命周期
     */
    public void addLifecycle(Lifecycle lifecycle) {
        // The DoWhenVisible helper is built from this lifecycle. Registering this view as an
        // observer makes ON_DESTROY call destroy automatically.
        doWhenVisible = new DoWhenVisible(lifecycle, true);
        lifecycle.addObserver(this);
    }

    /**
     * Lifecycle callback registered by addLifecycle; it runs the full teardown when the owner is
     * destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        destroy();
    }

    /*
    是否能切换图的开关
     */
    public boolean setAnimPPTEnable(boolean animPPTEnable) {
        // Refuses, returning false, whenever the room has H5 documents, because those always need
        // the animated controller. It returns true only when the target type changed and a room is
        // attached, so the new controller was attached. Without a room the type is stored, and
        // updatePPTView attaches it later.
        if (didRoomContainsH5PPT()) {
            return false;
        }
        isAnimPPTEnable = animPPTEnable;
        AnimState pptViewType = getTargetPPTViewType();
        if (this.pptViewType != pptViewType) {
            // The old controller's views must be removed before attaching, otherwise both
            // controllers and two overlays would stay in the layout.
            if (getChildCount() > 0) {
                destroyChildViews();
            }
            this.pptViewType = pptViewType;
            if (liveRoom != null) {
                attachPPT();
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the controller for pptViewType if needed, adds its view, and pushes every stored
     * setting into it: documents, page, edit mode, shape type, colours, widths, limits, listeners
     * and flags. NOT_INIT adds only the overlay. The overlay is added last, so it is drawn above
     * the slides.
     */
    private void attachPPT() {
        if (pptViewType == AnimState.STATIC) {
            if (staticPPT == null) {
                staticPPT = new PPTPageManager(this);
            }
            staticPPT.setupViewPager();
            staticPPT.setDrawingEnabled(isPreviewDoc);
            // The static manager's view fills this layout; the info overlay added below is
            // positioned over it.
            addView(staticPPT.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            staticPPT.setDocList(docList);
            // 设置当前PPT页
            staticPPT.goToPage(currentPageIndex);
            // 设置当前画笔状态
            staticPPT.setEditMode(pptEditMode);
            staticPPT.setShapeType(pptShapeType);
            // 设置画笔颜色
            if (paintColor != -1) {
                staticPPT.refreshPage(paintColor);
            }
            // 设置文字大小
            if (paintTextSize != 0) {
                staticPPT.updatePageState(paintTextSize);
            }
            // 设置笔画宽度
            if (strokeWidth > 0.0f) {
                staticPPT.onScaleChanged(strokeWidth);
            }
            // 设置自定义笔画宽度
            if (customStrokeWidth > 0.0f) {
                staticPPT.setZoom(customStrokeWidth);
            }
            staticPPT.setOffscreenPageLimit(maxIndex);
            staticPPT.setViewTapListener(onViewTapListener);
            // 设置是否能滑动切换
            staticPPT.setLocked(isFlingEnable());
            staticPPT.setDoubleTapScaleEnabled(isDoubleTapScaleEnable);
            // 设置双击监听
            staticPPT.setDoubleTapListener(onDoubleTapListener);
            staticPPT.setPreloadEnabled(mZoomEnable);
            if (liveRoom != null) {
                staticPPT.setShapeData(liveRoom.getStaticPPTConfig(), liveRoom.getStaticPPTOption());
            }

            // On the first page, onPageSelected is called directly, so the page tag, remarks, page
            // report and listeners run for page 0.
            if (currentPageIndex == 0) {
                onPageSelected(0, "");
            }
            staticPPT.setShapeSelectedListener(onShapeSelectedListener);
        } else if (pptViewType == AnimState.ANIM) {
            if (animPPT == null) {
                animPPT = new PPTWhiteboardController(this);
            }
            // A pinned docId is pushed into the presenter again here, in case initPCParams ran
            // after attachLiveRoom had created it.
            if (!TextUtils.isEmpty(docId)) {
                animPPTReceivePresenter.setDocId(docId);
            }
            animPPT.setReceivePresenter(animPPTReceivePresenter);
            animPPT.setPreviewDoc2(isPreviewDoc);
            animPPT.attachRoom(liveRoom);

            animPPT.setEditMode(pptEditMode);
            animPPT.setCustomShapeType(pptShapeType);
            if (paintColor != -1) {
                animPPT.setShapeColor(paintColor);
            }
            if (paintTextSize != 0) {
                animPPT.setPaintTextSize(paintTextSize);
            }
            if (strokeWidth > 0.0f) {
                animPPT.setShapeStrokeWidth(strokeWidth);
            }
            // 设置自定义笔画宽度
            if (customStrokeWidth > 0.0f) {
                animPPT.setCustomStrokeWidth(customStrokeWidth);
            }
            // The H5 flag is recomputed from the current docList on each attach, so the controller
            // matches the documents present now.
            animPPT.setH5Mode(didRoomContainsH5PPT());
            animPPT.setDocList(docList);
            animPPT.setPageIndex(currentPageIndex);
            animPPT.setMaxPage(maxIndex);

            // 是否能滑动切换
            animPPT.setFlipEnable(isFlingEnable());

            animPPT.setViewTapListener(onViewTapListener);
            animPPT.setDoubleTapListener(onDoubleTapListener);
            animPPT.setNavButtonsVisible(isArrowShow);
            animPPT.setShapeSelectedListener(onShapeSelectedListener);
            animPPT.setWebViewFileChooseListener(openFileChooseListener);
            // Applies a play mode saved while the view was NOT_INIT. It is then cleared so the
            // next attach does not repeat it.
            if (h5PlayModeWaitSync != LPConstants.H5PlayMode.None) {
                animPPT.setH5PlayMode(h5PlayModeWaitSync);
                h5PlayModeWaitSync = LPConstants.H5PlayMode.None;
            }
        }
        addView(mllInfoView, mLLInfoParams);//页码显示
        // With no explicit show/hide choice, the tag is hidden only for a Student while the room
        // forbids students from switching pages; everyone else sees it.
        if (showPPTPageView == null) {
            mPageTv.setVisibility(
                    liveRoom.getStudentSwitchPPTState() && liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Student ? View.GONE : View.VISIBLE);
        } else {
            mPageTv.setVisibility(showPPTPageView ? View.VISIBLE : View.GONE);
        }
        if (pptStatusListener != null) {
            pptStatusListener.onPPTViewAttached();
        }
    }

    /**
     * Releases and drops both controllers and removes every child, including the overlay, which
     * attachPPT adds back.
     */
    private void destroyChildViews() {
        if (animPPT != null) {
            animPPT.release();
            animPPT = null;
        }
        if (staticPPT != null) {
            staticPPT.release();
            staticPPT = null;
        }
        removeAllViews();
    }

    /**
     * Filter for the merged H5 record stream. A record passes only when an animated controller
     * exists and the record's doc_id equals this view's docId; records without doc_id are dropped.
     */
    private boolean checkRecordValid(LPJsonModel jsonModel) {
        if (animPPT == null) {
            return false;
        }
        return jsonModel.data.has("doc_id") && TextUtils.equals(jsonModel.data.get("doc_id").getAsString(), docId);
    }

    /**
     * 返回应显示的PPT类型
     *
     * @return
     */
    private AnimState getTargetPPTViewType() {
        // H5 documents force ANIM. Without a room the answer is STATIC. Otherwise ANIM needs both
        // isAnimPPTEnable and an entry with a pptUrl. For example, a room with only static
        // documents gives STATIC even when animation is enabled.
        if (didRoomContainsH5PPT()) {
            return AnimState.ANIM;
        } else {
            return liveRoom == null ? AnimState.STATIC : isAnimPPTEnable && didRoomContainsAnimPPT() ? AnimState.ANIM : AnimState.STATIC;
        }
    }

    /**
     * Runs loadPPTCanEnable for each intercept check during touch dispatch. It then returns the
     * superclass result, so this override never claims the gesture itself.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        loadPPTCanEnable();
        return super.onInterceptTouchEvent(ev);
    }

    // 界面控制接口
    public void eraseShapes() {
        // In STATIC mode erasing selected shapes is delegated to staticPPT.loadCurrentDoc; in ANIM
        // mode the controller erases its selected shapes. NOT_INIT does nothing.
        if (pptViewType == AnimState.ANIM) {
            animPPT.eraseSelectedShapes();
        } else if (pptViewType == AnimState.STATIC) {
            staticPPT.loadCurrentDoc();
        }

    }

    public void eraseAllShapes() {
        if (pptViewType == AnimState.ANIM) {
            animPPT.eraseAllShapes();
        } else if (pptViewType == AnimState.STATIC) {
            staticPPT.eraseAllShapes();
        }
    }

    /**
     * Uses an empty text-edit id with the given extra content.
     */
    public void sendDrawTextConfirmed(String ext) {
        sendDrawTextConfirmed("", ext);
    }

    public void sendDrawTextConfirmed(String textEditId, String ext) {
        if (pptViewType == AnimState.ANIM) {
            animPPT.sendTextConfirmed(textEditId, ext);
        } else if (pptViewType == AnimState.STATIC) {
            staticPPT.updateDocument(textEditId, ext);
        }
    }

    /**
     * Event type 1 marks whiteboard-page adds in sendPPTStateMessage. Unsupported rooms and
     * refused requests report an error at once; the final result arrives later through the add
     * subscription in startSubscription.
     */
    public void addPPTWhiteboardPage(){
        if(!isMultiWhiteboardEnable()){
            sendPPTStateMessage(1,false, getResources().getString(R.string.string_core_ppt_whiteboard_not_support));
            return;
        }
        if(!pptvm.addPPTWhiteboardPage()){
            sendPPTStateMessage(1,false, getResources().getString(R.string.string_core_ppt_whiteboard_limit_add));
        }
    }

    /**
     * Delete counterpart of addPPTWhiteboardPage, using event type 2. The server's answer comes
     * through the delete subscription.
     */
    public void deletePPTWhiteboardPage(int pageId){
        if(!isMultiWhiteboardEnable()){
            sendPPTStateMessage(2,false, getResources().getString(R.string.string_core_ppt_whiteboard_not_support));
            return;
        }
        if(!pptvm.deletePPTWhiteboardPage(pageId)){
            sendPPTStateMessage(2,false, getResources().getString(R.string.string_core_ppt_whiteboard_limit_delete));
        }
    }

    /**
     * Returns false before attachLiveRoom. That also keeps the add/delete methods from calling a
     * null pptvm.
     */
    public boolean isMultiWhiteboardEnable(){
        if(pptvm == null){
            return false;
        }
        return pptvm.isMultiWhiteboardEnable();
    }

    public LPConstants.ShapeType getPptShapeType() {
        return pptShapeType;
    }

    /**
     * 图片转换接口
     */
    public interface OnBitmapShapeListener {
        void onBitmapSelected(Shape bitmapShape);
    }

    public void setOnShapeSelectedListener(Whiteboard.OnShapeSelectedListener onShapeSelectedListener) {
        this.onShapeSelectedListener = onShapeSelectedListener;
    }

    public ShapeVM getShapeVM() {
        return shapeVM;
    }

    /**
     * 给H5课件设置file choose回调
     */
    public void setWebViewOpenFileChooser(WebViewOpenFileChooseListener listener) {
        // The listener is stored, and given to an existing animated controller, only when the
        // target type is ANIM; in static mode the call is dropped. attachPPT hands the stored
        // listener to a controller created later.
        if (getTargetPPTViewType() == AnimState.ANIM) {
            if (animPPT != null) {
                animPPT.setWebViewFileChooseListener(listener);
            }
            this.openFileChooseListener = listener;
        }
    }

    /**
     * The box is shown only when remarks are enabled and it already has non-empty text. Enabling
     * before any remark is loaded keeps it hidden until setRemarkInfo supplies text.
     */
    public void setRemarksEnable(boolean enable) {
        mRemarksEnable = enable;
        if (mRemarksEnable && mRemarksView.getText() != null && !TextUtils.isEmpty(mRemarksView.getText().toString())) {
            mRemarksView.setVisibility(View.VISIBLE);
        } else {
            mRemarksView.setVisibility(View.GONE);
        }
    }

    public boolean isRemarksEnable() {
        return mRemarksEnable;
    }

    public void setPPTPageViewClickListener(OnClickListener onClickListener) {
        mPageTv.setOnClickListener(onClickListener);
    }

    /**
     * Stored so the flag is not lost; the dispatcher gets it at once while it exists (it is null
     * after destroy).
     */
    public void setShowPaintOwnerEnable(boolean enable) {
        isShowPaintOwnerEnable = enable;
        if (shapeDispatcher != null) {
            shapeDispatcher.setShowPaintOwnerEnable(enable);
        }
    }

    public void disableSwitchPPT() {
        this.disableSwitchPPT = true;
    }

    public OnViewTapListener getOnViewTapListener() {
        return onViewTapListener;
    }

    /**
     * The listener is kept in a field so attachPPT can re-apply it after the controller is
     * rebuilt.
     */
    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
        if (pptViewType == AnimState.ANIM) {
            animPPT.setViewTapListener(listener);
        } else if (pptViewType == AnimState.STATIC) {
            staticPPT.setViewTapListener(listener);
        }
    }

    public OnDoubleTapListener getOnDoubleTapListener() {
        return onDoubleTapListener;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        onDoubleTapListener = listener;
        if (pptViewType == AnimState.ANIM) {
            animPPT.setDoubleTapListener(listener);
        } else if (pptViewType == AnimState.STATIC) {
            staticPPT.setDoubleTapListener(listener);
        }
    }

    public void setPPTStatusListener(PPTStatusListener listener) {
        this.pptStatusListener = listener;
    }

    public void setPPTErrorListener(OnPPTErrorListener onPPTErrorListener) {
        this.onPPTErrorListener = onPPTErrorListener;
    }

    /**
     * Any mode other than Normal and PPTTouchMode counts as editable.
     */
    public boolean isEditable() {
        return pptEditMode != LPConstants.PPTEditMode.Normal && pptEditMode != LPConstants.PPTEditMode.PPTTouchMode;
    }

    public ShapeDispatcher getShapeDispatcher() {
        return shapeDispatcher;
    }

    /**
     * ANIM redraws the controller's boundary; STATIC calls staticPPT.resumeAdapter. NOT_INIT does
     * nothing.
     */
    public void invalidateCurrentPage() {
        if (pptViewType == AnimState.ANIM) {
            animPPT.invalidateBoundary();
        } else if (pptViewType == AnimState.STATIC) {
            staticPPT.resumeAdapter();
        }
    }

    /**
     * Ignored when a docId is pinned. Otherwise it stores maxIndex, which the subscriptions use as
     * their jump target, and forwards it to the active controller (staticPPT.setOffscreenPageLimit
     * in STATIC mode).
     */
    @Override
    public void setMaxPage(int maxPage) {
        if (!TextUtils.isEmpty(docId)) {
            // docId指定PPT不需要限制max page
            return;
        }
        maxIndex = maxPage;
        if (pptViewType == AnimState.ANIM) {
            animPPT.setMaxPage(maxPage);
        } else if (pptViewType == AnimState.STATIC) {
            if (staticPPT != null) {
                staticPPT.setOffscreenPageLimit(maxPage);
            }
        }
    }

    /**
     * 设置是否能滑动切换
     *
     * @param flingable
     */
    public void setFlingEnable(boolean flingable) {
        // Stores the flag so attachPPT can replay it, and forwards it only to a controller that
        // exists.
        isFlingable = flingable;
        if (pptViewType == AnimState.ANIM) {
            if (animPPT != null) {
                animPPT.setFlipEnable(flingable);
            }
        } else if (pptViewType == AnimState.STATIC) {
            if (staticPPT != null) {
                staticPPT.setLocked(flingable);
            }
        }
    }

    public boolean isFlingEnable() {
        return isFlingable;
    }

    /*
    打开页码
     */
    public void showPageView() {
        // Sets an explicit choice, so the automatic student rule in attachPPT and
        // startSubscription stops applying.
        showPPTPageView = true;
        mPageTv.setVisibility(View.VISIBLE);
    }

    /*
    关闭页码
     */
    public void hidePageView() {
        showPPTPageView = false;
        mPageTv.setVisibility(View.GONE);
    }

    /**
     * In STATIC mode the call is ignored. Before initialisation the mode is parked in
     * h5PlayModeWaitSync for attachPPT.
     */
    public void setH5PlayMode(LPConstants.H5PlayMode playMode) {
        if (pptViewType == AnimState.ANIM) {
            animPPT.setH5PlayMode(playMode);
        } else if (pptViewType == AnimState.NOT_INIT) {
            // PPT尚未初始化时先保存，初始化完成后再设置H5PlayMode
            h5PlayModeWaitSync = playMode;
        }
    }

    public void setPPTBackgroundColor(@ColorInt int color) {
        pptBackgroundColor = color;
    }

    /**
     * pptShapeType is updated only when a controller is attached, so a call while NOT_INIT has no
     * effect and attachPPT replays the earlier value.
     */
    public void setShapeType(LPConstants.ShapeType type) {
        if (pptViewType == AnimState.ANIM) {
            pptShapeType = type;
            animPPT.setCustomShapeType(type);
        } else if (pptViewType == AnimState.STATIC) {
            pptShapeType = type;
            staticPPT.setShapeType(type);
        }
    }

    /**
     * The colour is stored even before attachment; in STATIC mode it is passed to
     * staticPPT.refreshPage.
     */
    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
        if (pptViewType == AnimState.ANIM) {
            animPPT.setShapeColor(paintColor);
        } else if (pptViewType == AnimState.STATIC) {
            staticPPT.refreshPage(paintColor);
        }
    }

    /**
     * Sizes outside 12 to 80 inclusive are dropped without any effect: 11 and 81 are ignored,
     * while 12 and 80 are stored and forwarded.
     */
    public void setPaintTextSize(int textSize) {
        if(textSize<12 || textSize>80){
            return;
        }
        this.paintTextSize = textSize;
        if (pptViewType == AnimState.ANIM) {
            animPPT.setPaintTextSize(textSize);
        } else if (pptViewType == AnimState.STATIC) {
            staticPPT.updatePageState(textSize);
        }

    }

    /**
     * Stored for replay by attachPPT, which skips values of 0 or less; STATIC forwards it to
     * staticPPT.onScaleChanged.
     */
    public void setShapeStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        if (pptViewType == AnimState.STATIC) {
            staticPPT.onScaleChanged(strokeWidth);
        } else if (pptViewType == AnimState.ANIM) {
            animPPT.setShapeStrokeWidth(strokeWidth);
        }
    }

    /**
     * Same store-and-forward as setShapeStrokeWidth; STATIC forwards it to staticPPT.setZoom.
     */
    public void setCustomShapeStrokeWidth(float strokeWidth) {
        this.customStrokeWidth = strokeWidth;
        if (pptViewType == AnimState.STATIC) {
            staticPPT.setZoom(strokeWidth);
        } else if (pptViewType == AnimState.ANIM) {
            animPPT.setCustomStrokeWidth(strokeWidth);
        }
    }

    /**
     * The stored flag reaches staticPPT.setPreloadEnabled, now or on the next attach; the animated
     * controller never receives it.
     */
    public void setZoomable(boolean zoomable) {
        mZoomEnable = zoomable;
        if (pptViewType == AnimState.STATIC && staticPPT != null) {
            staticPPT.setPreloadEnabled(mZoomEnable);
        }
    }

    /**
     * Moves the controller only. currentPageIndex is updated later by onPageSelected when the
     * controller reports the selection.
     */
    public void setCurrentPageIndex(int currentPageIndex) {
        if (pptViewType == AnimState.ANIM) {
            animPPT.setPageIndex(currentPageIndex);
        } else if (pptViewType == AnimState.STATIC) {
            staticPPT.goToPage(currentPageIndex);
        }
    }

    /**
     * The stored mode survives controller rebuilds, because attachPPT sets it on the new
     * controller.
     */
    public void setPPTEditMode(LPConstants.PPTEditMode mode) {
        pptEditMode = mode;
        if (pptViewType == AnimState.ANIM) {
            animPPT.setEditMode(pptEditMode);
        } else if (pptViewType == AnimState.STATIC) {
            staticPPT.setEditMode(pptEditMode);
        }
    }

    @Override
    public void setPCMaxPage(int totalPage) {
    }

    /**
     * The animated controller, or no static manager at all, always reports SHOW_FULL_SCREEN; only
     * the static manager has its own setting.
     */
    public LPConstants.LPPPTShowWay getPPTShowWay() {
        if (pptViewType == AnimState.ANIM || staticPPT == null) {
            return LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN;
        }
        return staticPPT.getShowWay();
    }

    @Override
    public void setPPTShowWay(LPConstants.LPPPTShowWay pptShowWay) {
        if (pptViewType == AnimState.STATIC) {
            staticPPT.setShowWay(pptShowWay);
        }
    }

    /**
     * 是否能上下左右手势切换
     */
    public void setPPTTurnPagesAuth(boolean hasFlipAuth) {
        // ANIM passes the permission to setPPTAuth; STATIC uses it both to lock paging and to
        // enable interaction. pptAuth is stored afterwards and read by onPageScrolled.
        if (pptViewType == AnimState.ANIM) {
            animPPT.setPPTAuth(hasFlipAuth);
        } else if (pptViewType == AnimState.STATIC) {
            staticPPT.setLocked(hasFlipAuth);
            staticPPT.setInteractionEnabled(hasFlipAuth);
        }
        pptAuth = hasFlipAuth;
    }

    /**
     * Same behaviour as setPPTTurnPagesAuth.
     */
    @Deprecated
    public void setAnimPPTAuth(boolean hasFlipAuth) {
        if (pptViewType == AnimState.ANIM) {
            animPPT.setPPTAuth(hasFlipAuth);
        } else if (pptViewType == AnimState.STATIC) {
            staticPPT.setLocked(hasFlipAuth);
            staticPPT.setInteractionEnabled(hasFlipAuth);
        }
        pptAuth = hasFlipAuth;
    }

    /**
     * 设置是否可以画笔涂鸦
     * 助教没有画笔权限时不可涂鸦
     *
     * @param pptCanvasMode
     */
    public void setPPTCanvasMode(boolean pptCanvasMode) {
        // An Assistant whose admin auth denies painting is forced to false, whatever the caller
        // passed. Turning drawing off sets the controller to Normal without changing pptEditMode.
        // Turning it on resyncs the controller from its own state, and getPPTEditMode keeps
        // returning the last mode the caller set.
        boolean isCanTouch = pptCanvasMode;
        if (liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Assistant && liveRoom.getAdminAuth() != null) {
            if (!liveRoom.getAdminAuth().painter) {
                isCanTouch = false;
            }
        }

        changeTouchAble(isCanTouch);
        if (pptViewType == AnimState.ANIM) {
            // 设置为可以画笔
            if (isCanTouch) {
                animPPT.syncEditState();
            } else {//设置为不可画笔
                animPPT.setEditMode(LPConstants.PPTEditMode.Normal);
            }
        } else if (pptViewType == AnimState.STATIC) {
            if (isCanTouch) {
                staticPPT.refreshEditMode();
            } else {
                staticPPT.setEditMode(LPConstants.PPTEditMode.Normal);
            }
        }
    }

    public boolean getPPTAuth() {
        return pptAuth;
    }

    public void setPreviewDoc(boolean previewDoc) {
        isPreviewDoc = previewDoc;
    }

    public @ColorInt
    int getPPTBgColor() {
        return pptBackgroundColor;
    }

    public String getPCDocId() {
        return docId;
    }

    /**
     * Asks the live controller rather than the field, and returns 0 before any controller is
     * attached.
     */
    public int getCurrentPageIndex() {
        if (pptViewType == AnimState.ANIM) {
            return animPPT.getPageIndex();
        } else if (pptViewType == AnimState.STATIC) {
            return staticPPT.getCurrentPage();
        }

        return 0;
    }

    /**
     * Page count from the active controller, or 0 before one is attached.
     */
    public int getTotalPageNumber() {
        if (pptViewType == AnimState.ANIM) {
            return animPPT.getDocCount();
        } else if (pptViewType == AnimState.STATIC) {
            return staticPPT.getPageCount();
        }
        return 0;
    }

    public LPConstants.PPTEditMode getPPTEditMode() {
        return pptEditMode;
    }

    @Override
    public DocListVM getDocListVM() {
        return liveRoom.getDocListVM();
    }

    public LiveRoomImpl getLiveRoom() {
        return liveRoom;
    }

    public int getMaxPage() {
        return maxIndex;
    }

    /**
     * Fills the caller's PositionInfo object in place; in NOT_INIT it is left untouched.
     */
    public void getPPTPagePositionInfo(LaserShapeLayer.PositionInfo positionInfo) {
        if (pptViewType == AnimState.ANIM) {
            animPPT.fillLaserPosition(positionInfo);
        } else if (pptViewType == AnimState.STATIC) {
            staticPPT.updateLaserPosition(positionInfo);
        }
    }

    /**
     * 跳转下一页
     */
    public void gotoNextPage() {
        // isNeedRequest is set first so the resulting onPageSelected reports the change to the
        // server. In ANIM mode students may page H5 documents only if the partner config allows
        // it; isH5PPT is false outside NewSmallGroup rooms.
        isNeedRequest = true;
        if (pptViewType == AnimState.ANIM) {
            if (liveRoom.isTeacherOrAssistant() || liveRoom.getPartnerConfig().enableH5PPTPageDown || !isH5PPT(getPCDocId())) {
                animPPT.nextPage();
            }
        } else if (pptViewType == AnimState.STATIC) {
            staticPPT.nextPage();
        }
    }

    /**
     * 跳转上一页
     */
    public void gotoPrevPage() {
        isNeedRequest = true;
        if (pptViewType == AnimState.ANIM) {
            if (liveRoom.isTeacherOrAssistant() || liveRoom.getPartnerConfig().enableH5PPTPageDown || !isH5PPT(getPCDocId())) {
                animPPT.prevPage();
            }
        } else if (pptViewType == AnimState.STATIC) {
            staticPPT.previousPage();
        }
    }

    /**
     * Reports the type actually attached, not the isAnimPPTEnable preference.
     */
    public boolean isAnimPPTEnable() {
        return pptViewType == AnimState.ANIM;
    }

    /**
     * 当前页是否为最大页
     */
    public boolean isCurrentMaxPage() {
        // Compares against maxIndex, so while no max has arrived (Integer.MAX_VALUE) this is false
        // for any real page.
        if (pptViewType == AnimState.ANIM) {
            return animPPT.getPageIndex() == getMaxPage();
        } else if (pptViewType == AnimState.STATIC) {
            return staticPPT.getCurrentPage() == getMaxPage();
        }
        return false;
    }

    /**
     * True when the list has any entry after the leading whiteboard pages. For example, ids
     * ["0","0","d1"] give 3 > 2, while ["0","0"] gives false.
     */
    public boolean isHavePPT() {
        return docList.size() > getBoardNumber();
    }

    public boolean isTouchable() {
        return isTouchable;
    }

    /**
     * 调用时机：PPTView 连接房间
     */
    public void attachLiveRoom(LiveRoom room) {
        // Order matters. The presenter and PPTVM are built and started before the subscriptions,
        // and requestDocAllReq comes last, so the document list reaches initDocList only after
        // everything that handles it exists. In preview the presenter is not started and ShapeVM
        // gets no receiver.
        liveRoom = ((LiveRoomImpl) room);
        animPPTReceivePresenter = new LPAnimPPTReceivePresenter(liveRoom);
        // getWhiteboardPageInfo as written here returns null, so this and the PPTVM branch below
        // only apply when an override supplies page info.
        if (getWhiteboardPageInfo() != null) {
            animPPTReceivePresenter.setWhiteboardPageInfo(getWhiteboardPageInfo());
        }
        if (!TextUtils.isEmpty(docId)) {
            animPPTReceivePresenter.setDocId(docId);
        }
        if (!isPreviewDoc) {
            animPPTReceivePresenter.start();
        }
        LPShapeConverter.setUserInfo(room.getCurrentUser().getName(), room.getCurrentUser().getNumber());

        pptvm = liveRoom.newPPTVM(this);
        if (getWhiteboardPageInfo() != null) {
            pptvm.setWhiteboardPageInfo(getWhiteboardPageInfo());
        }
        pptvm.start();
        shapeVM = liveRoom.newShapeVM(isPreviewDoc ? null : shapeDispatcher);
        startSubscription();
        liveRoom.getDocListVM().requestDocAllReq();
    }

    /**
     * STATIC events go to staticPPT. Every other state, including NOT_INIT, goes to the animated
     * controller.
     */
    public void onZXYBMotionEvent(LPMotionEvent event) {
        if (pptViewType == AnimState.STATIC) {
            staticPPT.dispatchMotionEvent(event);
        } else {
            animPPT.onMotionEvent(event);
        }
    }

    /**
     * Counts the leading entries whose docId is "0" and stops at the first real document. For
     * ["0","0","d1","d1"] it returns 2; an empty list returns 0. Whiteboard entries after a
     * document are not counted.
     */
    private int getBoardNumber() {
        int i;
        for (i = 0; i < docList.size(); i++) {
            LPDocListViewModel.DocModel docModel = docList.get(i);
            if (!"0".equals(docModel.docId)) {
                break;
            }
        }
        return i;
    }

    /**
     * 刷新页面标签文案(包括remarks)
     *
     * @param index 在docList的索引
     */
    public void refreshPageTagInfo(int index) {
        // Out-of-range indexes are ignored. With no pinned doc, whiteboard pages read as the
        // white_board string plus page+1. Documents are numbered after the leading boards: for ids
        // ["0","0","d1","d1","d1"], index 3 gives 3-2+1 = 2 over 5-2 = 3, so "2/3". A pinned docId
        // leaves the tag unchanged, but remarks still refresh.
        if (index >= docList.size()) {
            return;
        }
        String pageTagStr = "";
        if (TextUtils.isEmpty(docId) || "0".equals(docId)) {
            LPDocListViewModel.DocModel docModel = docList.get(index);
            if ("0".equals(docModel.docId)) {
                // 白板
                pageTagStr = getContext().getString(R.string.white_board) + (docModel.page + 1);
            } else {
                int bn = getBoardNumber();
                int i = index - bn + 1;
                pageTagStr = i + "/" + (docList.size() - bn);
            }
        }
        if (!TextUtils.isEmpty(pageTagStr)) {
            mPageTv.setPageText(pageTagStr);
        }
        updateRemarkInfo(index);
    }

    /**
     * 刷新备注信息
     *
     * @param position 在docList的索引
     */
    private void updateRemarkInfo(int position) {
        // Whiteboard entries clear the remarks. A cached document looks up the remark whose page
        // string equals the entry's page index; for index 4 it matches page "4". A document not
        // yet cached shows nothing now and triggers one request, whose callback calls this method
        // again once the cache is filled.
        int index = docList.get(position).index;
        String docId = docList.get(position).docId;
        if (TextUtils.isEmpty(docId) || "0".equals(docId)) {
            setRemarkInfo("");
            return;
        }
        String remark = "";
        if (index >= 0) {
            if (remarkList.containsKey(docId)) {
                List<LPRemarkInfoModel.LPRemarkModel> remarks = remarkList.get(docId);
                if (remarks != null) {
                    for (int i = 0; i < remarks.size(); i++) {
                        if (remarks.get(i).page.equals(String.valueOf(index))) {
                            remark = remarks.get(i).remark;
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(remark)) {
                        // Carriage returns become newlines so the text view breaks lines.
                        remark = remark.replace("\r", "\n");
                    }
                }
            } else {
                // 没有缓存时请求该文档的备注
                requestRemarkInfo(position, docId);
            }
        }
        setRemarkInfo(remark);
    }

    /**
     * Replaces any pending request. Null results are filtered out and errors are ignored, so a
     * failed request leaves the document uncached and the next page view asks again.
     */
    private void requestRemarkInfo(int position, String docId) {
        LPRxUtils.dispose(refreshRemark);
        refreshRemark = liveRoom.getDocListVM().requestRemark(docId, String.valueOf(liveRoom.getRoomId()))
                .observeOn(AndroidSchedulers.mainThread())
                .filter(remarkInfo -> remarkInfo != null)
                .subscribe(remarkInfo -> {
                    remarkList.put(docId, remarkInfo.remark);
                    updateRemarkInfo(position);
                }, throwable -> {
                });
    }

    /**
     * Text is shown only when remarks are enabled and non-empty. scrollTo(0, 0) resets the scroll
     * left over from the previous page's remark.
     */
    private void setRemarkInfo(String remark) {
        if (!TextUtils.isEmpty(remark) && mRemarksEnable) {
            mRemarksView.setText(remark);
            mRemarksView.scrollTo(0, 0);
            mRemarksView.setVisibility(View.VISIBLE);
        } else {
            mRemarksView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化文档列表
     */
    @Override
    public void initDocList(List<LPDocListViewModel.DocModel> docList) {
        // Null or empty lists are ignored. An out-of-range stored page is reset to 0. The first
        // call restores the starting page once: from the room's initial page when no doc is
        // pinned, or from the pinned document's saved page unless previewing. Then the matching
        // controller is attached or refreshed.
        if (docList == null || docList.isEmpty()) {
            return;
        }
        if (docList.size() <= currentPageIndex) {
            currentPageIndex = 0;
        }
        AliYunLogHelper.getInstance().addVerboseLog("initDocList " + docList.size());
        if (TextUtils.isEmpty(docId)) {
            this.docList = docList;
            if (!hasRecoverInitPageFromDocAllRes) {
                LPResRoomPageChangeModel model = liveRoom.getDocListVM().getInitPageModel();
                // Converts the initial (docId, page) pair into an absolute index into docList, the
                // form currentPageIndex uses.
                currentPageIndex = liveRoom.getDocListVM().getAbsolutePageIndex(model.docId, model.page);
                hasRecoverInitPageFromDocAllRes = true;
            }
            int animPPTCount = 0;
            int staticPPTCount = 0;
            int h5PPTCount = 0;
            // Steps by each document's totalPage, so only the first entry of each document is
            // counted. Math.max(1, …) keeps an entry with totalPage 0 from stalling the loop. For
            // entries [board with totalPage 1, doc×3 with totalPage 3], i visits 0 and 1, then
            // reaches 4 and stops.
            for (int i = 0; i < this.docList.size(); i += Math.max(1, this.docList.get(i).totalPage)) {
                if (this.docList.get(i).isH5Doc) {
                    h5PPTCount++;
                } else if (!TextUtils.isEmpty(this.docList.get(i).pptUrl)) {
                    animPPTCount++;
                } else {
                    staticPPTCount++;
                }
            }
            AliYunLogHelper.getInstance().addDebugLog("ppt类型，h5课件：" + h5PPTCount + ", 动效课件：" + animPPTCount + ", 静态课件：" + staticPPTCount);
            updatePPTView();
            // The page tag is refreshed for the doc list view-model's current page index, not for
            // currentPageIndex.
            refreshPageTagInfo(getDocListVM().getDocPageIndex());
        } else {
            if (!hasRecoverInitPageFromDocAllRes) {
                int page = 0;
                LPDocumentModel model = liveRoom.getDocListVM().getDocument(docId);
                if (model != null && model.extraModel != null && !isPreviewDoc) {
                    page = model.extraModel.page;
                }
                currentPageIndex = page;
                hasRecoverInitPageFromDocAllRes = true;
            }
            updatePPTView(docId, docList);
        }
    }

    /**
     * Pins the view to one document. Call it before attachLiveRoom and before the list arrives,
     * because initDocList, updatePage and the page checks all branch on docId.
     */
    public void initPCParams(final String docId) {
        this.docId = docId;
    }

    private void loadPPTCanEnable() {
        if (pptvm != null && pptvm.getForbidStudentSwitchPPTState()) {
            if (liveRoom != null && liveRoom.getCurrentUser().getType() != LPConstants.LPUserType.Student) {
            }
        }
        // Each intercepted touch resets the controller: ANIM clears its can-state and enables
        // flipping; STATIC disables paging and calls setLocked(true).
        if (pptViewType == AnimState.ANIM) {
            if (animPPT != null) {
                animPPT.setCanState(false);
                animPPT.setFlipEnable(true);
            }
        } else if (pptViewType == AnimState.STATIC) {
            if (staticPPT != null) {
                staticPPT.setPagingEnabled(false);
                staticPPT.setLocked(true);
            }
        }
    }


    /**
     * 更新 PPT 绝对翻页完成
     */
    @Override
    public void updatePCPage(LPResRoomPageChangeModel pageChangeModel, boolean isNeedRequest) {
        // Applies only to a pinned document whose id matches the event, and only after the list is
        // loaded and outside preview. Only the static manager moves; in ANIM mode the posted
        // action does nothing.
        if (TextUtils.isEmpty(docId) || !docId.equals(pageChangeModel.docId)) {
            return;
        }
        if (docList.isEmpty()) {
            return;
        }
        if (isPreviewDoc) {
            return;
        }
        final int page = pageChangeModel.page;
        this.isNeedRequest = isNeedRequest;
        // Posting through doWhenVisible defers the page switch to the helper built in
        // addLifecycle.
        doWhenVisible.post(() -> {
            if (pptViewType == AnimState.STATIC) {
                staticPPT.showPage(page);
            }
        });
    }

    /**
     * 更新 PPT 相对翻页完成
     */
    @Override
    public void updatePage(int page, boolean isNeedRequest, boolean ignoreState) {
        // Only for views without a pinned doc. Students are blocked while the room forbids student
        // switching, unless ignoreState is set, as the subscription does when forcing maxIndex.
        // Before the list exists the page is only stored, for attachPPT to apply.
        if (!TextUtils.isEmpty(docId)) {
            return;
        }
        if (isPreviewDoc) {
            return;
        }

        if (pptvm != null && pptvm.getForbidStudentSwitchPPTState() && !ignoreState) {
            if (liveRoom != null && liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Student) {
                return;
            }
        }
        if (docList.isEmpty()) {
            currentPageIndex = page;
            return;
        }
        // Stored before posting so that, when the controller reports the selection, onPageSelected
        // knows whether to echo it to the server.
        this.isNeedRequest = isNeedRequest;
        doWhenVisible.post(() -> {
            if (pptViewType == AnimState.ANIM) {
                animPPT.switchPage(isNeedRequest, page);
            } else if (pptViewType == AnimState.STATIC) {
                staticPPT.showPage(page);
            }
        });
    }


    @Override
    public void onPageSelected(int index, String reason) {
        if (docList.size() == 0) {
            return;
        }
        LPDocListViewModel.DocModel doc = docList.get(index);
        if (!isPreviewDoc && isNeedRequest && !liveRoom.isBroadcasting()) {
            if ("0".equals(doc.docId)) {
                pptvm.changePage(doc.docId, doc.pageId);
            } else {
                pptvm.changePage(doc.docId, doc.index);
            }
        }
        isNeedRequest = true;
        if (index < docList.size()) {
            currentPageIndex = index;
        }
        refreshPageTagInfo(index);
        if (pptStatusListener != null) {
            LPAnimPPTPageChangeEndModel pageChangeEndModel = new LPAnimPPTPageChangeEndModel();
            pageChangeEndModel.docId = docList.get(index).docId;
            // page carries the absolute docList index here, not the page inside the document.
            pageChangeEndModel.page = index;
            pptStatusListener.onPageChange(pageChangeEndModel, "");
        }
        // Step 0 is sent because a static page change has no animation step.
        notifyDocAllRes(docList.get(index).docId, docList.get(index).index, 0);
    }

    @Override
    public void onRecordsAllReq(String docId) {
        pptvm.requestGetH5RecordAll(docId);
    }

    @Override
    public void onAnimPPTLoadStart() {
        if (onPPTErrorListener != null) {
            onPPTErrorListener.onAnimPPTLoadStart();
        }
    }

    /**
     * Any error code except -10086 turns animation off and, unless the room holds H5 documents,
     * rebuilds the view as static slides. The listener is told about every error.
     */
    @Override
    public void animPPTErrorFeedBack(int code, String message) {
        if (code != -10086) {
            setAnimPPTEnable(false);
        }
        if (onPPTErrorListener != null) {
            onPPTErrorListener.onAnimPPTLoadError(code, message);
        }
    }

    @Override
    public void animPPTFinishFeedBack() {
        if (onPPTErrorListener != null) {
            onPPTErrorListener.onAnimPPTLoadFinish();
        }
    }

    /**
     * Builds a page_change message flagged is_fake with the page, step and doc_id. It is pushed
     * into the room's doc_all_res subject, so that stream's subscribers also see locally made page
     * changes.
     */
    private void notifyDocAllRes(String docId, int index, int step) {
        JsonObject object = new JsonObject();
        object.addProperty("message_type", "page_change");
        object.addProperty("page", index);
        object.addProperty("step", step);
        object.addProperty("doc_id", docId);
        object.addProperty("is_fake", true);
        liveRoom.getSubjectOfDocAllRes().onNext(object.toString());
    }

    /**
     * H5动态课件页码变化完成
     *
     * @param model 翻页结果
     */
    @Override
    public void onH5PageChangeFinish(LPAnimPPTPageChangeEndModel model) {
        // Models without a docId are ignored. Without a pinned doc, the document-relative page
        // becomes an absolute index, which updates currentPageIndex and the tag; a pinned view
        // uses model.page directly. The relayed message still carries the document-relative page
        // and step.
        if (model.docId == null) {
            return;
        }
        int index = model.page;
        if (TextUtils.isEmpty(docId) || docId.equals("0")) {
            index = liveRoom.getDocListVM().getAbsolutePageIndex(model.docId, model.page);
            currentPageIndex = index;
        }

        animPPT.onPageChangeEnd(model);
        refreshPageTagInfo(index);
        if (pptStatusListener != null) {
            pptStatusListener.onPageChange(model, "");
        }
        notifyDocAllRes(model.docId, model.page, model.step);
    }

    @Override
    public void onH5PageCountChange(String docId, int count) {
        liveRoom.getDocListVM().updateH5DocPageCount(docId, count);
        getRootView().post(() -> {
            if (pptStatusListener != null) {
                pptStatusListener.onH5PageCountChange(docId, count);
            }
        });
    }

    @Override
    public void requestPageAllShapes(LPAnimPPTPageChangeEndModel pageChangeEndModel) {
        if (animPPT != null) {
            animPPT.requestPageShapes(pageChangeEndModel);
        }
    }

    /**
     * Preview always yields false, whatever permission is passed.
     */
    public void changeTouchAble(boolean hasWriteAuth) {
        isTouchable = (!isPreviewDoc) && hasWriteAuth;
        if (pptViewType == AnimState.ANIM) {
            animPPT.setTouchAble(isTouchable);
        } else if (pptViewType == AnimState.STATIC) {
            staticPPT.setEditEnabled(isTouchable);
        }
    }

    /**
     * Does nothing before attachLiveRoom creates pptvm.
     */
    public void switchPPTPage(String docId, int page) {
        if (pptvm == null) {
            return;
        }
        pptvm.changePage(docId, page);
    }

    /**
     * Reloads only when the target type is ANIM and a controller exists.
     */
    public void reloadAnimPPT() {
        if (getTargetPPTViewType() == AnimState.ANIM) {
            if (animPPT != null) {
                animPPT.loadAnimPPTUrl(liveRoom);
            }
        }
    }


    /*
    PPT相关状态监听
     */
    public void setOnPPTStateListener(OnPPTStateListener mPPTListener) {
        this.mPPTStateListener = mPPTListener;
    }


    /**
     * Only the animated controller needs size notifications; STATIC ignores them.
     */
    public void onSizeChange() {
        if (pptViewType == AnimState.ANIM) {
            animPPT.notifySizeChanged();
        }
    }

    @Override
    public void setCurrentWhiteboard(LPAnimPPTPageChangeEndModel pageChangeEndModel) {
        if (animPPT != null) {
            animPPT.updateIdentity(pageChangeEndModel);
        }
    }

    @Override
    public void onDoubleTapEnableChange(boolean doubleTapEnable) {
        isDoubleTapScaleEnable = doubleTapEnable;
        setDoubleTapScaleEnable(doubleTapEnable);
    }

    public void setDoubleTapScaleEnable(boolean enable) {
        isDoubleTapScaleEnable = enable;
        if (staticPPT != null)
            staticPPT.setDoubleTapScaleEnabled(enable);
    }

    @Override
    public void onPageScrolled() {
        if (pptAuth) {
            isNeedRequest = true;
        }
    }

    /**
     * Event type 1 is whiteboard add and 2 is delete. Nothing is sent without a listener or with
     * an empty message.
     */
    private void sendPPTStateMessage(int eventType, boolean success, String message) {
        if(mPPTStateListener!=null){
            if(!TextUtils.isEmpty(message)){
                if(success){
                    mPPTStateListener.onSuccess(eventType, message);
                }else {
                    mPPTStateListener.onError(eventType, message);
                }
            }
        }
    }

    /**
     * 房间是否存在动态ppt
     *
     * @return
     */
    public boolean didRoomContainsAnimPPT() {
        // Also fills an empty docList from the room's view-model as a side effect. Every entry is
        // scanned; with a pinned docId only that document's entries count, and any pptUrl means
        // animated. This path calls liveRoom without a null check, and getTargetPPTViewType
        // reaches it only when liveRoom is set.
        if (docList == null || docList.isEmpty()) {
            docList = liveRoom.getDocListVM().getDocList();
        }
        if (docList == null || docList.isEmpty()) {
            return false;
        }
        for (LPDocListViewModel.DocModel docModel : docList) {
            if ((TextUtils.isEmpty(docId) || docId.equals(docModel.docId)) && !TextUtils.isEmpty(docModel.pptUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same lazy fill as didRoomContainsAnimPPT, but it is skipped without a room. It checks only
     * the first entry of each document, stepping by totalPage as in initDocList.
     */
    public boolean didRoomContainsH5PPT() {
        if ((docList == null || docList.isEmpty()) && liveRoom != null) {
            docList = liveRoom.getDocListVM().getDocList();
        }
        if (docList == null || docList.isEmpty()) {
            return false;
        }
        for (int i = 0; i < docList.size(); i += Math.max(1, docList.get(i).totalPage)) {
            if ((TextUtils.isEmpty(docId) || docId.equals(docList.get(i).docId)) && docList.get(i).isH5Doc) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always false outside NewSmallGroup rooms.
     */
    @Override
    public boolean isH5PPT(String docId) {
        if (liveRoom.getRoomInfo().roomType != LPConstants.LPRoomType.NewSmallGroup) {
            return false;
        }
        return liveRoom.getDocListVM().isContainH5PPTDoc(docId);
    }

    /**
     * The first call adopts the target type. With children present, an unchanged type only
     * refreshes the list; static also gets currentPageIndex first. A changed type rebuilds. For
     * example, a list gaining an H5 doc switches STATIC to ANIM and re-attaches.
     */
    private void updatePPTView() {
        AnimState pptViewType = getTargetPPTViewType();
        if (this.pptViewType == AnimState.NOT_INIT) {
            this.pptViewType = pptViewType;
        }
        if (getChildCount() > 0) {
            if (this.pptViewType == pptViewType) {
                if (this.pptViewType == AnimState.STATIC) {
                    staticPPT.currentPage = currentPageIndex;
                    staticPPT.setDocList(docList);
                } else {
                    animPPT.setDocList(docList);
                }
            } else {
                this.pptViewType = pptViewType;
                destroyChildViews();
                attachPPT();
            }
        } else {
            attachPPT();
        }
    }

    /**
     * Refills docList in place with only the pinned document's entries, then attaches or refreshes
     * as usual.
     */
    private void updatePPTView(String pcDocId, List<LPDocListViewModel.DocModel> docModels) {
        docId = pcDocId;
        if (this.docList == null) {
            this.docList = new ArrayList<>();
        } else {
            this.docList.clear();
        }

        for (LPDocListViewModel.DocModel docModel : docModels) {
            if (pcDocId.equals(docModel.docId)) {
                this.docList.add(docModel);
            }
        }
        updatePPTView();
    }

    public void updateStaticPPT() {
        if (staticPPT != null) {
            staticPPT.notifyDataChanged();
        }
    }

    /**
     * Every subscription goes into compositeDisposable, so destroy cancels them together. If the
     * room has no speak queue, the method returns early, and the drawing-auth, painter and
     * whiteboard add/delete subscriptions are never made.
     */
    private void startSubscription() {
        // While students may not switch pages, the view jumps to maxIndex (skipped while it is
        // unset) and the tag is hidden for students unless shown explicitly; page turning is then
        // disabled. When switching is allowed again, the tag returns and turning is re-enabled.
        compositeDisposable.add(pptvm.getStudentSwitchPPTStateSubscribe()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(isOpen -> {
            if (isOpen) {
                if (maxIndex == Integer.MAX_VALUE) {
                    return;
                }
                // 关闭状态
                updatePage(maxIndex, true, true);
                if (getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
                    if (showPPTPageView == null) {
                        mPageTv.setVisibility(View.GONE);
                    } else {
                        mPageTv.setVisibility(showPPTPageView ? View.VISIBLE : View.GONE);
                    }
                }
                setPPTTurnPagesAuth(false);
            } else {
                if (showPPTPageView == null) {
                    mPageTv.setVisibility(View.VISIBLE);
                } else {
                    mPageTv.setVisibility(showPPTPageView ? View.VISIBLE : View.GONE);
                }
                setPPTTurnPagesAuth(true);
            }
        }));
        // Added, full and snapshot H5 records are merged into one stream. Records for other
        // documents are filtered out before the hop to the main thread.
        compositeDisposable.add(pptvm.getObservableOfH5RecordAdd()
                .mergeWith(pptvm.getObservableOfH5RecordAll())
                .mergeWith(pptvm.getObservableOfSnapShotUpdate())
                .filter(this::checkRecordValid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonModel -> {
                    animPPT.onRecordChange(jsonModel);
                })
        );
        // Document control decides whether the animated controller syncs page changes. Losing it
        // while a max page is known forces the view back to maxIndex.
        compositeDisposable.add(liveRoom.getObservableOfAdminAuth()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    if (animPPT != null) {
                        animPPT.setPageChangeSync(model.documentControl);
                    }
                    if (!model.documentControl && maxIndex != Integer.MAX_VALUE) {
                        setCurrentPageIndex(maxIndex);
                        if (pptViewType == AnimState.ANIM) {
                            animPPT.switchPage(true, maxIndex);
                        }
                    }
                }));
        if (liveRoom.getSpeakQueueVM() == null) {
            return;
        }
        compositeDisposable.add(liveRoom.getSpeakQueueVM()
                .getPublishSubjectOfStudentDrawingAuth()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(canDraw -> !isPreviewDoc)
                .subscribe(canDraw -> {
                    // Losing drawing permission sets Normal mode and ends the current stroke, or
                    // resets the static adapter, before the touch flag is updated.
                    if (!canDraw) {
                        if (pptViewType == AnimState.ANIM) {
                            animPPT.setEditMode(LPConstants.PPTEditMode.Normal);
                            animPPT.endTouch();
                        } else if (pptViewType == AnimState.STATIC) {
                            staticPPT.setEditMode(LPConstants.PPTEditMode.Normal);
                            staticPPT.resetAdapter();
                        }
                    }
                    changeTouchAble(canDraw);
                }));
        // Only a revoked painter permission acts here; a granted one leaves the canvas mode
        // unchanged.
        compositeDisposable.add(liveRoom.getObservableOfAdminAuth()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(authModel -> !isPreviewDoc)
                .subscribe((authModel) -> {
                    if (!authModel.painter) {
                        setPPTCanvasMode(false);
                    }
                }));
        compositeDisposable.add(liveRoom.getDocListVM()
                .getKVOSubjectPPTWhiteboardAdd()
                .newObservableOfParameterChanged()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe((integer)->{
                    if(mPPTStateListener==null){
                        return;
                    }
                    // -1 reports the add as failed; any other value is passed as the success
                    // message text.
                    if(integer == -1){
                        sendPPTStateMessage(1,false, getResources().getString(R.string.string_code_ppt_whiteboard_error_add));
                    }else {
                        sendPPTStateMessage(1,true, String.valueOf(integer));
                    }
                }));

        compositeDisposable.add(liveRoom.getDocListVM()
                .getKVOSubjectPPTWhiteboardDelete()
                .newObservableOfParameterChanged()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe((integer)->{
                    if(mPPTStateListener==null){
                        return;
                    }
                    if(integer == -1){
                        sendPPTStateMessage(2,false, getResources().getString(R.string.string_code_ppt_whiteboard_error_delete));
                    }else {
                        sendPPTStateMessage(2,true, String.valueOf(integer));
                    }
                }));

    }

    /**
     * Returns null here, so page info is never pushed into the presenter or PPTVM from this class.
     */
    public WhiteboardView.DocPageInfo getWhiteboardPageInfo() {
        return null;
    }

    /**
     * Locates the target page: relative info gives docId and page directly, otherwise the entry in
     * docList is looked up. Out-of-range positions drop the shape. Doodle shapes are converted
     * with flag 0 and others with 1. Whiteboard documents send a page id, real documents their
     * page index.
     */
    @Override
    public void sendShape(Shape shape, LPWhiteboardViewInfo whiteboardViewInfo) {
        String docId;
        int index;
        if (whiteboardViewInfo.useRelativePage) {
            index = whiteboardViewInfo.pageIndexOfDocList;
            docId = whiteboardViewInfo.docId;
        } else {
            if (whiteboardViewInfo.pageIndexOfDocList < 0 || whiteboardViewInfo.pageIndexOfDocList >= docList.size()) {
                return;
            }
            LPDocListViewModel.DocModel docModel = docList.get(whiteboardViewInfo.pageIndexOfDocList);
            index = docModel.index;
            docId = docModel.docId;
        }
        LPResRoomShapeSingleModel singleModel = new LPResRoomShapeSingleModel();
        singleModel.shape = LPShapeConverter.getModelFromShape(shape,
                whiteboardViewInfo.viewWidth,
                whiteboardViewInfo.viewHeight,
                whiteboardViewInfo.offsetWidth,
                whiteboardViewInfo.offsetHeight,
                shape instanceof DoodleShape ? 0 : 1);
        singleModel.docId = docId;
        if ("0".equals(docId)) {
            if (whiteboardViewInfo.useRelativePage) {
                singleModel.page = whiteboardViewInfo.pageOfCurrentDoc;
            } else {
                singleModel.page = docList.get(index).pageId;//白板页使用 pageId
            }
        } else {//单纯课件
            singleModel.page = index;
        }
        singleModel.shape.dashType = whiteboardViewInfo.dashType;
        shapeVM.requestShapeAdd(singleModel, whiteboardViewInfo.hasAppend);
    }

    /**
     * Like sendShape but for one appended stroke segment. Preview drops it, conversion always uses
     * flag 0, and isEnd plus appendIndex are added.
     */
    @Override
    public void sendShapeAppend(Shape shape, LPWhiteboardViewInfo whiteboardViewInfo, int appendIndex) {
        if (isPreviewDoc) {
            return;
        }
        String docId;
        int index;
        if (whiteboardViewInfo.useRelativePage) {
            index = whiteboardViewInfo.pageIndexOfDocList;
            docId = whiteboardViewInfo.docId;
        } else {
            if (whiteboardViewInfo.pageIndexOfDocList < 0 || whiteboardViewInfo.pageIndexOfDocList >= docList.size()) {
                return;
            }
            LPDocListViewModel.DocModel docModel = docList.get(whiteboardViewInfo.pageIndexOfDocList);
            index = docModel.index;
            docId = docModel.docId;
        }
        LPResRoomShapeSingleModel singleModel = new LPResRoomShapeSingleModel();
        singleModel.shape = LPShapeConverter.getModelFromShape(shape,
                whiteboardViewInfo.viewWidth,
                whiteboardViewInfo.viewHeight,
                whiteboardViewInfo.offsetWidth,
                whiteboardViewInfo.offsetHeight,
                0);
        singleModel.docId = docId;
        if ("0".equals(docId)) {
            if (whiteboardViewInfo.useRelativePage) {
                singleModel.page = whiteboardViewInfo.pageOfCurrentDoc;
            } else {
                singleModel.page = docList.get(index).pageId;//白板页使用 pageId
            }
        } else {//单纯课件
            singleModel.page = index;
        }
        singleModel.shape.isEnd = whiteboardViewInfo.isEnd;
        singleModel.shape.index = appendIndex;
        shapeVM.requestShapeAppend(singleModel);
    }

    /**
     * A negative position or a null list sends nothing. Each shape is converted with flag 1 and
     * sent in one update, and page is the index itself even for whiteboards.
     */
    @Override
    public void shapeUpdate(List<Shape> shapeList, LPWhiteboardViewInfo info) {
        if (info.pageIndexOfDocList < 0 || shapeList == null) {
            return;
        }
        int index;
        String docId;
        if (info.useRelativePage) {
            index = info.pageIndexOfDocList;
            docId = info.docId;
        } else {
            LPDocListViewModel.DocModel docModel = docList.get(info.pageIndexOfDocList);
            index = docModel.index;
            docId = docModel.docId;
        }

        LPResRoomShapeMultipleModel shapeMultipleModel = new LPResRoomShapeMultipleModel();
        List<LPShapeModel> shapes = new ArrayList<>();
        for (Shape shape : shapeList) {
            shapes.add(LPShapeConverter.getModelFromShape(shape,
                    info.viewWidth,
                    info.viewHeight,
                    info.offsetWidth,
                    info.offsetHeight,
                    1));
        }
        shapeMultipleModel.shapeList = shapes;
        shapeMultipleModel.docId = docId;
        shapeMultipleModel.page = index;

        shapeVM.requestShapeUpdate(shapeMultipleModel);
    }

    /**
     * Always reports success once the delete request is queued.
     */
    @Override
    public boolean eraseShape(Shape shape, String docId, int index) {
        shapeVM.eraseShape(new LPResRoomShapeDelModel(docId, index, shape.id));
        return true;
    }

    /**
     * Hover traces are sent only when the partner config allows traces before drawing; they then
     * go out as a Doodle with the paint colour as a hex stroke. Only LaserShape instances are
     * finally sent.
     */
    @Override
    public void laserShapeUpdate(Shape shape, LPWhiteboardViewInfo info) {
        if (shape == null) {
            return;
        }
        if (shape.isHoverTrace && !liveRoom.getPartnerConfig().livePainterShowTraceBeforeDraw) {
            return;
        }
        String docId;
        int index;
        if (info.useRelativePage) {
            index = info.pageIndexOfDocList;
            docId = info.docId;
        } else {
            LPDocListViewModel.DocModel docModel = docList.get(info.pageIndexOfDocList);
            index = docModel.index;
            docId = docModel.docId;
        }
        LPResRoomShapeSingleModel singleModel = new LPResRoomShapeSingleModel();
        singleModel.shape = LPShapeConverter.getModelFromShape(shape,
                info.viewWidth,
                info.viewHeight,
                info.offsetWidth,
                info.offsetHeight,
                1);
        if (shape.isHoverTrace && liveRoom.getPartnerConfig().livePainterShowTraceBeforeDraw) {
            singleModel.shape.setShapeType(LPConstants.ShapeType.Doodle);
            singleModel.shape.strokeStyle = LPShapeConverter.getColorHex(shape.getPaint().getColor());
        }
        singleModel.docId = docId;
        singleModel.page = index;
        if (shape instanceof LaserShape) {
            shapeVM.requestShapeLaserUpdate(singleModel);
        }
    }
}
