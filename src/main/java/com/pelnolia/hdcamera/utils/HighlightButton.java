package com.pelnolia.hdcamera.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class HighlightButton extends AppCompatImageView implements View.OnTouchListener {

    public HighlightButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(this);
        setClickable(true);
        setFocusable(true);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	// Any event while disabled reapplies the tint. Returning false leaves click handling to
    	// the view.
    	if( event.getAction() == MotionEvent.ACTION_DOWN || !isEnabled() ) {
			/* Tint the image while pressed down or disabled */
    		this.setColorFilter(Color.argb(155, 255, 255, 255));
    	} else if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
			/* Clear the tint on release or when the press is cancelled */
			this.setColorFilter(Color.argb(0, 255, 255, 255));
		}
    	return false;
    }

    @Override 
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Alpha is 155 when disabled, as in onTouch, and 0 when enabled.
        this.setColorFilter(Color.argb(enabled ? 0 : 155, 255, 255, 255));
    }
}
