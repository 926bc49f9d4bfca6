/*
 * Models an editable bounding frame on a whiteboard: a rectangle stored as a source corner
 * (mSourcePoint) plus a signed width and height, with an optional rotation angle. Drawing maps two
 * opposite corners through the view matrix and rotates the canvas about the mapped centre. It then
 * paints the outline, optional owner-name labels, an optional rotation handle with its angle
 * readout, and eight scale handles. Touch handling shares scaleOperatorDir across two steps:
 * isInScaleRect turns a point into a handle id, which must be stored with setScaleOperatorDir
 * before getScaleParams turns each drag point into scale ratios and offsets, or into a new angle.
 * Boundary queries use the unrotated, min/max-normalised rectangle.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.baijiayun.livecore.models.LPPointF;
import com.baijiayun.livecore.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class RectBoundaryShape extends Shape {
    //上边距
    private float mTextTopPadding;
    /**
     * Horizontal padding on each side of the text inside a label pill, 4 dp.
     */
    private float mTextLeftPadding;
    /**
     * Part of the distance between the top edge and the rotation handle's centre; the handle sits
     * mCircleSpacing + mTextBgHeight above the top edge.
     */
    private float mCircleSpacing;

    /**
     * Full glyph height from the text paint's font metrics (descent minus ascent).
     */
    private float mTextHeight;
    /**
     * Height of a label pill: the text height plus top padding on both sides.
     */
    private float mTextBgHeight;

    /**
     * Horizontal gap between neighbouring owner labels in one row.
     */
    private float mTextSpacingWidth;
    /**
     * Vertical gap between the frame (or a lower row) and a label row; it is also the corner
     * radius of the pills.
     */
    private float mTextSpacingHeight;

    /**
     * Signed extent from mSourcePoint in shape coordinates; it is negative when the frame was
     * dragged up or to the left, so readers normalise with min/max.
     */
    private float width;
    private float height;

    /**
     * Screen-space centre of the mapped frame, recomputed on every onDraw.
     */
    private float mCenterX;
    private float mCenterY;

    //用来记录绘制文本的起点真实位置
    private float mTextX;
    private float mTextY;

    /**
     * Offset subtracted from mapped coordinates so that they are relative to the translated,
     * rotated canvas origin.
     */
    private float mRotateDeviationX;
    private float mRotateDeviationY;

    /**
     * Fill for the rounded backgrounds behind owner labels and the angle readout.
     */
    private Paint mPaintTextBg;
    private TextPaint mPaintText;

    /**
     * Handle ids returned by isInScaleRect and read by getScaleParams; their values do not match
     * the indices of getRotateBoundaryPoint (for example, RIGHT_TOP is 6 but its point is index
     * 2).
     */
    public static final int SCALE_OPERATOR_LEFT_TOP = 0;
    public static final int SCALE_OPERATOR_LEFT_MIDDLE = 1;
    public static final int SCALE_OPERATOR_LEFT_BOTTOM = 2;
    public static final int SCALE_OPERATOR_MIDDLE_BOTTOM = 3;
    public static final int SCALE_OPERATOR_RIGHT_BOTTOM = 4;
    public static final int SCALE_OPERATOR_RIGHT_MIDDLE = 5;
    public static final int SCALE_OPERATOR_RIGHT_TOP = 6;
    public static final int SCALE_OPERATOR_MIDDLE_TOP = 7;
    public static final int ROTATE_OPERATOR = 8;

    /**
     * Active handle id, or -1 for none; getScaleParams returns null while it is negative and may
     * rewrite it when a drag crosses the opposite edge.
     */
    private int scaleOperatorDir = -1;

    private boolean isScaleEnable = true;

    /**
     * White fill used for the handle squares and the rotation circle.
     */
    private Paint scalePointPaint;

    /**
     * Handle squares extend 5 px each way, so they are drawn 10 px wide.
     */
    private static final int SCALE_OPERATOR_RECT_HALF_WIDTH = 5;
    /**
     * Extra touch slop around each handle, so a hit box reaches 5 + 20 = 25 px from the handle
     * point.
     */
    private final int REDUNDANT_WIDTH = 20;

    /**
     * Rotation-handle centre in the local, rotated canvas frame, set during onDraw.
     */
    private float mCircleCenterX;
    private float mCircleCenterY;

    /**
     * Minimum distance, in shape units, that a drag must keep from the opposite edge or
     * getScaleParams returns null.
     */
    public static final int MINI_SCALE_TO = 3;
    /**
     * Names drawn as labels above the frame when isShowPaintOwnerEnable is set and the angle is 0.
     */
    private List<String> ownerList;
    private boolean isShowPaintOwnerEnable;

    /**
     * Configures the outline paint as stroke-only and builds the handle, label-background and text
     * paints; the dp values are converted to pixels once here, so the frame does not follow later
     * density changes.
     */
    public RectBoundaryShape(Paint paint, Context context) {
        super(paint);
        mPaint.setStyle(Paint.Style.STROKE);

        scalePointPaint = new Paint();
        scalePointPaint.setColor(Color.WHITE);
        scalePointPaint.setStyle(Paint.Style.FILL);

        mPaintTextBg = new Paint();
        mPaintTextBg.setStyle(Paint.Style.FILL);
        mPaintTextBg.setColor(Color.parseColor("#889B9B9B"));
        //抗锯齿
        mPaintTextBg.setAntiAlias(true);
        mPaintText = new TextPaint();
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setColor(Color.WHITE);
        mPaintText.setTextSize(DisplayUtils.dip2px(context, 12));
        //抗锯齿
        mPaintText.setAntiAlias(true);
        // The value is taken after the text size is set, because ascent and descent depend on it.
        mTextHeight = mPaintText.descent() - mPaintText.ascent();

        //画笔上边距和左边距及高度
        mTextTopPadding = DisplayUtils.dip2px(context, 2);
        // For example, a text height of 28 px with 4 px padding gives a 36 px pill.
        mTextBgHeight = mTextHeight + 2 * mTextTopPadding;
        mTextLeftPadding = DisplayUtils.dip2px(context, 4);
        mTextSpacingHeight = DisplayUtils.dip2px(context, 4);
        mTextSpacingWidth = DisplayUtils.dip2px(context, 2);
        mCircleSpacing = DisplayUtils.dip2px(context, 4);
    }

    /**
     * Returns nine points in shape coordinates, each rotated by rotateAngle about the frame
     * centre: indices 0–7 are the corners and edge midpoints, read row by row from top-left, and
     * index 8 is the rotation handle.
     */
    private PointF[] getRotateBoundaryPoint() {
        PointF[] boundaryPoint = new PointF[9];

        float startX = mSourcePoint.x;
        float startY = mSourcePoint.y;
        float centerX = startX + width / 2;
        float centerY = startY + height / 2;

        boundaryPoint[0] = calcRotatePoint(startX, startY, centerX, centerY, rotateAngle);
        boundaryPoint[1] = calcRotatePoint(startX + width / 2, startY, centerX, centerY, rotateAngle);
        boundaryPoint[2] = calcRotatePoint(startX + width, startY, centerX, centerY, rotateAngle);
        boundaryPoint[3] = calcRotatePoint(startX, startY + height / 2, centerX, centerY, rotateAngle);
        boundaryPoint[4] = calcRotatePoint(startX + width, startY + height / 2, centerX, centerY, rotateAngle);
        boundaryPoint[5] = calcRotatePoint(startX, startY + height, centerX, centerY, rotateAngle);
        boundaryPoint[6] = calcRotatePoint(startX + width / 2, startY + height, centerX, centerY, rotateAngle);
        boundaryPoint[7] = calcRotatePoint(startX + width, startY + height, centerX, centerY, rotateAngle);
        //旋转手柄：上边中点上方（mCircleSpacing+mTextBgHeight）处的点
        boundaryPoint[8] = calcRotatePoint(centerX, startY - mCircleSpacing - mTextBgHeight, centerX, centerY, rotateAngle);

        return boundaryPoint;
    }

    /**
     * Gives a closed outline of the unrotated frame, going clockwise and ending back at the start;
     * the first and last entries are the live mSourcePoint object itself, not copies.
     */
    @Override
    public ArrayList<LPPointF> getPoints() {
        ArrayList<LPPointF> list = new ArrayList<>();
        list.add(mSourcePoint);
        list.add(new LPPointF(mSourcePoint.x + width, mSourcePoint.y));
        list.add(new LPPointF(mSourcePoint.x + width, mSourcePoint.y + height));
        list.add(new LPPointF(mSourcePoint.x, mSourcePoint.y + height));
        list.add(mSourcePoint);
        return list;
    }

    /**
     * Defines the frame by its opposite corner; dragging up or left gives negative sizes.
     */
    @Override
    public void appendPoint(LPPointF endPoint) {
        width = endPoint.x - mSourcePoint.x;
        height = endPoint.y - mSourcePoint.y;
    }

    /**
     * Delegates with no region info.
     */
    @Override
    public void onDraw(Canvas canvas, Matrix matrix) {
        onDraw(canvas, matrix, null);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        // Uses the source corner and its opposite corner, so a negative width or height is handled
        // by the min/max below, as is a matrix that flips an axis.
        float[] startPointPList = new float[]{
                mSourcePoint.x, mSourcePoint.y,
                mSourcePoint.x + width, mSourcePoint.y + height
        };
        matrix.mapPoints(startPointPList);
        float startX = Math.min(startPointPList[0], startPointPList[2]);
        float endX = Math.max(startPointPList[0], startPointPList[2]);
        float startY = Math.min(startPointPList[1], startPointPList[3]);
        float endY = Math.max(startPointPList[1], startPointPList[3]);
        //获取总的宽度
        float boundaryWidth = endX - startX;
        float boundaryHeight = endY - startY;

        // Every exit below must reach canvas.restore, or the translate and rotate would leak into
        // later drawing.
        canvas.save();
        mCenterX = (startX + endX) / 2;
        mCenterY = (startY + endY) / 2;
        // Moves the origin to the frame centre before rotating, so the rotation pivots about the
        // centre and not the canvas origin.
        canvas.translate(mCenterX, mCenterY);
        canvas.rotate(rotateAngle);

        //1.取接近中点  当中点的坐标转换前移动到中点时  最上边的点的坐标
        PointF[] pointFArray = new PointF[3];
        pointFArray[0] = calcRotatePoint(startX, startY, mCenterX, mCenterY, rotateAngle);
        pointFArray[1] = calcRotatePoint(startX, mCenterY, mCenterX, mCenterY, rotateAngle);
        pointFArray[2] = calcRotatePoint(mCenterX, startY, mCenterX, mCenterY, rotateAngle);

        //2.求出x,y的绝对值
        float rectWidth = Math.abs(mCenterX - pointFArray[1].x);
        float rectHeight = Math.abs(mCenterY - pointFArray[1].y);
        //3.根据中心点与顶点距离，算出对角线的一半长度
        double rectDiagonalHalfWidth = rectWidth
                * rectWidth + rectHeight * rectHeight;

        double rectDiagonalHalfHeight = Math.pow(Math.abs(mCenterX - pointFArray[2].x), 2)
                + Math.pow(Math.abs(mCenterY - pointFArray[2].y), 2);

        // Each value is the rounded distance from the centre to a rotated edge midpoint; for a
        // 200×100 frame this gives 100 and 50 when the rotation keeps distances.
        float rectHorizontalPadding = Math.round(Math.sqrt(rectDiagonalHalfWidth));
        float rectVerticalPadding = Math.round(Math.sqrt(rectDiagonalHalfHeight));
        // Shifts the origin to the frame's top-left in the rotated frame of reference, so that the
        // drawing below can use unrotated rectangle coordinates.
        canvas.translate(-rectHorizontalPadding, -rectVerticalPadding);

        mTextX = -rectHorizontalPadding;
        mTextY = -rectVerticalPadding;

        // Subtracting these from the mapped bounds leaves startX and startY near 0, differing only
        // by the rounding above.
        mRotateDeviationX =  mCenterX - rectHorizontalPadding;
        mRotateDeviationY =  mCenterY - rectVerticalPadding;

        startX -= mRotateDeviationX;
        startY -= mRotateDeviationY;
        endX -= mRotateDeviationX;
        endY -= mRotateDeviationY;

        // Row index for owner labels; row 1 sits just above the frame, and higher rows stack
        // further up.
        int raw = 1;
        // Labels are drawn only for an unrotated frame.
        if (rotateAngle == 0) {
            if (ownerList != null && ownerList.size() > 0 && isShowPaintOwnerEnable) {
                float paintWidth = 0;
                for (int i = 0; i < ownerList.size(); i++) {
                    String owner = ownerList.get(i);
                    // Pill width is the text width plus padding on both sides; an empty name still
                    // gets a 2 × mTextLeftPadding pill.
                    float textWidth = (TextUtils.isEmpty(owner) ? 0 : mPaintText.measureText(owner)) + 2 * mTextLeftPadding;
                    // The top of row raw is raw × (spacing + pill height) above the frame top, so
                    // the bottom of row 1 is one spacing above the frame.
                    RectF rectF = new RectF(startX + paintWidth,
                            startY - raw * (mTextSpacingHeight + mTextBgHeight),
                            startX + paintWidth + textWidth,
                            startY - raw * (mTextSpacingHeight + mTextBgHeight) + mTextBgHeight
                    );
                    canvas.drawRoundRect(rectF, mTextSpacingHeight, mTextSpacingHeight, mPaintTextBg);
                    if (!TextUtils.isEmpty(ownerList.get(i))) {
                        canvas.drawText(
                                ownerList.get(i),
                                startX + paintWidth + mTextLeftPadding,
                                startY - raw * (mTextSpacingHeight + mTextBgHeight) + mTextBgHeight - mTextTopPadding - mTextSpacingHeight,
                                mPaintText
                        );
                        // After each label, the x cursor moves on by the pill width plus the gap.
                        paintWidth += textWidth + mTextSpacingWidth;
                        // After a label pushes the row width to 480 px or more, the next label
                        // starts a new row at x 0; the check follows the draw, so a row may pass
                        // 480 px.
                        if (paintWidth >= 480f) {
                            raw += 1;
                            paintWidth = 0;
                        }
                    }
                }
            }
        }

        // The handle is drawn centred over the top edge, at the same height as a label row's pill.
        if (isRotateEnable) {
            mCircleCenterX = (startX + endX) / 2;
            mCircleCenterY = startY - mCircleSpacing - mTextBgHeight;
            // The circle's radius is a third of the pill height; isInScaleRect uses the same size
            // for its hit box.
            canvas.drawCircle(mCircleCenterX, mCircleCenterY, mTextBgHeight / 3, scalePointPaint);
            // Joins the bottom of the circle to the top-edge midpoint.
            canvas.drawLine(mCircleCenterX, mCircleCenterY + mTextBgHeight / 3, (startX + endX) / 2, startY, mPaint);

            // The readout truncates toward zero: 45.7 shows "45" and -30.2 shows "-30".
            float angleTextSize = mPaintText.measureText(String.valueOf((int) rotateAngle));
            // The readout starts two thirds of a text height right of the circle centre, and its
            // pill is vertically centred on the circle.
            float angleTextStart = mCircleCenterX + 2 * mTextHeight / 3;
            float angleTextTop = mCircleCenterY + mTextBgHeight / 2 - mTextSpacingHeight - mTextBgHeight;
            float angleTextBaseLine = angleTextTop + mTextBgHeight - mTextTopPadding - mTextSpacingHeight;

            RectF rectF = new RectF(angleTextStart, angleTextTop, angleTextStart + angleTextSize + 2 * mTextLeftPadding, angleTextTop + mTextBgHeight);
            canvas.drawRoundRect(rectF, mTextSpacingHeight, mTextSpacingHeight, mPaintTextBg);
            canvas.drawText(
                    String.valueOf((int) rotateAngle),
                    angleTextStart + mTextLeftPadding,
                    angleTextBaseLine,
                    mPaintText);
        }
        // The outline is drawn after the labels and handle, so it overlaps them.
        canvas.drawRect(startX, startY, endX, endY, mPaint);

        // With scaling disabled, only the outline, labels and rotation handle appear; the handle
        // squares are skipped.
        if (!isScaleEnable) {
            canvas.restore();
            return;
        }

        /**
         * 1     2      3
         * 4             5
         * 6     7      8
         */

        //1
        canvas.drawRect(startX - SCALE_OPERATOR_RECT_HALF_WIDTH,
                startY - SCALE_OPERATOR_RECT_HALF_WIDTH,
                startX + SCALE_OPERATOR_RECT_HALF_WIDTH,
                startY + SCALE_OPERATOR_RECT_HALF_WIDTH,
                scalePointPaint);
        //3
        canvas.drawRect(endX - SCALE_OPERATOR_RECT_HALF_WIDTH,
                startY - SCALE_OPERATOR_RECT_HALF_WIDTH,
                endX + SCALE_OPERATOR_RECT_HALF_WIDTH,
                startY + SCALE_OPERATOR_RECT_HALF_WIDTH,
                scalePointPaint);
        //8
        canvas.drawRect(endX - SCALE_OPERATOR_RECT_HALF_WIDTH,
                endY - SCALE_OPERATOR_RECT_HALF_WIDTH,
                endX + SCALE_OPERATOR_RECT_HALF_WIDTH,
                endY + SCALE_OPERATOR_RECT_HALF_WIDTH,
                scalePointPaint);
        //6
        canvas.drawRect(startX - SCALE_OPERATOR_RECT_HALF_WIDTH,
                endY - SCALE_OPERATOR_RECT_HALF_WIDTH,
                startX + SCALE_OPERATOR_RECT_HALF_WIDTH,
                endY + SCALE_OPERATOR_RECT_HALF_WIDTH,
                scalePointPaint);
        //2
        canvas.drawRect(startX + Math.abs(boundaryWidth / 2) - SCALE_OPERATOR_RECT_HALF_WIDTH,
                startY - SCALE_OPERATOR_RECT_HALF_WIDTH,
                startX + Math.abs(boundaryWidth / 2) + SCALE_OPERATOR_RECT_HALF_WIDTH,
                startY + SCALE_OPERATOR_RECT_HALF_WIDTH,
                scalePointPaint);
        //4
        canvas.drawRect(startX - SCALE_OPERATOR_RECT_HALF_WIDTH,
                startY + Math.abs(boundaryHeight / 2) - SCALE_OPERATOR_RECT_HALF_WIDTH,
                startX + SCALE_OPERATOR_RECT_HALF_WIDTH,
                startY + Math.abs(boundaryHeight / 2) + SCALE_OPERATOR_RECT_HALF_WIDTH,
                scalePointPaint);
        //5
        canvas.drawRect(endX - SCALE_OPERATOR_RECT_HALF_WIDTH,
                startY + Math.abs(boundaryHeight / 2) - SCALE_OPERATOR_RECT_HALF_WIDTH,
                endX + SCALE_OPERATOR_RECT_HALF_WIDTH,
                startY + Math.abs(boundaryHeight / 2) + SCALE_OPERATOR_RECT_HALF_WIDTH,
                scalePointPaint);

        //7
        canvas.drawRect(startX + Math.abs(boundaryWidth / 2) - SCALE_OPERATOR_RECT_HALF_WIDTH,
                endY - SCALE_OPERATOR_RECT_HALF_WIDTH,
                startX + Math.abs(boundaryWidth / 2) + SCALE_OPERATOR_RECT_HALF_WIDTH,
                endY + SCALE_OPERATOR_RECT_HALF_WIDTH,
                scalePointPaint);
        // Pairs with canvas.save at the start of the method.
        canvas.restore();
    }

    @Override
    public void setAngle(float newAngle) {
        rotateAngle = newAngle;
    }

    public void setRotateEnable(boolean isRotateEnable) {
        this.isRotateEnable = isRotateEnable;
    }

    /**
     * Turns a drag point (shape coordinates) on the active handle into {widthRatio, heightRatio,
     * offsetX, offsetY}; the ratios default to 1 and the offsets to 0, so a handle that moves only
     * one axis leaves the other at identity. It returns null with no active handle, or when the
     * drag comes within MINI_SCALE_TO of the opposite edge.
     */
    public float[] getScaleParams(float x, float y) {
        if (scaleOperatorDir < 0) {
            return null;
        }

        // The handle positions come from the current width, height and angle, so each call
        // measures against the frame's present state.
        PointF[] boundaryPoint = getRotateBoundaryPoint();
        float scaleToHeightRatio = 1;
        float scaleToWidthRatio = 1;
        float offsetX = 0;
        float offsetY = 0;
        // With a = cos and b = sin, the offsets below project the drag vector onto the frame's
        // rotated axes, with signs chosen so that an outward drag is positive.
        float a = (float) Math.cos((float) (rotateAngle * Math.PI / 180));
        float b = (float) Math.sin((float) (rotateAngle * Math.PI / 180));

        switch (scaleOperatorDir) {
            case SCALE_OPERATOR_LEFT_TOP:
                // The guard compares raw touch coordinates with the unrotated opposite corner.
                if (Math.abs(x - (mSourcePoint.x + width)) < MINI_SCALE_TO
                        || Math.abs(y - (mSourcePoint.y + height)) < MINI_SCALE_TO) {
                    return null;
                }
                // At angle 0 this reduces to offsetX = p0.x − x; dragging the top-left 20 left of
                // it on a 100-wide frame gives offsetX 20 and a width ratio of (20 + 100) / 100 =
                // 1.2.
                offsetX = (boundaryPoint[0].x - x) * a + (boundaryPoint[0].y - y) * b;
                offsetY = (boundaryPoint[0].y - y) * a + (x - boundaryPoint[0].x) * b;
                scaleToWidthRatio = (offsetX + width) / width;
                scaleToHeightRatio = (offsetY + height) / height;
                // A negative ratio means the drag crossed the opposite edge, so the active handle
                // switches to the mirrored one, and later calls scale from there.
                if (scaleToWidthRatio < 0 && scaleToHeightRatio < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_RIGHT_BOTTOM;
                } else if (scaleToWidthRatio < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_RIGHT_TOP;
                } else if (scaleToHeightRatio < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_LEFT_BOTTOM;
                }
                // With proportional scaling, the height follows the width ratio, and offsetY is
                // recomputed so that the height changes by the same factor.
                if (isRatioScaleEnable) {
                    offsetY = (scaleToWidthRatio - 1) * height;
                    scaleToHeightRatio = scaleToWidthRatio;
                }
                break;

            // A side handle changes only the width; the height ratio stays 1.
            case SCALE_OPERATOR_LEFT_MIDDLE:
                if (Math.abs(mSourcePoint.x + width - x) < MINI_SCALE_TO) {
                    return null;
                }
                offsetX = (boundaryPoint[3].x - x) * a + (boundaryPoint[3].y - y) * b;
                scaleToWidthRatio = (offsetX + width) / width;
                // Crossing the right edge hands the drag to the right-middle handle.
                scaleOperatorDir = scaleToWidthRatio > 0 ? SCALE_OPERATOR_LEFT_MIDDLE : SCALE_OPERATOR_RIGHT_MIDDLE;
                break;

            // For the bottom-left corner, offsetX grows when dragging left and offsetY grows when
            // dragging down.
            case SCALE_OPERATOR_LEFT_BOTTOM:
                if (Math.abs(x - (mSourcePoint.x + width)) < MINI_SCALE_TO
                        || Math.abs(y - mSourcePoint.y) < MINI_SCALE_TO) {
                    return null;
                }

                // At angle 0: offsetX = p5.x − x and offsetY = y − p5.y.
                offsetX = (boundaryPoint[5].x - x) * a - (y - boundaryPoint[5].y) * b;
                offsetY = (boundaryPoint[5].x - x) * b + (y - boundaryPoint[5].y) * a;
                scaleToWidthRatio = (offsetX + width) / width;
                scaleToHeightRatio = (offsetY + height) / height;
                if (scaleToWidthRatio < 0 && scaleToHeightRatio < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_RIGHT_TOP;
                } else if (scaleToWidthRatio < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_RIGHT_BOTTOM;
                } else if (scaleToHeightRatio < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_LEFT_TOP;
                }
                if (isRatioScaleEnable) {
                    offsetY = (scaleToWidthRatio - 1) * height;
                    scaleToHeightRatio = scaleToWidthRatio;
                }
                break;
            // The height ratio alone changes; dragging down past the source corner's y flips to
            // the top-middle handle.
            case SCALE_OPERATOR_MIDDLE_BOTTOM:
                if (Math.abs(y - mSourcePoint.y) < MINI_SCALE_TO) {
                    return null;
                }
                // At angle 0 this is y − p6.y, so a 10-unit downward drag on a 50-high frame gives
                // a ratio of 1.2.
                offsetY = (boundaryPoint[6].x - x) * b - (boundaryPoint[6].y - y) * a;
                scaleToHeightRatio = (offsetY + height) / height;
                scaleOperatorDir = scaleToHeightRatio >= 0 ? SCALE_OPERATOR_MIDDLE_BOTTOM : SCALE_OPERATOR_MIDDLE_TOP;
                break;
            // The right-bottom corner measures outward as a drag right and down from point 7.
            case SCALE_OPERATOR_RIGHT_BOTTOM:
                if (Math.abs(x - mSourcePoint.x) < MINI_SCALE_TO
                        || Math.abs(y - mSourcePoint.y) < MINI_SCALE_TO) {
                    return null;
                }
                offsetX = (x - boundaryPoint[7].x) * a - (boundaryPoint[7].y - y) * b;
                offsetY = (boundaryPoint[7].x - x) * b + (y - boundaryPoint[7].y) * a;
                scaleToWidthRatio = (offsetX + width) / width;
                scaleToHeightRatio = (offsetY + height) / height;
                if (scaleToWidthRatio < 0 && scaleToHeightRatio < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_LEFT_TOP;
                } else if (scaleToWidthRatio < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_LEFT_BOTTOM;
                } else if (scaleToHeightRatio < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_RIGHT_TOP;
                }
                if (isRatioScaleEnable) {
                    offsetY = (scaleToWidthRatio - 1) * height;
                    scaleToHeightRatio = scaleToWidthRatio;
                }
                break;
            // Unlike the other guards, this case continues only when the distance is strictly
            // greater than MINI_SCALE_TO.
            case SCALE_OPERATOR_RIGHT_MIDDLE:
                if (Math.abs(x - mSourcePoint.x) > MINI_SCALE_TO) {
                    offsetX = (x - boundaryPoint[4].x) * a + (y - boundaryPoint[4].y) * b;
                    scaleToWidthRatio = (offsetX + width) / width;
                    scaleOperatorDir = scaleToWidthRatio >= 0 ? SCALE_OPERATOR_RIGHT_MIDDLE : SCALE_OPERATOR_LEFT_MIDDLE;
                } else {
                    return null;
                }
                break;
            // The right-top corner measures outward as a drag right and up from point 2.
            case SCALE_OPERATOR_RIGHT_TOP:
                if (Math.abs(x - mSourcePoint.x) < MINI_SCALE_TO
                        || Math.abs(y - (mSourcePoint.y + height)) < MINI_SCALE_TO) {
                    return null;
                }
                offsetX = (x - boundaryPoint[2].x) * a - (boundaryPoint[2].y - y) * b;
                offsetY = (x - boundaryPoint[2].x) * b + (boundaryPoint[2].y - y) * a;
                scaleToWidthRatio = (offsetX + width) / width;
                scaleToHeightRatio = (offsetY + height) / height;
                if (scaleToWidthRatio < 0 && scaleToHeightRatio < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_LEFT_BOTTOM;
                } else if (scaleToWidthRatio < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_LEFT_TOP;
                } else if (scaleToHeightRatio < 0) {
                    scaleOperatorDir = SCALE_OPERATOR_RIGHT_BOTTOM;
                }
                if (isRatioScaleEnable) {
                    offsetY = (scaleToWidthRatio - 1) * height;
                    scaleToHeightRatio = scaleToWidthRatio;
                }
                break;
            // At angle 0, offsetY = p1.y − y, so dragging up enlarges the height.
            case SCALE_OPERATOR_MIDDLE_TOP:
                if (Math.abs(mSourcePoint.y + height - y) < MINI_SCALE_TO) {
                    return null;
                }
                offsetY = (x - boundaryPoint[1].x) * b - (y - boundaryPoint[1].y) * a;
                scaleToHeightRatio = (offsetY + height) / height;
                scaleOperatorDir = scaleToHeightRatio > 0 ? SCALE_OPERATOR_MIDDLE_TOP : SCALE_OPERATOR_MIDDLE_BOTTOM;
                break;
            //根据角度调整旋转角度
            case ROTATE_OPERATOR:
                // Rotation passes the frame centre, a reference point on the vertical through the
                // centre, and the touch to getIn_angle. Its result becomes the new rotateAngle
                // directly, while the returned ratios stay 1 and the offsets 0.
                float centerX = mSourcePoint.x + width / 2;
                float centerY = mSourcePoint.y + height / 2;
                float centerRoundX = centerX;
                float centerRoundY = (1 - mCircleSpacing - mTextBgHeight);
                float centerAngle = getIn_angle(centerX, centerY, centerRoundX, centerRoundY, x, y);
                rotateAngle = centerAngle;
                break;
        }
        // Width comes before height here, which is the reverse of the ratio order in
        // scaleShapeBy's parameters.
        return new float[]{
                scaleToWidthRatio,
                scaleToHeightRatio,
                offsetX,
                offsetY};
    }

    /**
     * Copies only the size; the source point and angle stay as they were. The cast throws
     * ClassCastException for any other Shape type.
     */
    @Override
    public void copyShape(Shape s) {
        width = ((RectBoundaryShape) s).getWidth();
        height = ((RectBoundaryShape) s).getHeight();
    }

    /**
     * Replaces the source point object, so a list from an earlier getPoints keeps the old
     * instance.
     */
    public void setSelectedStartPoint(int x, int y) {
        this.mSourcePoint = new LPPointF(x, y);
    }

    /**
     * As with appendPoint, the size is signed relative to the current source point.
     */
    public void setSelectedEndPoint(int x, int y) {
        width = x - this.mSourcePoint.x;
        height = y - this.mSourcePoint.y;
    }

    /**
     * Tests the unrotated frame against the boundary; touching edges count as overlap, because the
     * comparisons are strict.
     */
    @Override
    public boolean isBoundaryOverlap(RectF boundary) {
        float startX = Math.min(mSourcePoint.x, mSourcePoint.x + width);
        float endX = Math.max(mSourcePoint.x, mSourcePoint.x + width);
        float startY = Math.min(mSourcePoint.y, mSourcePoint.y + height);
        float endY = Math.max(mSourcePoint.y, mSourcePoint.y + height);

        if (boundary.right < startX) return false;
        if (boundary.bottom < startY) return false;
        if (endX < boundary.left) return false;
        if (endY < boundary.top) return false;
        return true;
    }

    /**
     * Mutates the source point in place, so lists from getPoints move with it.
     */
    @Override
    public void moveShapeBy(float offsetX, float offsetY) {
        mSourcePoint.x += offsetX;
        mSourcePoint.y += offsetY;
    }

    /**
     * Normalises the signed size, so the RectF always has left ≤ right and top ≤ bottom, ignoring
     * rotation.
     */
    @Override
    public RectF getBoundary() {
        RectF rectF = new RectF();
        rectF.left = Math.min(mSourcePoint.x, mSourcePoint.x + width);
        rectF.bottom = Math.max(mSourcePoint.y, mSourcePoint.y + height);
        rectF.right = Math.max(mSourcePoint.x, mSourcePoint.x + width);
        rectF.top = Math.min(mSourcePoint.y, mSourcePoint.y + height);
        return rectF;
    }

    @Override
    public void scaleShapeBy(int side, float scaleToHeightRatio, float scaleToWidthRatio, float offsetX, float offsetY, RectF originFrame, boolean keepPorportionScale) {
    }

    /**
     * Inclusive hit test on the unrotated, normalised frame; points on the edge count as inside.
     */
    @Override
    public boolean isInBoundary(float x, float y) {
        float startX = Math.min(mSourcePoint.x, mSourcePoint.x + width);
        float endX = Math.max(mSourcePoint.x, mSourcePoint.x + width);
        float startY = Math.min(mSourcePoint.y, mSourcePoint.y + height);
        float endY = Math.max(mSourcePoint.y, mSourcePoint.y + height);
        return startX <= x && endX >= x && startY <= y && endY >= y;
    }

    /**
     * Returns the handle id whose hit box contains the point, or -1. Boxes are 50 units square
     * around each rotated handle point and are tested in index order, so when they overlap on a
     * small frame the earlier one wins (for example, top-left beats top-middle on a frame narrower
     * than 50).
     */
    public int isInScaleRect(float x, float y) {
        PointF[] boundaryPoint = getRotateBoundaryPoint();

        // Each box is axis-aligned even when the frame is rotated; only its centre follows the
        // rotation.
        if ((x >= (boundaryPoint[0].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH)
                && x <= (boundaryPoint[0].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH))
                && ((y >= (boundaryPoint[0].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH))
                && (y <= (boundaryPoint[0].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH)))) {
            return SCALE_OPERATOR_LEFT_TOP;
        } else if ((x >= (boundaryPoint[1].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH)
                && x <= (boundaryPoint[1].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH))
                && ((y >= (boundaryPoint[1].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH))
                && (y <= (boundaryPoint[1].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH)))) {
            return SCALE_OPERATOR_MIDDLE_TOP;
        } else if ((x >= (boundaryPoint[2].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH)
                && x <= (boundaryPoint[2].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH))
                && ((y >= (boundaryPoint[2].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH))
                && (y <= (boundaryPoint[2].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH)))) {
            return SCALE_OPERATOR_RIGHT_TOP;
        } else if ((x >= (boundaryPoint[3].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH)
                && x <= (boundaryPoint[3].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH))
                && ((y >= (boundaryPoint[3].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH))
                && (y <= (boundaryPoint[3].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH)))) {
            return SCALE_OPERATOR_LEFT_MIDDLE;
        } else if ((x >= (boundaryPoint[4].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH)
                && x <= (boundaryPoint[4].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH))
                && ((y >= (boundaryPoint[4].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH))
                && (y <= (boundaryPoint[4].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH)))) {
            return SCALE_OPERATOR_RIGHT_MIDDLE;
        } else if ((x >= (boundaryPoint[5].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH)
                && x <= (boundaryPoint[5].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH))
                && ((y >= (boundaryPoint[5].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH))
                && (y <= (boundaryPoint[5].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH)))) {
            return SCALE_OPERATOR_LEFT_BOTTOM;
        } else if ((x >= (boundaryPoint[6].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH)
                && x <= (boundaryPoint[6].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH))
                && ((y >= (boundaryPoint[6].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH))
                && (y <= (boundaryPoint[6].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH)))) {
            return SCALE_OPERATOR_MIDDLE_BOTTOM;
        } else if ((x >= (boundaryPoint[7].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH)
                && x <= (boundaryPoint[7].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH))
                && ((y >= (boundaryPoint[7].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH))
                && (y <= (boundaryPoint[7].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH)))) {
            return SCALE_OPERATOR_RIGHT_BOTTOM;
        } else if ((x >= (boundaryPoint[8].x - mTextBgHeight / 3)
                && x <= (boundaryPoint[8].x + mTextBgHeight / 3))
                && ((y >= (boundaryPoint[8].y - mTextBgHeight / 3))
                && (y <= (boundaryPoint[8].y + mTextBgHeight / 3 + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH)))) {
            // The rotation box spans the circle and extends downward by the slop, toward the
            // frame, along the connecting line; it is reported only while rotation is enabled.
            if (!isRotateEnable) {
                return -1;
            } else {
                return ROTATE_OPERATOR;
            }
        } else {
            return -1;
        }
    }

    @Override
    public boolean isValid() {
        // A zero width or height would make the ratios in getScaleParams divide by zero.
        return width != 0 && height != 0;
    }

    /**
     * This shape always reports false, so touches on it must be resolved with isInBoundary or
     * isInScaleRect.
     */
    @Override
    public boolean isTouchShape(float x, float y) {
        return false;
    }

    /**
     * The value may differ from the one set, because getScaleParams switches handles when a drag
     * crosses the opposite edge.
     */
    public int getScaleOperatorDir() {
        return scaleOperatorDir;
    }

    /**
     * Usually fed with the result of isInScaleRect; -1 turns getScaleParams off.
     */
    public void setScaleOperatorDir(int scaleOperatorDir) {
        this.scaleOperatorDir = scaleOperatorDir;
    }

    public boolean isScaleEnable() {
        return isScaleEnable;
    }

    public void setScaleEnable(boolean scaleEnable) {
        isScaleEnable = scaleEnable;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * A null rect is ignored; the source point is updated in place. The size comes from the RectF,
     * so an unsorted rect gives a negative width or height.
     */
    public void setBoundaryRect(RectF targetRect) {
        if (targetRect == null) return;
        mSourcePoint.x = targetRect.left;
        mSourcePoint.y = targetRect.top;
        width = targetRect.width();
        height = targetRect.height();
    }

    public void setRatioScaleEnable(boolean ratioScaleEnable) {
        isRatioScaleEnable = ratioScaleEnable;
    }

    /**
     * Both flags default to false, so the rotation handle is hidden and unhittable until
     * setRotateEnable(true) is called.
     */
    private boolean isRatioScaleEnable;
    private boolean isRotateEnable;


    /**
     * The list is stored by reference and is read on every onDraw.
     */
    public void setOwnerList(List<String> ownerList) {
        this.ownerList = ownerList;
    }

    public void setShowPaintOwnerEnable(boolean showPaintOwnerEnable) {
        isShowPaintOwnerEnable = showPaintOwnerEnable;
    }
}
