/*
 * Draws a strip of tick lines, like a roll or pitch scale, centred on the current degrees value
 * and spanning rangeDegrees across the view's width or, when vertical is set, its height. The
 * constructor reads line colour, starting degrees and range from styled attributes and sizes the
 * stroke from screen density. onMeasure asks for 50 by 30 dp plus padding when the parent's mode
 * is not EXACTLY. Setters call invalidate and requestLayout so onDraw repaints with the new
 * values, and only degrees is carried through saved instance state.
 */
package com.pelnolia.hdcamera.thermal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import app.ui.AttrIds;

public class RollPitchView extends View {
	
	/**
	 * Order matters: the constructor reads these by index, so 0 is lineColor, 1 degrees, 2
	 * backgroundColor and 3 rangeDegrees.
	 */
	public static final int[] styleAttrs = { 
		AttrIds.lineColor, 
		AttrIds.degrees,
		AttrIds.backgroundColor,
		AttrIds.rangeDegrees
	};
	
	public boolean vertical = false;
	public float degrees;
	public float rangeDegrees;
	public Paint linePaint;
	
	public RollPitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, styleAttrs, 0, 0);
        // the background color attribute is read but not applied
        int lineColor = a.getColor(0, Color.BLACK);
        a.getColor(2, Color.WHITE);
        degrees = a.getFloat(1, 0);
        rangeDegrees = a.getFloat(3, 180);
        a.recycle();
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        // Stroke is 2 px per 160 dpi of horizontal density, so a 320 xdpi screen gets a 4 px line.
        linePaint.setStrokeWidth(2 * (getResources().getDisplayMetrics().xdpi/DisplayMetrics.DENSITY_DEFAULT));
	}
	
	@Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = 50;
        // Converts 50 dp to pixels, so density 2.0 gives 100 px; under AT_MOST the padded size is
        // capped, so 100 px plus 10 px padding with a limit of 80 gives 80.
        width = (int) Math.floor( width * getResources().getDisplayMetrics().density );
        if (widthMode != MeasureSpec.EXACTLY) {
            int neededWidth = width + getPaddingRight() + getPaddingLeft();
            switch (widthMode) {
            case MeasureSpec.AT_MOST:
                width = Math.min(neededWidth, widthSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
            	width = neededWidth;
            }
        }
        
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = 30;
        height = (int) Math.floor( height * getResources().getDisplayMetrics().density );
        if (heightMode != MeasureSpec.EXACTLY) {
            int neededHeight = height + getPaddingBottom() + getPaddingTop();
            switch (heightMode) {
            case MeasureSpec.AT_MOST:
            	height = Math.min(neededHeight, heightSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
            	height = neededHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
	
	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		if( vertical ) {
			// One degree spans height/rangeDegrees px; with height 300, range 180 and degrees 90,
			// minDegrees is 0 and each degree is 5/3 px, so the tick at i=15 lands at y 25.
			float interval = height / rangeDegrees;
			int minDegrees = Math.round(degrees - rangeDegrees/2);
			int maxDegrees = Math.round(degrees + rangeDegrees/2);
			// Candidates run from -180 to 535 in 5° steps, and only those inside the rounded
			// window that are multiples of 15 are drawn.
			for(int i = -180; i < 540; i=i+5) {
				if( i >= minDegrees && i <= maxDegrees ) {
					float rel_y = interval * (i - minDegrees);
					if( i % 15 == 0 ) {
						canvas.drawLine( 0, rel_y, width, rel_y, linePaint );
					}
				}
			}
		} else {
			// Same mapping as the vertical branch, laid along x with full-height lines.
			float interval = width / rangeDegrees;
			int minDegrees = Math.round(degrees - rangeDegrees/2);
			int maxDegrees = Math.round(degrees + rangeDegrees/2);
			for(int i = -180; i < 540; i=i+5) {
				if( i >= minDegrees && i <= maxDegrees ) {
					float rel_x = interval * (i - minDegrees);
					if( i % 15 == 0 ) {
						canvas.drawLine( rel_x, 0, rel_x, height, linePaint );
					}
				}
			}
		}
	}
	
    @Override
    public final Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The base View's state is nested in the bundle so super can restore it after degrees is
        // pulled out.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putFloat("degrees", this.degrees);
        return bundle;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Any state that is not a Bundle goes straight to super, and a missing degrees entry falls
        // back to 0.
        if( state instanceof Bundle ) {
            Bundle bundle = (Bundle)state;
            this.degrees = bundle.getFloat("degrees", 0);
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }
	
	@Override
	public void setBackgroundColor(int color) {
		invalidate();
		requestLayout();
	}
	
	public void setLineColor(int color) {
		linePaint.setColor(color);
		invalidate();
		requestLayout();
	}
	
	public void setDegrees(float degrees) {
		// Clamped to 0..360, so with the default 180 range the window stays between -90 and 450,
		// inside the tick loop's span.
		if( degrees < 0.0f ) degrees = 0.0f;
		if( degrees > 360.0f ) degrees = 360.0f;
		this.degrees = degrees;
		invalidate();
		requestLayout();
	}
	
	public void setRangeDegrees(float rangeDegrees) {
		this.rangeDegrees = rangeDegrees;
		invalidate();
		requestLayout();
	}
	
	public void setIsVertical(boolean vertical) {
		this.vertical = vertical;
		invalidate();
		requestLayout();
	}
}
