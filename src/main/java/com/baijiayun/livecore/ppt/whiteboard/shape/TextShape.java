/*
 * Renders a string as a multi-line StaticLayout whose top-left corner sits at the shape's source
 * point after mapping through the view matrix. onDraw scales the font by the matrix's x scale,
 * rebuilds and draws the layout, then records size and position in two forms. Screen-space values
 * (mPoints, width, height) feed the hit tests; unscaled values (minWidth, minHeight) feed
 * getBoundary. All of these stay zero until the first draw. A listener, if set, is told the
 * unscaled size once, after the next draw.
 */
package com.baijiayun.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.baijiayun.livecore.models.LPPointF;

import java.util.ArrayList;

public class TextShape extends Shape {

    private String mText;
    /**
     * Used as the wrap width when maxLineWidth is not positive, so lines break in effect only at
     * newlines.
     */
    private static final float MAX_WIDTH = Integer.MAX_VALUE;
    /**
     * Unscaled size; textPaint holds textSize * scaleX after each draw.
     */
    private float textSize;
    /**
     * Rebuilt on every draw; null before the first draw.
     */
    public StaticLayout layout;
    private final TextPaint textPaint;


    private boolean isFontWeight = false; //是否加粗
    private boolean isFontItalic = false; //是否斜体
    private float maxLineWidth; //最大换行宽度

    /**
     * Holds the mapped screen position, as of the last draw.
     */
    private final float[] mPoints = new float[2]; //记录当前移动到的位置
    private IOnTextShapeChangeLister mOnShapeChangeListener;

    public TextShape(Paint paint) {
        super(paint);
        textPaint = new TextPaint(paint);
        textSize = textPaint.getTextSize();
    }

    @Override
    public void copyShape(Shape shape) {
        // Throws ClassCastException for any other shape type; copies text and style but not size
        // or position.
        TextShape textShape = (TextShape) shape;
        mText = textShape.getText();
        isFontItalic = textShape.getFontItalic();
        isFontWeight = textShape.getFontWeight();
        maxLineWidth = textShape.getMaxLineWidth();
    }

    @Override
    public void appendPoint(LPPointF point) {

    }

    @Override
    public RectF getBoundary() {
        RectF rectF = new RectF();
        // The box is in unscaled coordinates, anchored at the source point, with the size from the
        // last draw, so it has zero size before any draw.
        rectF.left = rectF.right = mSourcePoint.x;
        rectF.bottom = rectF.top = mSourcePoint.y;
        rectF.right += minWidth;
        rectF.bottom += minHeight;
        return rectF;
    }
    public boolean getFontItalic() {
        return isFontItalic;
    }

    public boolean getFontWeight() {
        return isFontWeight;
    }

    public float getMaxLineWidth() {
        return maxLineWidth;
    }

    public String getText() {
        return mText;
    }

    /**
     * 获取绘制出的文本的真实高度
     */
    public float getTextHeight(float scale) {
        // Dividing by scale turns screen pixels back into model units; for example, a 80 px layout
        // at scale 2 gives 40.
        if (layout == null) {
            return 0;
        } else
            return layout.getHeight() / scale;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * 获得绘制出的文本的真实宽度, 期间可能经过换行等处理
     */
    public float getTextWidth(float scale) {
        if (layout == null)
            return 0;
        else
            return Math.min(measureWidestLine(), layout.getWidth()) / scale;
    }

    private float measureWidestLine() {
        float widest = 0;
        // The -1 limit keeps trailing empty lines. Measurement uses textPaint's current, scaled
        // size.
        for (String line : mText.split("\n", -1)) {
            widest = Math.max(widest, textPaint.measureText(line));
        }
        return widest;
    }

    @Override
    public ArrayList<LPPointF> getPoints() {
        return null;
    }
    private float width;
    private float height;
    private float minWidth;
    private float minHeight;

    @Override
    public boolean isBoundaryOverlap(RectF rect) {
        // Compares against the last drawn screen box; touching edges count as overlap.
        return !(rect.right < mPoints[0] || rect.bottom < mPoints[1]
                || (mPoints[0] + width < rect.left) || (mPoints[1] + height < rect.top));
    }

    @Override
    public boolean isInBoundary(float areaX, float areaY) {
        return mPoints[0] <= areaX && areaX <= (mPoints[0] + width) && mPoints[1] <= areaY
                && areaY <= (mPoints[1] + height);
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void moveShapeBy(float distanceX, float distanceY) {
        // Only the source moves; mPoints follows at the next draw.
        mSourcePoint.x += distanceX;
        mSourcePoint.y += distanceY;
    }

    @Override
    public void onDraw(Canvas gcs, Matrix matrix) {
        onDraw(gcs, matrix, null);
    }

    @Override
    public void scaleShapeBy(int index, float beforeWidth, float beforeHeight, float sx, float sy, RectF matrix, boolean keepRatio) {

    }

    @Override
    public void setAngle(float angle) {
        rotateAngle = angle;
    }

    public void setMaxLineWidth(float maxLineWidth) {
        // Clamped to at least the font size: setMaxLineWidth(5) with textSize 20 stores 20, so any
        // call with a positive textSize turns wrapping on.
        this.maxLineWidth = Math.max(maxLineWidth, textSize);
    }

    public void setOnShapeChangeListener(IOnTextShapeChangeLister listener) {
        mOnShapeChangeListener = listener;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setTextBold(boolean bold) {
        isFontWeight = bold;
    }

    public void setTextItalic(boolean itslc) {
        isFontItalic = itslc;
    }

    public void setTextSize(int size) {
        // Updates both the unscaled field and the paint; onDraw rescales the paint.
        textSize = size;
        textPaint.setTextSize(size);
    }

    @Override
    public void onDraw(Canvas gcs, Matrix matrix, ShapeRegionInfo shapeInfo) {
        if (mText == null)
            return;


        // The matrix must be non-null here. Only scale and translation are read, so skew and
        // rotation are ignored.
        float[] values = new float[10];
        matrix.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];

        float translateX = values[Matrix.MTRANS_X];
        float translateY = values[Matrix.MTRANS_Y];

        // Only the x scale sizes the font.
        textPaint.setTextSize(textSize * scaleX);
        textPaint.setFakeBoldText(isFontWeight);
        textPaint.setStyle(Paint.Style.FILL);
        if (isFontItalic)
            textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        else
            textPaint.setTypeface(Typeface.SANS_SERIF);

        //前面是调整样式
        float wrappedWidth = maxLineWidth > 0 ? maxLineWidth : MAX_WIDTH;
        // For example, maxLineWidth 200 at scaleX 1.5 gives 300 px. With MAX_WIDTH, the
        // float-to-int cast saturates at Integer.MAX_VALUE.
        int staticLayoutWrappedWidth = (int) Math.abs(wrappedWidth * scaleX);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(mText, 0, mText.length(), textPaint, staticLayoutWrappedWidth);
            layout = builder.build();
        } else
            layout = new StaticLayout(mText, textPaint, staticLayoutWrappedWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        // save/restore confines the clip and the translation to this text.
        gcs.save();
        float[] points = new float[2];
        points[0] = mSourcePoint.x;
        points[1] = mSourcePoint.y;
        matrix.mapPoints(points);
        mPoints[0] = points[0];
        mPoints[1] = points[1];

        //如果传进来一个用来裁剪的范围也就是shapeInfo,就按照当前的状态对图形进行剪裁
        if (shapeInfo != null) {
            // The clip bounds are shifted by the matrix translation but not scaled.
            gcs.clipRect(shapeInfo.left + translateX, shapeInfo.top + translateY, shapeInfo.right + translateX, shapeInfo.bottom + translateY);
        }
        // The layout draws from the origin, so translating puts its top-left corner at the mapped
        // source point.
        gcs.translate(mPoints[0], mPoints[1]);
        layout.draw(gcs);
        gcs.restore();
        //真实宽度为文字宽度和构建layout时宽度取较小值
        width = Math.min(measureWidestLine(), layout.getWidth());
        height = layout.getHeight();
        minWidth = width / scaleX;
        minHeight = layout.getHeight() / scaleY;
        if (mOnShapeChangeListener != null) {
            // One-shot: the listener is cleared after its first call, so it must be set again for
            // another notification.
            mOnShapeChangeListener.onTextShapeChange(gcs, minWidth, minHeight);
            mOnShapeChangeListener = null;
        }
    }

    /**
     * Receives the drawing canvas and the unscaled text width and height.
     */
    public interface IOnTextShapeChangeLister {
        void onTextShapeChange(Canvas gcs, float textWidth, float textHeight);
    }
}
