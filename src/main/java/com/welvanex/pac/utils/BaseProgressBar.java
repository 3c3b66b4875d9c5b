/*
 * Draws the current progress as a whole-number percentage centred over a standard progress bar.
 * Each setProgress call updates the bar first and then rebuilds the label string. onDraw paints
 * the bar and then the label in white, anti-aliased, 20 px text. Every constructor sets the
 * maximum to 100 and creates the paint.
 */
package com.welvanex.pac.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 显示可显示百分比的进度条
 */
public class BaseProgressBar extends ProgressBar {

    private String text;
    private Paint paint;

    public BaseProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public BaseProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BaseProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);

        setTextProgress(progress);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect rect = new Rect();
        this.paint.getTextBounds(this.text, 0, this.text.length(), rect);
        // Text bounds are measured from the baseline, so subtracting the bounds' centre from the
        // view centre centres the glyphs themselves rather than the baseline.
        int x = getWidth()/2 - rect.centerX();
        int y = (getHeight()/2 - rect.centerY());
        canvas.drawText(this.text, x, y, this.paint);
    }

    private void initPaint() {
        setMax(100);
        //获取画笔
        this.paint = new Paint();
        //设置画笔属性
        this.paint.setAntiAlias(true);//设置抗锯齿
        this.paint.setColor(Color.WHITE);
        this.paint.setTextSize(20F);
    }

    private void setTextProgress(int progress) {
        // The percentage is computed in float and then truncated: progress 50 with max 200 gives
        // 0.25 × 100 = 25, shown as "25%".
        text = String.valueOf((int)(1f*progress/getMax() * 100)) + "%";
    }
}
