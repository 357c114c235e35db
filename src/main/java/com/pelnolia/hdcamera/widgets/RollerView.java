/*
 * Shows a roller image that scrolls horizontally and wraps around. Each onDraw moves offset by
 * step, repaints the roller into an offscreen buffer the size of the bitmap, and then stretches
 * that buffer over the view. onDraw schedules no further frame itself, so offset advances once per
 * redraw and the speed depends on how often the view is invalidated. The SurfaceHolder callbacks
 * do nothing.
 */
package com.pelnolia.hdcamera.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import app.ui.DrawableIds;

public class RollerView extends ImageView implements SurfaceHolder.Callback {
    /**
     * Horizontal shift in bitmap pixels. drawScrolling resets it to 0 once it reaches a full
     * bitmap width in either direction.
     */
    private float offset = 0.0f;
    private Bitmap bitmap;
    private Bitmap buffer;
    private Canvas bufferCanvas;
    private final Rect srcRect = new Rect();
    private final Rect viewRect = new Rect();
    /**
     * Pixels added to offset on each draw. A positive value moves the image right, a negative one
     * moves it left, and 0 holds it still.
     */
    private float step = 0f;

    private void initBitmap() {
        Resources res = getContext().getResources();
        bitmap = BitmapFactory.decodeResource(res, DrawableIds.roller);
        // The buffer is the same size as the source, so both copies are drawn at bitmap scale
        // before the buffer is stretched to the view.
        buffer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Clears the will-not-draw flag so that onDraw runs for this view.
        this.setWillNotDraw(false);
    }

    public RollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmap();
    }

    public float getStep() {
        return step;
    }

    public void setStep(float val) {
        step = val;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawScrolling(bufferCanvas);

        // viewRect is filled on the first draw where the view has a non-zero size, and it is then
        // kept.
        if (viewRect.isEmpty() && getWidth() > 0 && getHeight() > 0) {
            viewRect.set(0, 0, getWidth(), getHeight());
        }
        if (!viewRect.isEmpty()) {
            canvas.drawBitmap(buffer, srcRect, viewRect, null);
        }
    }

    public boolean performClick() {
        return super.performClick();
    }

    // Draws the bitmap shifted by the offset plus a wrapped copy to fill the gap
    public void drawScrolling(Canvas bufferCanvas) {
        // The buffer must be cleared first, because the two shifted copies do not repaint every
        // pixel left over from the last frame.
        bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        offset += step;
        if (offset >= 0) {
            // With a width of 200, an offset of 50 gives -150: one copy sits at 50, and the copy
            // at -150 covers 0 to 50. An offset of 200 gives 0 and resets.
            float mirrorHPos = offset - bitmap.getWidth();
            if (mirrorHPos >= 0.0) {
                offset = 0.0f;
                bufferCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            } else {
                bufferCanvas.drawBitmap(bitmap, offset, 0.0f, null);
                bufferCanvas.drawBitmap(bitmap, mirrorHPos, 0.0f, null);
            }
        } else {
            // With a width of 200, an offset of -50 gives 150: the copy at -50 covers 0 to 150,
            // and the other fills 150 to 200.
            float mirrorHPos = bitmap.getWidth() - (-offset);
            if (mirrorHPos <= 0) {
                offset = 0.0f;
                bufferCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            } else {
                bufferCanvas.drawBitmap(bitmap, offset, 0.0f, null);
                bufferCanvas.drawBitmap(bitmap, mirrorHPos, 0.0f, null);
            }
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
