/*
 * Abstract base for leanback cards that inflate the layout chosen by getLayoutId and keep
 * references to its common views. The base constructors inflate nothing, so subclasses must call
 * commonInit from their own constructors. After that, setCardSize resizes the frame in dp and
 * setViewAll switches between the view-all tile and normal content. A lookup that finds no view
 * leaves its field null, and the visibility helper skips those.
 */
package com.dorlavia.streamnation.androidtv.ui.cardview;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.BaseCardView.LayoutParams;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavia.streamnation.androidtv.R;
import com.dorlavia.streamnation.androidtv.Utils;

public abstract class HomeCardView extends BaseCardView {
 protected TextView mBottomText;
 protected View mViewAllImage;
 protected View mViewAllText;
 protected View mBottomView;
 protected ImageView mImageView;
 protected View mFriendView;
 protected View mCoverCellBottomBg;
 protected View mMainLayout;

 public HomeCardView(Context context) {
  super(context);
 }

 public HomeCardView(Context context, AttributeSet attrs) {
  super(context, attrs);
 }

 public HomeCardView(Context context, AttributeSet attrs, int defStyle) {
  super(context, attrs, defStyle);
 }

 protected abstract int getLayoutId();

 protected void commonInit(Context context) {
  inflate(context, getLayoutId(), this);
  mImageView = (ImageView) findViewById(R.id.adapter_home_cell_image);
  mBottomView = findViewById(R.id.adapter_home_cell_info_layout);
  mFriendView = findViewById(R.id.adapter_home_cell_friend_layout);
  mBottomText = (TextView) findViewById(R.id.adapter_home_cell_bottom_text);
  mViewAllImage = findViewById(R.id.adapter_home_view_all_image);
  mViewAllText = findViewById(R.id.adapter_home_view_all_text);
  // Uses the same id as mBottomView, so both fields refer to the same view.
  mCoverCellBottomBg = findViewById(R.id.adapter_home_cell_info_layout);
  mMainLayout = findViewById(R.id.adapter_home_cell_layout);
  // Subclasses may override the card type and info visibility after this call.
  setCardType(1);
  setInfoVisibility(2);
 }

 public ImageView getMainImageView() {
  return mImageView;
 }


 /**
  * Width and height are in dp and converted to pixels. The new params replace any margins on the
  * frame, and a missing frame is ignored.
  */
 public void setCardSize(int width, int height) {
  View frame = findViewById(R.id.adapter_home_cell_layout);
  if (frame != null)
   frame.setLayoutParams(new LayoutParams(Utils.convertDpToPixel(getContext(), width), Utils.convertDpToPixel(getContext(), height)));
 }

 /**
  * Acts only when the layout has a view-all image. Each branch sets both groups of views, the card
  * type and the frame background, where resource 0 clears the background.
  */
 protected void setViewAll(boolean viewAll) {
  if (mViewAllImage != null) {
   if (viewAll) {
    setVisibility(mViewAllImage, View.VISIBLE);
    setVisibility(mViewAllText, View.VISIBLE);
    setVisibility(mImageView, View.GONE);
    setVisibility(mBottomView, View.GONE);
    setVisibility(mFriendView, View.GONE);
    setVisibility(mCoverCellBottomBg, View.GONE);
    setCardType(0);
    mMainLayout.setBackgroundResource(R.drawable.generic_cell_selected_border_view_all);
   } else {
    setVisibility(mViewAllImage, View.GONE);
    setVisibility(mViewAllText, View.GONE);
    setVisibility(mImageView, View.VISIBLE);
    setVisibility(mBottomView, View.VISIBLE);
    setVisibility(mFriendView, View.VISIBLE);
    setVisibility(mCoverCellBottomBg, View.VISIBLE);
    setCardType(1);
    mMainLayout.setBackgroundResource(0);
   }
  }
 }

 private void setVisibility(View view, int visibility) {
  if (view != null) {
   view.setVisibility(visibility);
  }
 }
}
