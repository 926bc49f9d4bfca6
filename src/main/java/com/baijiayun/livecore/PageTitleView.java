/*
 * Image view that, once given non-empty text, draws a fixed background bitmap at its top-left
 * corner with the text centred on it in 12dp white paint. initView loads the bitmap and sets up
 * the paint once, from the constructor. setPageText stores the text and invalidates, and onDraw
 * draws both on top of the normal image drawing.
 */
package com.baijiayun.livecore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.baijiayun.livecore.utils.DisplayUtils;

public class PageTitleView extends AppCompatImageView {

    public Bitmap pageBitmap;
    public String pageText;
    public Paint textPaint;
    public Rect textBounds;
    public int bitmapWidth, bitmapHeight;
    public int textOffset;

    public PageTitleView(Context context) {
        this(context, null);
    }

    public PageTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        pageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_bg_ppt_page_title);
        bitmapWidth = pageBitmap.getWidth();
        bitmapHeight = pageBitmap.getHeight();
        textBounds = new Rect();
        textPaint = new Paint();
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);
        textPaint.setAlpha(225);
        textPaint.setColor(getResources().getColor(R.color.lp_ppt_white));
        textPaint.setTextSize(DisplayUtils.dip2px(getContext(), 12.0f));
        textOffset = DisplayUtils.dip2px(getContext(), 1.0f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For null or empty text only the base image view is drawn, without the background bitmap.
        if (TextUtils.isEmpty(pageText)) {
            return;
        }
        canvas.drawBitmap(pageBitmap, 0, 0, null);
        // Tight text bounds are measured on every draw. Integer division in the centring below
        // truncates odd differences.
        textPaint.getTextBounds(pageText, 0, pageText.length(), textBounds);
        // Text is centred on the bitmap, not on the view, then shifted one offset left. For
        // example, a 60x24 px bitmap, 30x12 px text and a 3 px offset give x = (60-30)/2-3 = 12
        // and baseline y = (24+12)/2 = 18. This branch also subtracts the offset from y, giving
        // 15.
        if ("白板".equals(pageText)) {
            //"白板"额外上移1dp
            canvas.drawText(pageText, ((bitmapWidth - textBounds.width()) / 2) - textOffset, ((bitmapHeight + textBounds.height()) / 2) - textOffset, textPaint);
        } else {
            canvas.drawText(pageText, ((bitmapWidth - textBounds.width()) / 2) - textOffset, (bitmapHeight + textBounds.height()) / 2, textPaint);
        }
    }

    /**
     * Sole setter for the text; invalidate schedules onDraw so the change appears.
     */
    public void setPageText(String pageText) {
        this.pageText = pageText;
        invalidate();
    }
}
