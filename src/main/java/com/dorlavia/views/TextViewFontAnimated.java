/*
 * A font-capable text view that changes its text on a timer and shows a fixed paused label when
 * stopped. The first instance built reads twelve display strings and the paused label from
 * resources into static fields, so every instance shares them. startAnimating schedules a
 * TextAnimationTask, given this view, on a Timer. stopAnimating cancels the timer and shows the
 * paused label, while reset cancels it and clears the text.
 */
package com.dorlavia.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.dorlavia.streamnation.R;

import java.util.Timer;

import unnamed.TextAnimationTask;

public class TextViewFontAnimated extends TextViewFont {

	// timer driving the text animation
	protected Timer mSeekbarTimer;
    /**
     * Static and filled once, so later instances keep the strings loaded with the first context.
     */
    public static String mValues[]; // the values to be visualized in the field
    public int mAnimatingValue;
    private static String mPauseValue; // the string shown when the animation is stopped
    
    public Handler mHandler;
	
	public TextViewFontAnimated(Context context) {
		super(context);
		commonInit(context);
	}

	public TextViewFontAnimated(Context context, AttributeSet attrs) {
		super(context, attrs);
		commonInit(context);
	}

	public TextViewFontAnimated(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		commonInit(context);
	}

	public TextViewFontAnimated(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		commonInit(context);
	}
	
	private void commonInit(Context contex){
        if (mValues == null) {
            mValues = new String[12];
            mValues[0] = contex.getString(R.string.bar_cl_1);
            mValues[1] = contex.getString(R.string.bar_cl_2);
            mValues[2] = contex.getString(R.string.bar_cl_3);
            mValues[3] = contex.getString(R.string.bar_cl_4);
            mValues[4] = contex.getString(R.string.bar_cl_5);
            mValues[5] = contex.getString(R.string.bar_cl_6);
            mValues[6] = contex.getString(R.string.bar_cl_7);
            mValues[7] = contex.getString(R.string.bar_cl_8);
            mValues[8] = contex.getString(R.string.bar_cl_9);
            mValues[9] = contex.getString(R.string.bar_cl_10);
            mValues[10] = contex.getString(R.string.bar_cl_11);
            mValues[11] = contex.getString(R.string.bar_cl_12);
            
            mPauseValue = contex.getString(R.string.bar_paused);
        }

		// Handler() binds to the looper of the constructing thread, so the view must be built on a
		// thread that has one, normally the UI thread.
		mHandler = new Handler();
	}
	public void startAnimating() {
		// The null check keeps a second call from starting another timer; the task first runs
		// after 90 ms and then every 90 ms.
		if (mSeekbarTimer == null) {
			try {
				mSeekbarTimer = new Timer();
				mSeekbarTimer.schedule(new TextAnimationTask(this, null),
						90L, 90L);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopAnimating() {
		if (mSeekbarTimer != null) {
			mSeekbarTimer.cancel();
			mSeekbarTimer.purge();
			// A cancelled Timer accepts no new tasks, so the field is cleared to let
			// startAnimating create a fresh one.
			mSeekbarTimer = null;
		}
		setText(mPauseValue);
	}

	/**
	 * Unlike stopAnimating, this does nothing when no timer is running, so the text is cleared
	 * only if an animation was active.
	 */
	public void reset() {
		if (mSeekbarTimer != null) {
			mSeekbarTimer.cancel();
			mSeekbarTimer.purge();
			mSeekbarTimer = null;
			setText("");
		}
	}
}
