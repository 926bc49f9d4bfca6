/*
 * Draws the chart from values the caller sets. Bars share the width in equal slots, and their
 * heights scale between three text lines below the top and one line above the bottom. A bar is
 * highlighted when its label text is in the selected list.
 */
package com.baijiayun.liveuibase.toolbox.answerer.barchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baijiayun.liveuibase.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer card's result: one bar per option, its height the share (0..100) of the submitters
 * who chose it, the right options' bars highlighted; the submit count and the right rate on top.
 */
public class AnswererBarChart extends View {

    private static final int RIGHT_COLOR = Color.parseColor("#1795FF");
    private static final int OTHER_COLOR = Color.parseColor("#B0BEC5");

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] horizontalAxis = new String[0];
    private float[] dataList = new float[0];
    private List<String> selectedAxis = new ArrayList<>();
    private String countString = "";
    private String rateString = "";

    public AnswererBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(DisplayUtils.dip2px(context, 12));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The setters keep the given array or list itself and do not redraw; new data shows on the
     * next draw, such as after invalidate(). None may be null, since onDraw reads them directly.
     */
    public void setHorizontalAxis(String[] horizontalAxis) {
        this.horizontalAxis = horizontalAxis;
    }

    public void setDataList(float[] dataList) {
        this.dataList = dataList;
    }

    public void setSelectedAxis(List<String> selectedAxis) {
        this.selectedAxis = selectedAxis;
    }

    public void setCountString(String countString) {
        this.countString = countString;
    }

    public void setRateString(String rateString) {
        this.rateString = rateString;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height asks for 160dp: kept under an unbounded spec, capped by an at-most spec and
        // replaced by an exact one.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(DisplayUtils.dip2px(getContext(), 160), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One line is 1.5 times the text size: 12dp text at density 2 is 24px, giving a 36px line.
        float line = textPaint.getTextSize() * 1.5f;
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(countString + "  " + rateString, 0, line, textPaint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Only as many bars as both arrays cover are drawn; with none, only the header is drawn.
        int count = Math.min(horizontalAxis.length, dataList.length);
        if (count == 0) {
            return;
        }
        float top = line * 3;
        float bottom = getHeight() - line;
        float slot = (float) getWidth() / count;
        for (int i = 0; i < count; i++) {
            float center = slot * i + slot / 2;
            // The value is clamped to 0..100 for the height: with height 320 and a 36px line, top
            // is 108 and bottom 284, so 50 puts the bar top at 196. The label rounds the unclamped
            // value.
            float barTop = bottom - (bottom - top) * Math.max(0f, Math.min(100f, dataList[i])) / 100f;
            barPaint.setColor(selectedAxis.contains(horizontalAxis[i]) ? RIGHT_COLOR : OTHER_COLOR);
            canvas.drawRect(center - slot / 4, barTop, center + slot / 4, bottom, barPaint);
            canvas.drawText(Math.round(dataList[i]) + "%", center, barTop - line / 3, textPaint);
            canvas.drawText(horizontalAxis[i], center, getHeight() - line / 4, textPaint);
        }
    }
}
