/*
 * Draws light gray lines a third of the view's width and height apart, placed so that one cell
 * sits at the center of the view. When showOnlyTarget is set, nothing is drawn. The setter forces
 * a redraw.
 */
package com.pelnolia.hdcamera.telescope.whiteballance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CameraGridView extends View {

    /**
     * While true, onDraw skips every line, so the view stays empty.
     */
    private boolean showOnlyTarget;
    private Paint gridPaint;

    private void initPaint() {
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.parseColor("#bfbfbf"));
        gridPaint.setStrokeWidth(2);
    }

    public CameraGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showOnlyTarget = false;
        initPaint();
    }

    public boolean getShowOnlyTarget() {
        return this.showOnlyTarget;
    }

    public void setShowOnlyTarget(boolean showOnlyTarget) {
        this.showOnlyTarget = showOnlyTarget;
        // Asks for a redraw so the new mode takes effect on the next frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int xOffset, yOffset;

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Nothing is drawn until the view has been measured to a nonzero size.
        if (width > 0 && height > 0) {
            int xThird = width / 3;
            int yThird = height / 3;

            // Each line loop starts at the centered cell's edge. For example, with width 1000,
            // xThird is 333 and xTrueTarget is (1000-333)/2 = 333. The leftward loop draws at 333
            // and 0, and the rightward loop draws at 333, 666 and 999.
            int xTrueTarget = (width - xThird) / 2;
            int yTrueTarget = (height - yThird) / 2;

            if (!showOnlyTarget) {
                xOffset = xTrueTarget;
                // Walks left from the target edge until the offset goes negative. The starting
                // line is drawn again by the next loop.
                while (xOffset >= 0) {
                    canvas.drawLine(xOffset, 0, xOffset, height, gridPaint);
                    xOffset -= xThird;
                }

                xOffset = xTrueTarget;
                while (xOffset <= width) {
                    canvas.drawLine(xOffset, 0, xOffset, height, gridPaint);
                    xOffset += xThird;
                }

                yOffset = yTrueTarget;
                while (yOffset >= 0) {
                    canvas.drawLine(0, yOffset, width, yOffset, gridPaint);
                    yOffset -= yThird;
                }

                yOffset = yTrueTarget;
                while (yOffset <= height) {
                    canvas.drawLine(0, yOffset, width, yOffset, gridPaint);
                    yOffset += yThird;
                }
            }
        }
    }

}
