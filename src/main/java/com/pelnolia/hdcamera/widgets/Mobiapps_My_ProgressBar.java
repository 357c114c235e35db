/*
 * Draws a flat horizontal bar: a light rounded background with a dark rounded fill whose width is
 * the current progress as a percentage of the bar. start() posts a ticker on the view's handler,
 * and stop() removes it and resets progress to 0. The ticker recomputes progress from the clock
 * every 10 ms and invalidates the view. Because progress comes from elapsed time rather than from
 * a count of ticks, late callbacks do not make the cycle drift.
 */
package com.pelnolia.hdcamera.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.camera.DensityUtils;

public class Mobiapps_My_ProgressBar extends View {

    private boolean running;

    private int progress;
    private long startTime;

    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF backgroundRect = new RectF();
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF progressRect = new RectF();
    private float cornerRadius;

    private void initPaints() {
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.parseColor("#dde5f2"));
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.parseColor("#2a2b2e"));
        cornerRadius = DensityUtils.dpToPx(2.0F);
    }

    // Progress cycles from 0 to 99 once per second while running
    private Runnable ticker = new Runnable() {
        public void run() {
            // For example, 2345 ms after start: 2345 % 1000 = 345, and 345 / 10 = 34.
            progress = (int) (((System.currentTimeMillis() - startTime) % 1000)/10);
            invalidate();
            if (getHandler() != null) {
                // Reposts itself, so the loop runs until stop() removes it or the view detaches
                // and getHandler() returns null.
                getHandler().postDelayed(ticker, 10);
            }
        }
    };

    public void start() {
        running = true;
        progress = 0;
        startTime = System.currentTimeMillis();
        // If the view is not attached yet there is no handler, so nothing is posted and the bar
        // stays at 0.
        if (getHandler() != null) {
            getHandler().post(ticker);
        }
    }

    public void stop() {
        running = false;
        progress = 0;
        if (getHandler() != null) {
            getHandler().removeCallbacks(ticker);
        }
    }

    public Mobiapps_My_ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineWidth = DensityUtils.dpToPx(1.0F);
        // One dp is taken off the width and height, pulling in the right and bottom edges.
        int w = this.getWidth()-lineWidth;
        int h = this.getHeight()-lineWidth;
        // Multiplying before dividing keeps integer precision: progress 34 on a w of 300 gives 102
        // pixels.
        int pw = (progress * w/100);
        backgroundRect.set(0,0,w,h);
        progressRect.set(0,0,pw,h);
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint);
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, progressPaint);
    }
}
