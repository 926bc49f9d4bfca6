/*
 * Shows one document page as an image fitted into the view, and lets the user zoom, pan, draw,
 * select and erase shapes on it. baseMatrix fits and centres the page, suppMatrix holds the user's
 * zoom and pan, and drawMatrix combines the two. drawMatrix draws shapes stored in page
 * coordinates, and its inverse turns touches into page coordinates. A touch goes first to pen
 * hover, then to drawing when drawing is enabled, and otherwise to the tap and pinch detectors.
 * Finished local shapes get an id and go out through the send listener, while room shapes arrive
 * as models from ShapeDispatcher. After destroy, touches are refused and all listeners are
 * dropped.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;

import com.baijiayun.livecore.GestureCallback;
import com.baijiayun.livecore.TouchGestureDetector;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPMotionEvent;
import com.baijiayun.livecore.models.LPPointF;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.LPWhiteboardViewInfo;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnScaleChangedListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.util.LPShapeConverter;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.RectBoundaryShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.SingleArrowShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * One page: its image, fitted into the view and zoomable, and the shapes drawn on it. Shapes are
 * kept in page coordinates (the image's pixels, or the view's when there is no image). In
 * ShapeMode with a shape type set, touches draw a shape, which goes out through the send
 * listener; a long press selects shapes for eraseShapes.
 */
public class Whiteboard extends ImageView implements GestureCallback {

    public interface OnPageSelectedListener {
        void onPageSelected(int index, String reason);
    }

    public interface onPageScrolledListener {
        void onPageScrolled();
    }

    /**
     * Called with the selected shapes whenever the selection changes; an empty list means none.
     */
    public interface OnShapeSelectedListener {
        /**
         * Receives a copy, so changes the listener makes to the list do not alter the board's
         * selection.
         */
        void onShapeSelected(List<Shape> selectedShapes);
    }

    /**
     * The upper bound on suppMatrix's zoom, relative to the fitted page: setScale throws outside
     * [1, 3] and pinch clamps to that range.
     */
    private static final float MAX_SCALE = 3f;
    /**
     * A double tap switches between this zoom and 1.
     */
    private static final float DOUBLE_TAP_SCALE = 2f;
    private static final int MARKER_ALPHA = 0x80;

    // the page shown: docId and index inside the document, pageId for whiteboard pages (docId
    // "0"), and currentIndex, the position in the room's doc list
    protected String docId = "";
    /**
     * For document pages this is the index the room addresses; isShowingPage uses it unless docId
     * is "0".
     */
    protected int page;
    protected int pageId;
    protected int currentIndex;
    protected boolean isAnimPPT;

    // index of the backup picture host the page image loads from; -1 is the default host
    public int backupPicHostIndex = -1;
    public boolean isLoadLargePic;
    // the load of the page image under way, kept for as long as the page lives
    private Target<Bitmap> target;
    /**
     * The size given with the page image, 0 until set; getPageWidth and getPageHeight fall back to
     * it when the drawable has no size.
     */
    private int currentWidth;
    private int currentHeight;

    /**
     * drawMatrix is baseMatrix followed by suppMatrix, rebuilt only in applyMatrix; every change
     * to the other two has to go through applyMatrix to show.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();

    /**
     * The drawing order: later entries are painted over earlier ones, and toggleSelection searches
     * from the end so that the topmost shape is hit.
     */
    protected final List<Shape> shapeList = new ArrayList<>();
    /**
     * After each updateSelection this holds only shapes still in shapeList; entries that are no
     * longer shown are dropped.
     */
    protected final List<Shape> selectedShapes = new ArrayList<>();
    private RectBoundaryShape selectionBoundary;
    /**
     * The stroke being drawn. It is not in shapeList until it is released and accepted, and it is
     * painted above the stored shapes.
     */
    private Shape drawingShape;
    private LaserShape laserShape;
    /**
     * The page point tapped in Text mode. It waits for sendDrawTextConfirmed, which uses it once
     * and clears it.
     */
    private LPPointF textPoint;

    protected LPConstants.PPTEditMode editMode = LPConstants.PPTEditMode.Normal;
    protected LPConstants.ShapeType customShapeType;
    protected LPConstants.LPPPTShowWay showWay = LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN;
    /**
     * Decides in canOperate whether every shape can be selected, and is stamped on the shapes
     * drawn here.
     */
    protected LPConstants.LPUserType userRole = LPConstants.LPUserType.Student;
    protected int shapeColor = Color.parseColor("#FF1795FF");
    // widths and text size are in view pixels at the zoom the shape is drawn at
    protected float shapeStrokeWidth = 4f;
    /**
     * Used for marker doodles only; shapeStrokeWidth covers plain doodles, rectangles and arrows.
     */
    protected float customShapeStrokeWidth = 2f;
    protected int paintTextSize = 24;
    protected boolean touchAble = true;
    protected boolean previewDoc;
    protected boolean pptAuth;
    protected boolean flipEnable = true;
    protected boolean zoomable = true;
    protected boolean doubleTapScaleEnable = true;
    protected boolean enableStudentOperatePaint;
    protected boolean enableEraseTeacherPaint;
    protected boolean showPaintOwnerEnable;
    /**
     * Set by destroy; afterwards onTouchEvent and toggleSelection refuse all input.
     */
    protected boolean destroyed;

    protected WhiteboardView.LPShapeSendListener shapeSendListener;
    protected OnPageSelectedListener onPageSelectedListener;
    protected WhiteboardView.OnWindowSizeListener onWindowSizeListener;
    protected OnShapeSelectedListener onShapeSelectedListener;
    protected OnViewTapListener onViewTapListener;
    protected OnDoubleTapListener onDoubleTapListener;
    protected OnScaleChangedListener onScaleChangedListener;

    /**
     * tapDetector handles single taps, double taps and long presses; gestureDetector reports
     * pinches and drags back through the GestureCallback methods.
     */
    private final GestureDetector tapDetector;
    private final TouchGestureDetector gestureDetector;

    public Whiteboard(Context context) {
        this(context, null);
    }

    public Whiteboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect when the scale type is MATRIX.
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new TouchGestureDetector(context, this);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(Whiteboard.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onDoubleTapListener != null) {
                    onDoubleTapListener.onDoubleTap(Whiteboard.this, e.getX(), e.getY());
                }
                // Example: at zoom 1.5 a double tap goes to 2 and the listener gets 2 / 1.5 ≈
                // 1.33; at zoom 2 or more it goes back to 1.
                if (doubleTapScaleEnable && isZoomEnabled()) {
                    float scale = getScale();
                    float target = scale < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : 1f;
                    // Zooms around the tap point; applyMatrix then brings the page back within
                    // bounds.
                    setScale(target, e.getX(), e.getY(), false);
                    if (onScaleChangedListener != null) {
                        onScaleChangedListener.onScaleChange(target / scale, e.getX(), e.getY());
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press on a shape selects it, or unselects it if it is already selected.
                toggleSelection(e.getX(), e.getY());
            }
        });
    }

    // ---- page identity and image ----

    public void setIdentity(String docId, int page, int pageId) {
        this.docId = docId == null ? "" : docId;
        this.page = page;
        this.pageId = pageId;
    }

    /**
     * Whether this board shows the page the room addresses as (docId, page): whiteboard pages by
     * their pageId, document pages by their index.
     */
    public boolean isShowingPage(String docId, int page) {
        if (!TextUtils.equals(this.docId, docId)) {
            return false;
        }
        // Example: a board with docId "0", pageId 7 and page 2 matches a room event for page 7 but
        // not for page 2; with any other docId the same board would match page 2.
        return "0".equals(docId) ? pageId == page : this.page == page;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setAnimPPT(boolean animPPT) {
        isAnimPPT = animPPT;
    }

    public void setTarget(Target<Bitmap> target) {
        this.target = target;
    }

    /**
     * The page size set with the page image; without one, the page's own size (the view's over
     * an animated PPT).
     */
    public int getCurrentWidth() {
        return currentWidth > 0 ? currentWidth : getPageWidth();
    }

    public void setCurrentWidth(int currentWidth) {
        this.currentWidth = currentWidth;
    }

    public int getCurrentHeight() {
        return currentHeight > 0 ? currentHeight : getPageHeight();
    }

    public void setCurrentHeight(int currentHeight) {
        this.currentHeight = currentHeight;
    }

    /**
     * Where the page's top-left corner lies in the view.
     */
    public int getOffsetWidth() {
        // The x translation of drawMatrix; for example, about 167 when an 800 x 600 page is fitted
        // into a 1000 x 500 view without zoom.
        return (int) getMatrixValue(drawMatrix, Matrix.MTRANS_X);
    }

    public int getOffsetHeight() {
        return (int) getMatrixValue(drawMatrix, Matrix.MTRANS_Y);
    }

    /**
     * Starts a new page image of width x height: the zoom goes back to 1.
     */
    public void resetDisplayRec(int width, int height) {
        currentWidth = width;
        currentHeight = height;
        // The old zoom and pan are dropped before refitting, so translations made for the previous
        // image do not carry over.
        suppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // the constructor of ImageView may get here before the fields exist
        if (suppMatrix != null) {
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits the page to the new size before the listener is told.
        updateBaseMatrix();
        if (onWindowSizeListener != null) {
            onWindowSizeListener.onSizeChange();
        }
    }

    protected final int getPageWidth() {
        Drawable drawable = getDrawable();
        // The drawable's own size takes precedence over currentWidth; the view width is the last
        // fallback for a board with neither an image nor a size.
        if (drawable != null && drawable.getIntrinsicWidth() > 0) {
            return drawable.getIntrinsicWidth();
        }
        return currentWidth > 0 ? currentWidth : getWidth();
    }

    protected final int getPageHeight() {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicHeight() > 0) {
            return drawable.getIntrinsicHeight();
        }
        return currentHeight > 0 ? currentHeight : getHeight();
    }

    /**
     * Fits the page into the view, centred, keeping its aspect ratio.
     */
    private void updateBaseMatrix() {
        baseMatrix.reset();
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int pageWidth = getPageWidth();
        int pageHeight = getPageHeight();
        if (viewWidth > 0 && viewHeight > 0 && pageWidth > 0 && pageHeight > 0) {
            // Example: an 800 x 600 page in a 1000 x 500 view gets the scale min(1.25, 0.833) =
            // 0.833, is drawn 667 x 500 and is shifted by (167, 0).
            float scale = Math.min(viewWidth / pageWidth, viewHeight / pageHeight);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - pageWidth * scale) / 2, (viewHeight - pageHeight * scale) / 2);
        }
        // When any size is 0, baseMatrix stays the identity and the page is drawn unscaled until
        // layout gives sizes.
        applyMatrix();
    }

    private void applyMatrix() {
        checkBounds();
        // checkBounds has to correct suppMatrix before drawMatrix is rebuilt from it.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
        invalidate();
    }

    /**
     * Keeps a zoomed page covering the view, and a page smaller than the view centred in it.
     */
    private void checkBounds() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(suppMatrix);
        RectF rect = new RectF(0, 0, getPageWidth(), getPageHeight());
        matrix.mapRect(rect);
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float dx = 0;
        float dy = 0;
        // Example: a page drawn 667 px wide in a 1000 px view with its left edge at 100 gets dx =
        // 166.5 - 100 = 66.5; a page zoomed to 2000 px with its left edge at 50 gets dx = -50, so
        // no gap shows.
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        // The correction is stored in suppMatrix, so it stays in place for later pans and zooms.
        suppMatrix.postTranslate(dx, dy);
    }

    public float getScale() {
        // The zoom relative to the fitted page, 1 when not zoomed; panning does not change it.
        return getMatrixValue(suppMatrix, Matrix.MSCALE_X);
    }

    public void setScale(float scale, float focusX, float focusY, boolean animate) {
        if (scale < 1f || scale > MAX_SCALE) {
            throw new IllegalArgumentException("Scale must be within [1, " + MAX_SCALE + "]");
        }
        // setScale replaces any earlier pan as well; checkBounds in applyMatrix then moves the
        // page back within bounds.
        suppMatrix.setScale(scale, scale, focusX, focusY);
        applyMatrix();
    }

    private static float getMatrixValue(Matrix matrix, int index) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }

    private boolean isZoomEnabled() {
        // Animated PPT pages never zoom, whatever zoomable is set to.
        return zoomable && !isAnimPPT;
    }

    private LPPointF toPagePoint(float x, float y) {
        Matrix inverse = new Matrix();
        // If drawMatrix cannot be inverted, inverse stays the identity and view coordinates are
        // used unchanged.
        drawMatrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new LPPointF(point[0], point[1]);
    }

    // page units per view pixel at the current zoom
    private float getPageUnit() {
        // Example: a page fitted at 0.5 view px per page px gives a radius of 0.5, so one view
        // pixel is 2 page units and a 4 px stroke is stored as 8. A radius of 0 gives 1.
        float radius = drawMatrix.mapRadius(1f);
        return radius > 0 ? 1f / radius : 1f;
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Painted in this order: stored shapes, the stroke in progress, the laser, and the
        // selection frame on top.
        for (Shape shape : shapeList) {
            shape.onDraw(canvas, drawMatrix);
        }
        if (drawingShape != null) {
            drawingShape.onDraw(canvas, drawMatrix);
        }
        if (laserShape != null) {
            laserShape.onDraw(canvas, drawMatrix);
        }
        if (selectionBoundary != null) {
            selectionBoundary.onDraw(canvas, drawMatrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Wraps the platform event so that touches and writing-board packets take one path.
        LPMotionEvent motionEvent = new LPMotionEvent();
        motionEvent.setMotionEvent(event);
        return onTouchEvent(motionEvent);
    }

    /**
     * Handles a touch or a pen packet of the writing board.
     */
    public boolean onTouchEvent(LPMotionEvent event) {
        if (destroyed) {
            return false;
        }
        MotionEvent motionEvent = event.getMotionEvent();
        boolean multiTouch = motionEvent != null && motionEvent.getPointerCount() > 1;
        // Hover and leave are handled first, so a hovering pen moves the laser even when drawing
        // is off.
        if (event.isActionHover() || event.isActionLeave()) {
            onPenHover(event);
            return true;
        }
        // While drawing is enabled, single-finger events never reach the detectors, so taps,
        // double taps and long presses do nothing in that mode.
        if (isDrawingEnabled() && !multiTouch) {
            drawShape(event);
            return true;
        }
        if (multiTouch && drawingShape != null) {
            // a second finger turns the stroke into a zoom
            drawingShape = null;
            invalidate();
        }
        // A writing-board packet without a MotionEvent stops here.
        if (motionEvent == null) {
            return false;
        }
        // Both detectors see every event: one handles taps and long presses, the other pinches and
        // drags.
        tapDetector.onTouchEvent(motionEvent);
        gestureDetector.onTouchEvent(motionEvent);
        return true;
    }

    protected boolean isDrawingEnabled() {
        // All four conditions must hold: touch is allowed, this is not a preview, the mode is
        // ShapeMode, and a shape type is chosen.
        return touchAble && !previewDoc && editMode == LPConstants.PPTEditMode.ShapeMode && customShapeType != null;
    }

    private void drawShape(LPMotionEvent event) {
        LPPointF point = toPagePoint(event.getX(), event.getY());
        if (event.isActionDown()) {
            ViewParent parent = getParent();
            if (parent != null) {
                // the pager must not page while a shape is drawn
                parent.requestDisallowInterceptTouchEvent(true);
            }
            // Text only records the point; nothing is drawn until sendDrawTextConfirmed supplies
            // the text.
            if (customShapeType == LPConstants.ShapeType.Text) {
                textPoint = point;
            } else if (customShapeType == LPConstants.ShapeType.Mouse) {
                moveLaser(point, false);
            } else if (customShapeType == LPConstants.ShapeType.Rectangle || customShapeType == LPConstants.ShapeType.Arrow) {
                drawingShape = newOutline();
                drawingShape.setSourcePoint(point);
            } else {
                // Any other type, including doodle and marker doodle, starts a free stroke with
                // the press as its first point.
                drawingShape = newDoodle();
                drawingShape.appendPoint(point);
            }
        } else if (event.isActionMove()) {
            if (customShapeType == LPConstants.ShapeType.Mouse) {
                moveLaser(point, false);
            } else if (drawingShape != null) {
                drawingShape.appendPoint(point);
            }
        } else if (event.isActionUp() || event.isActionCancel()) {
            if (customShapeType == LPConstants.ShapeType.Mouse) {
                // On release the laser is only dropped locally; no final update is sent from here.
                laserShape = null;
            } else if (drawingShape != null) {
                Shape shape = drawingShape;
                drawingShape = null;
                // A cancel discards the stroke; only a release stores and sends it, with the
                // release point appended last.
                if (event.isActionUp()) {
                    shape.appendPoint(point);
                    addLocalShape(shape);
                }
            }
        }
        invalidate();
    }

    private DoodleShape newDoodle() {
        boolean marker = customShapeType == LPConstants.ShapeType.MarkerDoodle;
        Paint paint = new Paint();
        paint.setColor(shapeColor);
        if (marker) {
            paint.setAlpha(MARKER_ALPHA);
        }
        // Widths are converted to page units, so the stroke looks as wide as chosen at the current
        // zoom.
        paint.setStrokeWidth((marker ? customShapeStrokeWidth : shapeStrokeWidth) * getPageUnit());
        DoodleShape shape = new DoodleShape(paint);
        shape.isMarker = marker;
        return shape;
    }

    /**
     * A rectangle or an arrow, from the point pressed to the point dragged to.
     */
    private Shape newOutline() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(shapeColor);
        // Outlines take shapeStrokeWidth without converting it to page units.
        paint.setStrokeWidth(shapeStrokeWidth);
        if (customShapeType == LPConstants.ShapeType.Arrow) {
            return new SingleArrowShape(paint, true, false);
        }
        RectBoundaryShape shape = new RectBoundaryShape(paint, getContext());
        shape.setScaleEnable(false);
        return shape;
    }

    /**
     * Keeps a finished shape of this user and sends it to the room.
     */
    private void addLocalShape(Shape shape) {
        // Shapes that isValid rejects are neither kept nor sent.
        if (!shape.isValid()) {
            return;
        }
        // A random UUID without dashes, 32 hex characters; the room sends it back and
        // addShapeModel uses it to skip the echo.
        shape.id = UUID.randomUUID().toString().replace("-", "");
        shape.number = LPShapeConverter.getUserNumber();
        // Setting userType marks the shape as drawn on this board; getShapeFromModel does not set
        // it, and isOwnShape relies on that difference.
        shape.userType = userRole;
        shapeList.add(shape);
        if (shapeSendListener != null) {
            shapeSendListener.sendShape(shape, getViewInfo());
        }
    }

    /**
     * Shows the laser at point and sends its position; a hover trace is a hovering pen.
     */
    private void moveLaser(LPPointF point, boolean hoverTrace) {
        if (laserShape == null) {
            // One laser object lives until release, leave or touchEnd, and each new position is
            // appended to it.
            laserShape = new LaserShape(new Paint());
            laserShape.id = "laser";
        }
        laserShape.isHoverTrace = hoverTrace;
        laserShape.appendPoint(point);
        if (shapeSendListener != null) {
            // Every move is sent, not only the final one.
            shapeSendListener.laserShapeUpdate(laserShape, getViewInfo());
        }
    }

    private void onPenHover(LPMotionEvent event) {
        // A leave, or hovering while touch is off or in preview, removes the laser.
        if (event.isActionLeave() || !touchAble || previewDoc) {
            laserShape = null;
        } else {
            moveLaser(toPagePoint(event.getX(), event.getY()), true);
        }
        invalidate();
    }

    /**
     * Where this board's shapes belong. Page coordinates are the page's own pixels, so the page
     * size is the view size and there is no offset.
     */
    protected LPWhiteboardViewInfo getViewInfo() {
        LPWhiteboardViewInfo info = new LPWhiteboardViewInfo();
        info.useRelativePage = isAnimPPT;
        // Over an animated PPT the page index is relative to the document; otherwise it is the
        // position in the room's doc list.
        info.pageIndexOfDocList = isAnimPPT ? page : currentIndex;
        info.docId = docId;
        // Whiteboard pages (docId "0") are addressed by pageId, matching isShowingPage.
        info.pageOfCurrentDoc = "0".equals(docId) ? pageId : page;
        info.viewWidth = getPageWidth();
        info.viewHeight = getPageHeight();
        info.isEnd = true;
        return info;
    }

    /**
     * Places the text at the point tapped in Text mode, or with a textEditId, sets the text of
     * that text shape. Without either, or without text, nothing happens.
     */
    public void sendDrawTextConfirmed(String textEditId, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // An edit id takes precedence over a pending tap point.
        if (!TextUtils.isEmpty(textEditId)) {
            Shape shape = findShape(textEditId);
            if (shape instanceof TextShape) {
                ((TextShape) shape).setText(text);
                if (shapeSendListener != null) {
                    // An edit is sent as an update of the existing shape, not as a new one.
                    shapeSendListener.shapeUpdate(Collections.singletonList(shape), getViewInfo());
                }
                invalidate();
            }
            // Returns even when no text shape has that id, so a pending tap point stays for a
            // later call.
            return;
        }
        if (textPoint == null) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(shapeColor);
        TextShape shape = new TextShape(paint);
        // Example: a text size of 24 px at 2 page units per pixel gives 48; the result is rounded
        // and never below 1.
        shape.setTextSize(Math.max(1, Math.round(paintTextSize * getPageUnit())));
        shape.setSourcePoint(textPoint);
        shape.setText(text);
        // Cleared before the shape is added, so one tap places exactly one text.
        textPoint = null;
        addLocalShape(shape);
        invalidate();
    }

    /**
     * Redraws, so text shapes measure their bounds again.
     */
    public void invalidateTextBoundary() {
        invalidate();
    }

    /**
     * Drops a shape or laser still being drawn.
     */
    public void touchEnd() {
        // The stored shapes and the selection are not touched.
        drawingShape = null;
        laserShape = null;
        textPoint = null;
        invalidate();
    }

    public void forceTouchEnd() {
        touchEnd();
    }

    // ---- selection and erasing ----

    /**
     * Teachers and assistants may select any shape, others their own, or everyone's when
     * enableStudentOperatePaint is set.
     */
    private boolean canOperate(Shape shape) {
        // Teachers and assistants may always operate.
        if (userRole == LPConstants.LPUserType.Teacher || userRole == LPConstants.LPUserType.Assistant) {
            return true;
        }
        return enableStudentOperatePaint || isOwnShape(shape);
    }

    private boolean isOwnShape(Shape shape) {
        // A shape with a userType was drawn on this board. Any other shape counts as the user's
        // own only when its number equals the one set in LPShapeConverter.
        return shape.userType != null || TextUtils.equals(shape.number, LPShapeConverter.getUserNumber());
    }

    private void toggleSelection(float x, float y) {
        if (destroyed || !touchAble || previewDoc) {
            return;
        }
        LPPointF point = toPagePoint(x, y);
        // A hit margin of 10 view pixels, converted to page units so it looks the same on screen
        // at any zoom.
        float slop = 10 * getPageUnit();
        // Searches from the end so that the topmost shape under the press wins, and only one shape
        // toggles per press.
        for (int i = shapeList.size() - 1; i >= 0; i--) {
            Shape shape = shapeList.get(i);
            // Lasers, and shapes this user may not operate, are skipped.
            if (shape instanceof LaserShape || !canOperate(shape)) {
                continue;
            }
            RectF boundary = shape.getBoundary();
            if (boundary == null) {
                continue;
            }
            // A negative inset grows the box by slop on every side.
            boundary.inset(-slop, -slop);
            if (boundary.contains(point.x, point.y)) {
                // A long press on a shape that is already selected unselects it.
                if (!selectedShapes.remove(shape)) {
                    selectedShapes.add(shape);
                }
                updateSelection(true);
                return;
            }
        }
    }

    /**
     * Frames the selected shapes, with their owners' names when showPaintOwnerEnable is set, and
     * tells the listener when the selection has changed. Shapes no longer shown are unselected.
     */
    private void updateSelection(boolean changed) {
        // retainAll reports whether it removed anything, so shapes that the room deleted or
        // replaced count as a change in the selection.
        changed |= selectedShapes.retainAll(shapeList);
        if (selectedShapes.isEmpty()) {
            selectionBoundary = null;
        } else {
            // The frame is the union of the selected shapes' boundaries; shapes without a boundary
            // do not extend it.
            RectF frame = null;
            List<String> owners = new ArrayList<>();
            for (Shape shape : selectedShapes) {
                RectF boundary = shape.getBoundary();
                if (boundary != null) {
                    if (frame == null) {
                        frame = new RectF(boundary);
                    } else {
                        frame.union(boundary);
                    }
                }
                // Each owner name is listed once, in selection order.
                if (!TextUtils.isEmpty(shape.userName) && !owners.contains(shape.userName)) {
                    owners.add(shape.userName);
                }
            }
            Paint paint = new Paint();
            paint.setColor(shapeColor);
            paint.setStrokeWidth(1);
            selectionBoundary = new RectBoundaryShape(paint, getContext());
            selectionBoundary.setBoundaryRect(frame);
            selectionBoundary.setScaleEnable(false);
            selectionBoundary.setOwnerList(owners);
            selectionBoundary.setShowPaintOwnerEnable(showPaintOwnerEnable);
        }
        if (changed && onShapeSelectedListener != null) {
            onShapeSelectedListener.onShapeSelected(new ArrayList<>(selectedShapes));
        }
        invalidate();
    }

    /**
     * Removes the selected shapes and returns their ids joined by ",", or "" when none was
     * selected.
     */
    public String eraseShapes() {
        // A copy is passed because updateSelection, called inside eraseSelected, then shrinks
        // selectedShapes.
        return eraseSelected(new ArrayList<>(selectedShapes));
    }

    /**
     * Like eraseShapes, but keeps shapes drawn by users of the given types. The type of a shape
     * drawn elsewhere is not known, so other users' shapes are kept too.
     */
    public String eraseFilterShapes(LPConstants.LPUserType... types) {
        List<LPConstants.LPUserType> filter = Arrays.asList(types);
        List<Shape> erasable = new ArrayList<>();
        for (Shape shape : selectedShapes) {
            // Example: with types {Teacher}, a shape drawn here by a Teacher is kept and one drawn
            // here by a Student is erased; a room shape carrying this user's number is erased, and
            // any other room shape is kept.
            boolean kept = shape.userType != null ? filter.contains(shape.userType) : !isOwnShape(shape);
            if (!kept) {
                erasable.add(shape);
            }
        }
        return eraseSelected(erasable);
    }

    private String eraseSelected(List<Shape> shapes) {
        List<String> ids = new ArrayList<>();
        for (Shape shape : shapes) {
            shapeList.remove(shape);
            // Shapes without an id are removed but not reported.
            if (shape.id != null) {
                ids.add(shape.id);
            }
        }
        // An erase that removed anything always notifies the listener.
        updateSelection(!shapes.isEmpty());
        // Example: ids "a1" and "b2" give "a1,b2"; no shapes give "".
        return TextUtils.join(",", ids);
    }

    // ---- shapes from the room ----

    private Shape findShape(String id) {
        // Returns the first shape with a matching id, or null; TextUtils.equals also matches two
        // null ids.
        for (Shape shape : shapeList) {
            if (TextUtils.equals(shape.id, id)) {
                return shape;
            }
        }
        return null;
    }

    /**
     * Adds a shape unless one with its id is shown already, as this user's own shapes come back
     * from the room.
     */
    public void addShapeModel(LPShapeModel model) {
        if (model == null || findShape(model.id) != null) {
            return;
        }
        // Converted at this board's page size, so the room's fractions land in page coordinates.
        shapeList.add(LPShapeConverter.getShapeFromModel(getContext(), model, getPageWidth(), getPageHeight()));
        invalidate();
    }

    /**
     * Replaces the shapes with the ids of the models, or adds them.
     */
    public void updateShapeModels(List<LPShapeModel> models) {
        if (models == null) {
            return;
        }
        for (LPShapeModel model : models) {
            Shape shape = LPShapeConverter.getShapeFromModel(getContext(), model, getPageWidth(), getPageHeight());
            Shape old = findShape(model.id);
            if (old == null) {
                shapeList.add(shape);
            } else {
                // Replaced at the same index, so the shape keeps its place in the drawing order.
                shapeList.set(shapeList.indexOf(old), shape);
            }
        }
        // A replaced shape is a new object, so retainAll drops the old one from the selection and
        // the listener is told even though false is passed.
        updateSelection(false);
    }

    /**
     * Shows exactly the shapes of the models.
     */
    public void setShapeModels(List<LPShapeModel> models) {
        shapeList.clear();
        if (models != null) {
            for (LPShapeModel model : models) {
                shapeList.add(LPShapeConverter.getShapeFromModel(getContext(), model, getPageWidth(), getPageHeight()));
            }
        }
        updateSelection(false);
    }

    /**
     * Removes the shapes whose ids are listed, separated by ",".
     */
    public void removeShapes(String ids) {
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        // Example: "a1,b2" removes both shapes; an id that is not shown is ignored.
        List<String> idList = Arrays.asList(ids.split(","));
        // Iterates backwards so that removing entry i does not shift entries not yet visited.
        for (int i = shapeList.size() - 1; i >= 0; i--) {
            if (idList.contains(shapeList.get(i).id)) {
                shapeList.remove(i);
            }
        }
        updateSelection(false);
    }

    public void onShapeClear() {
        shapeList.clear();
        // The selection is emptied as well, and the listener is told if there was one.
        updateSelection(false);
    }

    public void destroy() {
        // Set first, so touches that arrive during teardown are already refused.
        destroyed = true;
        shapeList.clear();
        selectedShapes.clear();
        selectionBoundary = null;
        drawingShape = null;
        laserShape = null;
        // a page image still loading for this page is dropped with it
        if (target != null) {
            // Cancels the image request through Glide's request manager for the application
            // context.
            Glide.with(getContext().getApplicationContext()).clear(target);
        }
        target = null;
        shapeSendListener = null;
        onPageSelectedListener = null;
        onWindowSizeListener = null;
        onShapeSelectedListener = null;
        onViewTapListener = null;
        onDoubleTapListener = null;
        onScaleChangedListener = null;
    }

    // ---- gestures ----

    @Override
    public void onPinch(float scaleFactor, float focusX, float focusY) {
        if (!isZoomEnabled()) {
            return;
        }
        float scale = getScale();
        // Example: at zoom 2.5 a pinch factor of 2 is clamped to 3, so the matrix grows by 3 / 2.5
        // = 1.2 and the listener gets 1.2.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * scaleFactor));
        // At a bound, nothing changes and the listener is not called.
        if (target == scale) {
            return;
        }
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
        if (onScaleChangedListener != null) {
            onScaleChangedListener.onScaleChange(target / scale, focusX, focusY);
        }
    }

    @Override
    public void onDrag(float deltaX, float deltaY) {
        // Pans only when zoomed in; at zoom 1, drags are left to the parent.
        if (!isZoomEnabled() || getScale() <= 1f) {
            return;
        }
        ViewParent parent = getParent();
        if (parent != null) {
            // a zoomed page pans instead of paging
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // checkBounds in applyMatrix stops the pan at the page edges.
        suppMatrix.postTranslate(deltaX, deltaY);
        applyMatrix();
    }

    /**
     * A fling; the velocities point against the finger's motion.
     */
    @Override
    public void onRotate(float x, float y, float velocityX, float velocityY) {
    }

    // ---- settings ----

    public void setShapeSendListener(WhiteboardView.LPShapeSendListener shapeSendListener) {
        this.shapeSendListener = shapeSendListener;
    }

    public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        this.onPageSelectedListener = onPageSelectedListener;
    }

    public void setOnWindowSizeListener(WhiteboardView.OnWindowSizeListener onWindowSizeListener) {
        this.onWindowSizeListener = onWindowSizeListener;
    }

    public void setOnShapeSelectedListener(OnShapeSelectedListener onShapeSelectedListener) {
        this.onShapeSelectedListener = onShapeSelectedListener;
    }

    public void setOnViewTapListener(OnViewTapListener onViewTapListener) {
        this.onViewTapListener = onViewTapListener;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
        this.onDoubleTapListener = onDoubleTapListener;
    }

    public void setOnScaleChangedListener(OnScaleChangedListener onScaleChangedListener) {
        this.onScaleChangedListener = onScaleChangedListener;
    }

    public void setPPTEditMode(LPConstants.PPTEditMode editMode) {
        this.editMode = editMode;
        // Leaving drawing mode drops a stroke, laser or text point in progress.
        if (!isDrawingEnabled()) {
            touchEnd();
        }
    }

    public void setCustomShapeType(LPConstants.ShapeType customShapeType) {
        // Changing the type does not end a stroke already in progress.
        this.customShapeType = customShapeType;
    }

    public void setPPTShowWay(LPConstants.LPPPTShowWay showWay) {
        this.showWay = showWay;
    }

    public void setUserRole(LPConstants.LPUserType userRole) {
        this.userRole = userRole;
    }

    public void setShapeColor(int shapeColor) {
        this.shapeColor = shapeColor;
    }

    public void setShapeStrokeWidth(float shapeStrokeWidth) {
        this.shapeStrokeWidth = shapeStrokeWidth;
    }

    public void setCustomShapeStrokeWidth(float customShapeStrokeWidth) {
        this.customShapeStrokeWidth = customShapeStrokeWidth;
    }

    public void setPaintTextSize(int paintTextSize) {
        this.paintTextSize = paintTextSize;
    }

    public void setTouchAble(boolean touchAble) {
        this.touchAble = touchAble;
        if (!touchAble) {
            // Turning touch off also drops a stroke, laser or text point in progress.
            touchEnd();
        }
    }

    public void setPreviewDoc(boolean previewDoc) {
        this.previewDoc = previewDoc;
    }

    public void setPPTAuth(boolean pptAuth) {
        this.pptAuth = pptAuth;
    }

    public void setFlipEnable(boolean flipEnable) {
        this.flipEnable = flipEnable;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            // Turning zoom off also resets the current zoom and pan.
            suppMatrix.reset();
            applyMatrix();
        }
    }

    public void setDoubleTapScaleEnable(boolean doubleTapScaleEnable) {
        this.doubleTapScaleEnable = doubleTapScaleEnable;
    }

    /**
     * Sets the flag the same way setDoubleTapScaleEnable does.
     */
    public void isDoubleTapScaleEnable(boolean doubleTapScaleEnable) {
        setDoubleTapScaleEnable(doubleTapScaleEnable);
    }

    public void setEnableStudentOperatePaint(boolean enableStudentOperatePaint) {
        this.enableStudentOperatePaint = enableStudentOperatePaint;
    }

    public void setEnableEraseTeacherPaint(boolean enableEraseTeacherPaint) {
        this.enableEraseTeacherPaint = enableEraseTeacherPaint;
    }

    public void setShowPaintOwnerEnable(boolean showPaintOwnerEnable) {
        this.showPaintOwnerEnable = showPaintOwnerEnable;
        // Only the frame that is currently shown needs updating; frames built later read the field
        // in updateSelection.
        if (selectionBoundary != null) {
            selectionBoundary.setShowPaintOwnerEnable(showPaintOwnerEnable);
            invalidate();
        }
    }
}
