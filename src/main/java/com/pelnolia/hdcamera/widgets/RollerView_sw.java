/*
 * Renders a sideways-scrolling, wrapping copy of the rollerSw drawable. Every onDraw first calls
 * drawScrolling, which shifts offset by step and paints one or two copies of the bitmap into
 * bufferSw. onDraw then scales bufferSw to the full view. Nothing here triggers a redraw, so the
 * image moves by step only when the view is invalidated from elsewhere. The SurfaceHolder methods
 * are empty.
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

public class RollerView_sw extends ImageView implements SurfaceHolder.Callback {
    private float offset = 0.0f;
    // source bitmap (original roller image)
    private Bitmap bitmap;
    // buffer for drawing
    private Bitmap bufferSw;
    /**
     * Canvas that writes into bufferSw. drawScrolling repaints through it on every onDraw.
     */
    private Canvas bufferCanvasSw;
    // source image region
    private final Rect srcRect = new Rect();
    /**
     * Destination rectangle covering the view. It is set on the first draw with a non-zero size
     * and is not recomputed afterwards.
     */
    private final Rect viewRect = new Rect();
    //Step in pixels for scrolling
    private float step = 0f;

    private void initBitmap() {
        Resources res = getContext().getResources();
        bitmap = BitmapFactory.decodeResource(res, DrawableIds.rollerSw);
        // ARGB_8888 keeps an alpha channel, so the areas cleared to transparent stay see-through
        // when the buffer is copied.
        bufferSw = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        bufferCanvasSw = new Canvas(bufferSw);
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        this.setWillNotDraw(false);
    }

    public RollerView_sw(Context context, AttributeSet attrs) {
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

        // The buffer is repainted before it is copied, so the view shows the offset for this
        // frame.
        drawScrolling(bufferCanvasSw);

        if (viewRect.isEmpty() && getWidth()>0 && getHeight()>0) {
            viewRect.set(0,0, getWidth(), getHeight());
        }
        if (!viewRect.isEmpty()) {
            // srcRect covers the whole buffer, so the roller is scaled to fill the view whatever
            // its aspect ratio.
            canvas.drawBitmap(bufferSw, srcRect, viewRect, null);
        }
    }

    public boolean performClick() {
        return super.performClick();
    }

    public void drawScrolling(Canvas bufferCanvasSw) {
        //Clear buffer
        bufferCanvasSw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //Move offset
        offset += step;
        //If roller is moving right
        if (offset >= 0) {
            ///If the roller goes out of the visible region - moves it to the initial position
            float mirrorHPos = offset - bitmap.getWidth();
            // Example with a width of 200: an offset of 120 gives -80, drawing copies at 120 and
            // -80. An offset of 210 gives 10, so offset resets to 0, the 10-pixel overshoot is
            // dropped and only the unshifted image is drawn.
            if (mirrorHPos >= 0.0) {
                offset = 0.0f;
                bufferCanvasSw.drawBitmap(bitmap,0.0f, 0.0f, null);
            } else {
                //Draw main bitmap
                bufferCanvasSw.drawBitmap(bitmap,offset, 0.0f, null);
                //Draw wrapped copy
                bufferCanvasSw.drawBitmap(bitmap,mirrorHPos, 0.0f, null);
            }
            //Else roller is moving left
        } else {
            // Example with a width of 200: an offset of -30 gives 170, so the copy at -30 covers 0
            // to 170 and the copy at 170 covers the rest.
            float mirrorHPos = bitmap.getWidth() - (-offset);
            if (mirrorHPos <= 0) {
                offset = 0.0f;
                bufferCanvasSw.drawBitmap(bitmap,0.0f, 0.0f,null);
            } else {
                bufferCanvasSw.drawBitmap(bitmap,offset, 0.0f, null);
                bufferCanvasSw.drawBitmap(bitmap,mirrorHPos, 0.0f, null);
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
