/*
 * Extends the platform TextView so a typeface file from the app's assets can be applied. The file
 * can come from the first attribute of the TextViewFont styleable when the view is inflated from
 * XML, or from a later call to the public method with an asset path. The XML constructors read
 * that attribute and pass the name to the path-based method, which loads and applies the typeface.
 */
package com.dorlavia.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.dorlavia.streamnation.R;

/**
 * This class extends a TextView widget to be able load a custom font
 */
public class TextViewFont extends TextView {

	/**
	 * Built from code, there are no attributes, so no font is applied here; call setCustomFont
	 * with a path afterwards.
	 */
	public TextViewFont(Context context) {
		super(context);
	}
	
	public TextViewFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		//Set the custom font
		this.setCustomFont(context, attrs);
	}

	public TextViewFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		//Set the custom font
		this.setCustomFont(context, attrs);
	}

    @TargetApi(21)
    public TextViewFont(Context context, AttributeSet attrs, int defStyleAttr,
                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setCustomFont(context, attrs);
    }
	
	private void setCustomFont(Context context, AttributeSet attrs) {
	    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewFont);
	    // Index 0 is the first attribute of the TextViewFont styleable; getString gives null when
	    // that attribute is absent, and the null is passed on unchanged.
	    String customFont = typedArray.getString(0);
	    this.setCustomFont(context, customFont);
	    typedArray.recycle();                       
	}
	
	/**
	 * Returns false only when loading throws, for example for a missing asset, after logging the
	 * message. Otherwise it returns true, applying the typeface if one was created and leaving the
	 * current one otherwise.
	 */
	public boolean setCustomFont(Context context, String customFont) {
	    Typeface tf = null;
	    
	    try {
	        tf = Typeface.createFromAsset(context.getAssets(), customFont);
	    }
	    catch (Exception e) {
	        Log.e("TextViewFont", "Could not get typeface: " + e.getMessage());
	        return false;
	    }
	    
	    if (tf != null) {
	    	this.setTypeface(tf);
		}
	    
	    return true;
	}
}
