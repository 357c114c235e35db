package com.pelnolia.hdcamera.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal compass tape: the heading sits in the middle and rangeDegrees of the circle spread
 * over the width, a tick every 5 degrees, a label every 15 (N, E, S, W on the quarters).
 */
public class CompassView_sw extends View {
    private float degrees;
    private float rangeDegrees = 180f;
    private boolean showMarker = true;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CompassView_sw(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(2f);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDegrees(float degrees) {
        this.degrees = degrees;
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setShowMarker(boolean showMarker) {
        this.showMarker = showMarker;
        invalidate();
    }

    public void setRangeDegrees(float rangeDegrees) {
        this.rangeDegrees = rangeDegrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float pxPerDegree = w / rangeDegrees;
        textPaint.setTextSize(h / 3f);
        int first = (int) Math.ceil((degrees - rangeDegrees / 2) / 5) * 5;
        for (int d = first; d <= degrees + rangeDegrees / 2; d += 5) {
            float x = w / 2f + (d - degrees) * pxPerDegree;
            int deg = ((d % 360) + 360) % 360;
            boolean labelled = deg % 15 == 0;
            canvas.drawLine(x, h, x, labelled ? h * 0.6f : h * 0.8f, linePaint);
            if (labelled) {
                String label = deg % 90 == 0 ? "NESW".substring(deg / 90, deg / 90 + 1) : String.valueOf(deg);
                canvas.drawText(label, x, h * 0.45f, textPaint);
            }
        }
        if (showMarker) {
            canvas.drawLine(w / 2f, 0, w / 2f, h, linePaint);
        }
    }
}
