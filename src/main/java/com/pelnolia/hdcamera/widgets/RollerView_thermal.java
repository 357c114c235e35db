/*
 * Paints the rollerThermal drawable as an endless horizontal strip. onDraw calls drawScrolling,
 * which adds step to offset, wraps it back to 0 after a full bitmap width, and draws the image
 * plus a second copy into bufferThermal to fill the gap. The buffer is then stretched onto the
 * whole view. The view never invalidates itself, so each external redraw moves the image by
 * exactly one step. The SurfaceHolder callbacks are empty.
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

public class RollerView_thermal extends ImageView implements SurfaceHolder.Callback {
    private float offset = 0.0f;
    // source bitmap (original roller image)
    private Bitmap bitmap;
    // buffer for drawing
    private Bitmap bufferThermal;
    /**
     * Canvas bound to bufferThermal, reused for every frame instead of being created per draw.
     */
    private Canvas bufferCanvasThermal;
    // source image region
    private final Rect srcRect = new Rect();
    /**
     * Covers the view's full bounds once the view has a non-zero size. It stays empty, and nothing
     * is copied, until then.
     */
    private final Rect viewRect = new Rect();
    //Step in pixels for scrolling
    private float step = 0f;

    private void initBitmap() {
        Resources res = getContext().getResources();
        bitmap = BitmapFactory.decodeResource(res, DrawableIds.rollerThermal);
        // The buffer matches the bitmap size, so offsets and wrap points are in source-bitmap
        // pixels, not view pixels.
        bufferThermal = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        bufferCanvasThermal = new Canvas(bufferThermal);
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Clears the will-not-draw flag so that onDraw is called for this view.
        this.setWillNotDraw(false);
    }

    public RollerView_thermal(Context context, AttributeSet attrs) {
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

        // drawScrolling runs on every draw, even before viewRect is set, so offset keeps advancing
        // while the view still has no size.
        drawScrolling(bufferCanvasThermal);

        if (viewRect.isEmpty() && getWidth()>0 && getHeight()>0) {
            viewRect.set(0,0, getWidth(), getHeight());
        }
        if (!viewRect.isEmpty()) {
            // Scales the bitmap-sized buffer into the view's bounds.
            canvas.drawBitmap(bufferThermal, srcRect, viewRect, null);
        }
    }

    public boolean performClick() {
        return super.performClick();
    }

    public void drawScrolling(Canvas bufferCanvasThermal) {
        //Clear buffer
        bufferCanvasThermal.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //Move offset
        offset += step;
        //If roller is moving right
        if (offset >= 0) {
            ///If the roller goes out of the visible region - moves it to the initial position
            float mirrorHPos = offset - bitmap.getWidth();
            // With a width of 100 and a step of 30, offset goes 30, 60, 90, and then 120 gives 20
            // ≥ 0, so it snaps to 0 and the 20 extra pixels are not carried over.
            if (mirrorHPos >= 0.0) {
                offset = 0.0f;
                bufferCanvasThermal.drawBitmap(bitmap,0.0f, 0.0f, null);
            } else {
                //Draw main bitmap
                bufferCanvasThermal.drawBitmap(bitmap,offset, 0.0f, null);
                //Draw wrapped copy
                bufferCanvasThermal.drawBitmap(bitmap,mirrorHPos, 0.0f, null);
            }
            //Else roller is moving left
        } else {
            // Width 100, offset -40: this gives 60, so one copy spans 0 to 60 and the second
            // starts at 60. An offset of -100 or less gives 0 or below and resets.
            float mirrorHPos = bitmap.getWidth() - (-offset);
            if (mirrorHPos <= 0) {
                offset = 0.0f;
                bufferCanvasThermal.drawBitmap(bitmap,0.0f, 0.0f,null);
            } else {
                bufferCanvasThermal.drawBitmap(bitmap,offset, 0.0f, null);
                bufferCanvasThermal.drawBitmap(bitmap,mirrorHPos, 0.0f, null);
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
