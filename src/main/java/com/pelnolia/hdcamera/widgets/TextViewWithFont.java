/*
 * Reads a font name from the view's XML attributes during construction and applies the typeface
 * that FontLoader returns for that name.
 */
package com.pelnolia.hdcamera.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.StyleableIds;
import fonts.FontLoader;

/**
 * A TextView whose typeface comes from the first entry of StyleableIds.fontAttrs.
 */
public class TextViewWithFont extends AppCompatTextView {
	/**
	 * Set only in the constructor, from index 0 of the styled attributes.
	 */
	String fontName;
	
	private void applyFont()
	{
		final Typeface typeface = FontLoader.getTypeface(getContext(), fontName);
		setTypeface(typeface);
	}	

	public TextViewWithFont(Context context,AttributeSet attrs) {
	      super(context, attrs);
	    
	   // Any failure leaves the default typeface in place
	   try {
    		final TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, StyleableIds.fontAttrs);
    		try {
	    		fontName = styledAttrs.getString(0);
	    	    // The array is recycled once the name is read, before the font is applied.
	    	    styledAttrs.recycle();
	    	    applyFont(); 
    	    } catch (Exception e) {
    	    	
    	    }
	   } catch (Throwable t) {
	   
	   }
	}

}
