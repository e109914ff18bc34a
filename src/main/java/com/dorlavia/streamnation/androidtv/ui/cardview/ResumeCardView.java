/*
 * Leanback card for resuming playback. It inflates its own layout in the constructor, then exposes
 * the main image, title, friend marker and a progress bar. Images set with fading start at alpha 0
 * and fade in only while the card is attached. onAttachedToWindow resumes a pending fade, and
 * onDetachedFromWindow cancels it and restores full opacity. setResumeProgress never draws less
 * than 5% of the maximum.
 */
package com.dorlavia.streamnation.androidtv.ui.cardview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.BaseCardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlavia.streamnation.androidtv.R;

public class ResumeCardView extends BaseCardView {
 private ImageView mImageView;
 private TextView mTitleView;
 /**
  * True between onAttachedToWindow and onDetachedFromWindow, and fadeIn animates only while it is
  * set.
  */
 private boolean mAttachedToWindow;
 private ProgressBar mResumeProgress;
 protected View mFriendView;

 public ResumeCardView(Context context) {
  this(context, null);
 }

 public ResumeCardView(Context context, AttributeSet attrs) {
  // Both shorter constructors lead into the three-argument one with the resumeCardStyle theme
  // attribute, so inflation happens once.
  this(context,attrs,R.attr.resumeCardStyle);
 }

 public ResumeCardView(Context context, AttributeSet attrs, int defStyleAttr) {
  super(context, attrs, defStyleAttr);

  View view = LayoutInflater.from(context).inflate(2130903256,
                                                   this);
  mImageView = (ImageView) view.findViewById(R.id.adapter_home_cell_image);
  mImageView.setVisibility(View.VISIBLE);
  mTitleView = (TextView) view.findViewById(2131821050);
  mResumeProgress = (ProgressBar) view.findViewById(R.id.adapter_home_cell_resume_slider);
  mFriendView = findViewById(R.id.adapter_home_cell_friend_layout);
 }

 @Override
 public boolean hasOverlappingRendering() {
  return false;
 }

 public final ImageView getMainImageView() {
  return mImageView;
 }

 public void setMainImageAdjustViewBounds(boolean adjustViewBounds) {
  if (mImageView != null) {
   mImageView.setAdjustViewBounds(adjustViewBounds);
  }
 }

 public void setMainImageScaleType(ImageView.ScaleType scaleType) {
  if (mImageView != null) {
   mImageView.setScaleType(scaleType);
  }
 }

 public void setMainImage(Drawable drawable) {
  setMainImage(drawable, true);
 }

 /**
  * A null drawable stops any fade and hides the image as INVISIBLE, so it keeps its space.
  * Otherwise fade chooses between fadeIn and an image shown at once at full opacity.
  */
 public void setMainImage(Drawable drawable, boolean fade) {
  if (mImageView != null) {
   mImageView.setImageDrawable(drawable);
   if (drawable == null) {
    mImageView.animate().cancel();
    mImageView.setAlpha(1f);
    mImageView.setVisibility(View.INVISIBLE);
   } else {
    mImageView.setVisibility(View.VISIBLE);
    if (fade) {
     fadeIn();
    } else {
     mImageView.animate().cancel();
     mImageView.setAlpha(1f);
    }
   }
  }
 }

 public Drawable getMainImage() {
  return mImageView == null ? null : mImageView.getDrawable();
 }

 public void setTitleText(CharSequence text) {
  if (mTitleView != null) {
   mTitleView.setText(text);
  }
 }

 public CharSequence getTitleText() {
  return mTitleView == null ? null : mTitleView.getText();
 }

 public void setFriendViewVisibility(int visibility) {
  if (mFriendView != null) {
   mFriendView.setVisibility(visibility);
  }
 }


 private void fadeIn() {
  // Alpha is set to 0 even when the card is detached, and onAttachedToWindow later detects this to
  // start the animation.
  mImageView.setAlpha(0f);
  if (mAttachedToWindow) {
   mImageView
           .animate()
           .alpha(1f)
           .setDuration(
                   mImageView.getResources().getInteger(
                           android.R.integer.config_shortAnimTime));
   if (mImageView.getVisibility() != View.VISIBLE) {
    mImageView.setVisibility(View.VISIBLE);
   }
  }
 }

 @Override
 protected void onAttachedToWindow() {
  super.onAttachedToWindow();
  mAttachedToWindow = true;
  // An alpha of exactly 0 means a fade was requested while the card was detached.
  if (mImageView.getAlpha() == 0f) {
   fadeIn();
  }
 }

 @Override
 protected void onDetachedFromWindow() {
  mAttachedToWindow = false;
  // Cancelling and resetting alpha keeps a half-finished fade from leaving the image partly
  // transparent after detaching.
  mImageView.animate().cancel();
  mImageView.setAlpha(1f);
  super.onDetachedFromWindow();
 }

 public void setResumeProgress(int max, int progress) {
  if (mResumeProgress != null) {
   mResumeProgress.setIndeterminate(false);
   mResumeProgress.setMax(max);
   // Show at least 5% so that a barely started item is still visible
   if (max > 0 && (((float)progress)/max) < 0.05) {
    // For example, max 1000 and progress 20 give a ratio of 0.02, so the bar is set to 50. A max
    // of 0 skips the check and sets the progress as given.
    mResumeProgress.setProgress((int)(max*0.05f));
   } else {
    mResumeProgress.setProgress(progress);
   }
  }
 }
}
