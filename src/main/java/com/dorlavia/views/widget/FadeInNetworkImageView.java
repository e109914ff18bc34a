/*
 * Shows a network-loaded bitmap and fades it in from transparent when a placeholder resource was
 * shown first. setImageResource marks the view as needing a fade, and the next non-null
 * setImageBitmap wraps the bitmap in a 400 ms TransitionDrawable. Each bitmap delivery restores
 * mOriginalScaleType, can start async Palette generation, and reports success or failure to the
 * listener. Forced fade keeps the fade flag set across deliveries.
 */
package com.dorlavia.views.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import androidx.palette.graphics.Palette;
import android.util.AttributeSet;

import com.dorlavia.views.widget.NetworkImageView;

import unnamed.PaletteColorListener;

public class FadeInNetworkImageView extends NetworkImageView {
    private boolean mNeedsFadeIn = false;
    /**
     * CENTER_CROP applies only with the context-only constructor; the attribute constructors
     * replace it with the scale type read from XML.
     */
    private ScaleType mOriginalScaleType = ScaleType.CENTER_CROP;
    private boolean mForceFade = false;

    public FadeInNetworkImageViewListener mFadeInNetworkImageViewListener;
	private boolean mNeedPaletteBackground;

	public FadeInNetworkImageView(Context context) {
		super(context);
	}

	public FadeInNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mOriginalScaleType = getScaleType();
	}

	public FadeInNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mOriginalScaleType = getScaleType();
	}
	public void setFadeInNetworkImageViewListener(FadeInNetworkImageViewListener listener){
		mFadeInNetworkImageViewListener=listener;

	}

	public boolean isNeedPaletteBackground() {
		return mNeedPaletteBackground;
	}

	public void setNeedPaletteBackground(boolean needPaletteBackground) {
		this.mNeedPaletteBackground = needPaletteBackground;
	}

	/**
	 * Shows t now but restores originalScaleType when a bitmap arrives, e.g. a placeholder at
	 * CENTER_INSIDE with the loaded image back at CENTER_CROP.
	 */
	public void setOriginalScaleType(ScaleType t, ScaleType originalScaleType) {
		mOriginalScaleType = originalScaleType;
		setScaleType(t);
	}

	public void setOriginalScaleType(ScaleType originalScaleType) {
		mOriginalScaleType = originalScaleType;
		setScaleType(mOriginalScaleType);
	}

	public boolean isNeedsFadeIn() {
		return mNeedsFadeIn;
	}

	public void setForceFade(boolean force) {
		mForceFade = force;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A placeholder may have switched the scale type (CENTER_INSIDE in setImageResource), so
		// the real image gets the original one back.
		if (getScaleType() != mOriginalScaleType) {
			this.setScaleType(mOriginalScaleType);
		}
		if (bm != null && mNeedPaletteBackground) {
			Palette.generateAsync(
					bm,
					new PaletteColorListener(this)
			);
		}
		// A null bitmap is reported as failure true, any other bitmap as false.
		if(mFadeInNetworkImageViewListener!=null){
			if(bm==null){
				mFadeInNetworkImageViewListener.imageFinishLoaded(true);
			}
			else {
				mFadeInNetworkImageViewListener.imageFinishLoaded(false);
			}
		}

		if (bm != null && mNeedsFadeIn) {
			// Layer 0 is transparent and layer 1 the bitmap, so startTransition(400) fades the
			// image in over 400 ms.
			TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{
					new ColorDrawable(getContext().getResources().getColor(
							android.R.color.transparent)),
					new BitmapDrawable(getContext().getResources(), bm)});

			setImageDrawable(drawable);
			drawable.startTransition(400);

			// Under forced fade, or when mCancelPreviousImage is false, the flag stays true and
			// later bitmaps fade as well.
			if (!mForceFade && mCancelPreviousImage) {
				mNeedsFadeIn = false;
			}

		} else {
			// Null bitmaps and deliveries without a pending fade are set directly; the flag is
			// still cleared unless fading is forced.
			if (!mForceFade) {
				mNeedsFadeIn = false;
			}

			super.setImageBitmap(bm);
		}
	}



	@Override
	public void setImageResource(int resId) {
		// A placeholder is now showing, so the next non-null bitmap fades in over it.
		mNeedsFadeIn = true;
		// A non-zero mDefaultImageCenterCrop replaces resId and keeps the original scale type;
		// otherwise resId is shown CENTER_INSIDE.
		if (mDefaultImageCenterCrop != 0) {
			this.setScaleType(mOriginalScaleType);
			super.setImageResource(mDefaultImageCenterCrop);
		} else {
			this.setScaleType(ScaleType.CENTER_INSIDE);
			super.setImageResource(resId);
		}
	}

	public void setNeedsFadeIn(boolean value) {
		mNeedsFadeIn = value;
	}
	public String getUrl() {
		return mUrl;
	}

	public interface FadeInNetworkImageViewListener {
		void imageFinishLoaded(boolean failure);
	}

}
