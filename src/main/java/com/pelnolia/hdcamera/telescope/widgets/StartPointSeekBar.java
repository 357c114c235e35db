/*
 * Horizontal slider that draws only a thumb bitmap. It maps the touch x to a fraction of the track
 * width, then maps that fraction linearly to a value between minValue and maxValue (default -100
 * to 100). onTouchEvent follows a single active pointer and updates the position through
 * updateFromEvent. It reports to the listener on each move while active and once on release. A
 * Handler loop also reports the value every 100 ms while the thumb is active. Whenever the bar is
 * inactive, onDraw resets the position to the middle, so the thumb springs back to center after
 * release.
 */
package com.pelnolia.hdcamera.telescope.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import app.ui.DrawableIds;

import app.ui.StyleableIds;

public class StartPointSeekBar extends View {

    /**
     * Both callbacks receive the value mapped into the min/max range, not the fraction.
     */
    public interface OnValueChangeListener {
        // Called with the current value while the thumb is touched or released.
        void onValueCommitted(StartPointSeekBar seekBar, double progress);

        // Called every 100 ms with the current value while the thumb is active.
        void onValueChanged(double value);
    }

    private OnValueChangeListener listener;

    /**
     * Fraction of the track width. Touches and setProgress write it, and each onDraw rewrites it
     * to 0.1–0.9, or to 0.5 while inactive.
     */
    private double normalizedValue = 0.0d;
    private double minValue;
    private double maxValue;

    /**
     * When false, ACTION_MOVE returns before the commit callback.
     */
    private boolean allowNotify = true;
    /**
     * Set on a touch-down that may start a drag and cleared on up or cancel. It gates the periodic
     * callback and selects the pressed bitmap.
     */
    private boolean active;
    private boolean dragging;
    /**
     * X position where the active pointer went down, used to measure movement against touchSlop.
     */
    private float lastTouchX;

    private static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap normalBitmap;
    private final Bitmap pressedBitmap;
    private final float bitmapWidth;
    private final float halfBitmapWidth;
    private final float halfBitmapHeight;
    /**
     * Inset on each side of the track, equal to 35% of half the thumb width.
     */
    private final float horizontalPadding;

    private final int trackColor;
    private final float bitmapPadding;
    private final int progressColor;

    /**
     * Created with no arguments, so it posts to the looper of the thread that constructs the view.
     */
    private Handler progressHandler = new Handler();

    /**
     * Reposts itself every 100 ms whether or not the bar is active. The loop runs until its
     * callbacks are removed.
     */
    private Runnable progressNotifier = new Runnable() {

        @Override
        public void run() {
            if (active) {
                if (listener != null) {
                    listener.onValueChanged(normalizedToValue(normalizedValue));
                }
            }
            progressHandler.postDelayed(this, 100);
        }
    };

    private Drawable trackDrawable;
    /**
     * Replaced with a real pointer id on every ACTION_DOWN.
     */
    private int activePointerId = 255;
    /**
     * Distance in pixels a pointer must move before a drag starts when none is in progress.
     */
    private int touchSlop;

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.startPointSeekBar, defStyle, 0);
        // If the normal-thumb attribute is not set, the default thumb drawable is used.
        Drawable normalDrawable = typedArray.getDrawable(5);

        if (normalDrawable == null) {
            normalDrawable = getResources().getDrawable(DrawableIds.seekBarThumb);
        }

        // The drawable must be a BitmapDrawable; any other drawable type fails this cast.
        normalBitmap = ((BitmapDrawable) normalDrawable).getBitmap();

        Drawable pressedDrawable = typedArray.getDrawable(6);

        if (pressedDrawable == null) {
            // Without a pressed image, both states draw the same bitmap.
            pressedDrawable = normalDrawable;
        }

        pressedBitmap = ((BitmapDrawable) pressedDrawable).getBitmap();

        minValue = typedArray.getFloat(4, -100f);
        maxValue = typedArray.getFloat(3, 100f);

        trackColor = typedArray.getColor(1, Color.GRAY);
        progressColor = typedArray.getColor(2, 0);

        // One-shot listener that removes itself on the first layout. If a track drawable is set,
        // it gives it the middle third of the height, for example 30 to 60 for a height of 90.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (trackDrawable != null) {
                    trackDrawable.setBounds(0, getHeight() / 3, getWidth(), (getHeight() * 2) / 3);
                    invalidate();
                }
            }
        });

        typedArray.recycle();

        // All thumb metrics come from the normal bitmap. For a 60×60 bitmap, the half width and
        // half height are 30, bitmapPadding is 9 and horizontalPadding is 10.5.
        bitmapWidth = normalBitmap.getWidth();
        halfBitmapWidth = bitmapWidth * 0.5f;
        halfBitmapHeight = normalBitmap.getHeight() * 0.5f;
        bitmapPadding = halfBitmapHeight * 0.3f;
        horizontalPadding = halfBitmapWidth * 0.35f;

        setFocusable(true);
        setFocusableInTouchMode(true);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private void setNormalizedValue(double value) {
        // Clamps only the lower bound; xToNormalized already caps the value at 1.
        normalizedValue = Math.max(0, value);
        invalidate();
    }

    private double valueToNormalized(double value) {
        if (0 == maxValue - minValue) {
            // prevent division by zero, simply return 0.
            return 0f;
        }
        // For example, with min -100 and max 100, a value of 50 gives 150 / 200 = 0.75.
        return (value - minValue) / (maxValue - minValue);
    }

    private double normalizedToValue(double normalized) {
        // Inverse of valueToNormalized: 0.75 gives -100 + 0.75 × 200 = 50.
        return minValue + normalized * (maxValue - minValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // These writes change the field itself, not just the drawing, so what a callback sees
        // depends on whether a redraw has happened. For example, a touch at 0.95 is committed as
        // 90, while the periodic loop after the redraw reports 80.
        if (!active)
            normalizedValue = 0.5;

        if (normalizedValue > 0.9)
            normalizedValue = 0.9;

        if (normalizedValue < 0.1)
            normalizedValue = 0.1;

        drawThumb(normalizedToX(normalizedValue), active, canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses 200 px when the parent gives no width constraint.
        int width = 200;

        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        int height = normalBitmap.getHeight();

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // The height never exceeds the bitmap height. For a 60 px bitmap and an exact 100 px
            // spec, the result is still 60.
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // Masking strips the pointer index bits so that pointer events match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // On a first touch there is one pointer, so this records pointer index 0 and its
                // x.
                lastTouchX = event.getX(event.findPointerIndex(activePointerId = event.getPointerId(event.getPointerCount() - 1)));
                // isWithinRange returns true for any input, so every down activates the bar and
                // begins a drag at once.
                if (active = canStartDrag(lastTouchX)) {
                    setPressed(true);
                    invalidate();
                    startDrag();
                    updateFromEvent(event);
                    // Stops parent containers from taking over the gesture.
                    disallowParentIntercept();
                } else {
                    return super.onTouchEvent(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (active) {
                    if (dragging) {
                        updateFromEvent(event);
                    } else if (Math.abs(event.getX(event.findPointerIndex(activePointerId)) - lastTouchX) > touchSlop) {
                        setPressed(true);
                        invalidate();
                        startDrag();
                        updateFromEvent(event);
                        disallowParentIntercept();
                    }

                    if (!allowNotify) {
                        return true;
                    }

                    if (listener != null) {
                        // Commits on every move while active, not only on release.
                        listener.onValueCommitted(this, normalizedToValue(normalizedValue));
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Both branches first update the value from the up position, so a tap still moves
                // the value to the tapped spot.
                if (dragging) {
                    updateFromEvent(event);
                    stopDrag();
                    setPressed(false);
                } else {
                    startDrag();
                    updateFromEvent(event);
                    stopDrag();
                }

                // The callback below runs before the redraw, so it receives the release position
                // before onDraw recenters the thumb.
                active = false;
                invalidate();
                if (listener != null) {
                    listener.onValueCommitted(this, normalizedToValue(normalizedValue));
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                // Takes the highest-index pointer as the new active one and restarts slop
                // measurement from its x.
                final int index = event.getPointerCount() - 1;
                lastTouchX = event.getX(index);
                activePointerId = event.getPointerId(index);
                invalidate();
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                // Unlike ACTION_UP, cancel reports nothing to the listener.
                if (dragging) {
                    stopDrag();
                    setPressed(false);
                }

                active = false;
                invalidate();
                break;
        }
        return true;
    }

    private void handlePointerUp(MotionEvent ev) {
        // Extracts the index of the pointer leaving from the action's pointer-index bits.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    private double xToNormalized(float x) {
        // For example, with width 300 and padding 10.5, the usable span is 279, so x = 150 gives
        // 139.5 / 279 = 0.5. Results are clamped to 0–1, and the method returns 0 when there is no
        // usable span.
        return 0 >= getWidth() - 2 * horizontalPadding ? 0d : Math.min(1, Math.max(0, (x - horizontalPadding) / (getWidth() - 2 * horizontalPadding)));
    }

    private float normalizedToX(double normalized) {
        // Inverse of xToNormalized: 0.5 gives 10.5 + 0.5 × 279 = 150.
        return (float) (horizontalPadding + normalized * (getWidth() - 2 * horizontalPadding));
    }

    private boolean isWithinRange(float coordinate, double normalized) {
        return true;
    }

    public void setOnSeekBarChangeListener(OnValueChangeListener listener) {
        // A null listener leaves the loop running, but the null check in the runnable skips the
        // callbacks.
        this.listener = listener;
        // Starts the 100 ms update loop on the thread that created the handler; a loop already
        // running is replaced, not doubled.
        progressHandler.removeCallbacks(progressNotifier);
        progressHandler.postDelayed(progressNotifier, 100);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the update loop that onDetachedFromWindow stopped.
        if (listener != null) {
            setOnSeekBarChangeListener(listener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting runnable, which refers to this view, once the view leaves the
        // window.
        progressHandler.removeCallbacks(progressNotifier);
        super.onDetachedFromWindow();
    }

    private void updateFromEvent(MotionEvent event) {
        // Reads the tracked pointer by id, since its index can change as other fingers come and
        // go.
        final int pointerIndex = event.findPointerIndex(activePointerId);
        final float x = event.getX(pointerIndex);
        setNormalizedValue(xToNormalized(x));
    }

    void startDrag() {
        dragging = true;
    }

    void stopDrag() {
        dragging = false;
    }

    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
        Bitmap buttonToDraw;
        if (pressed) {
            buttonToDraw = pressedBitmap;
        } else {
            buttonToDraw = normalBitmap;
        }
        // Centers the bitmap horizontally on screenCoord and vertically on the view's middle.
        canvas.drawBitmap(buttonToDraw, screenCoord - halfBitmapWidth, getHeight() * 0.5f - halfBitmapHeight, bitmapPaint);
    }

    private boolean canStartDrag(float x) {
        return isWithinRange(x, normalizedValue);
    }

    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }


    public void setProgress(double value) {
        // The fraction is computed before the range check. An out-of-range value throws
        // IllegalArgumentException and leaves the state unchanged. With the defaults,
        // setProgress(50) stores 0.75. While the bar is inactive, the next onDraw replaces the
        // stored position with 0.5.
        double normalizedValue = valueToNormalized(value);
        if (value > maxValue || value < minValue) {
            throw new IllegalArgumentException("Value should be in the middle of max and min value");
        }

        this.normalizedValue = normalizedValue;
        invalidate();
    }
}
