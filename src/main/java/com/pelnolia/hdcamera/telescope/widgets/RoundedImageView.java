/*
 * Image view that clips everything it draws to a rectangle with rounded corners covering the whole
 * view. The radius is fixed at 500 dp, converted to pixels.
 */
package com.pelnolia.hdcamera.telescope.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedImageView extends AppCompatImageView {

    private final Path clipPath = new Path();

    public float dpToPx(float dp) {
        // Scales dp by densityDpi / 160. For example, at 480 dpi, 500 dp becomes 1500 px.
        return (dp * ((float) getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * This initializer runs after the superclass constructor, so getResources is already
     * available.
     */
    private float cornerRadius = dpToPx(500);
    private final RectF contentRect = new RectF();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        contentRect.set(0f, 0f, getWidth(), getHeight());
        clipPath.addRoundRect(contentRect, cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip must be set before super.onDraw so that the image is drawn inside the rounded
        // shape.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }


}
