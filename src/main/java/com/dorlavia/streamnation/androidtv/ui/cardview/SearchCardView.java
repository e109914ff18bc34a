/*
 * Shows a search result as a card whose placeholder, image size and playing animation depend on
 * the numeric type of the SearchStandardObject. Every constructor runs commonInit, which inflates
 * the search layout and sizes the image to 125 by 193 dp. setSearchObject shrinks it to 125 dp
 * square for some types, loads imgUrl with Glide or shows the placeholder directly, and sets the
 * title. Unlike in the home card base, setCardSize here resizes the image view rather than the
 * frame.
 */
package com.dorlavia.streamnation.androidtv.ui.cardview;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavia.data.model.SearchStandardObject;
import com.dorlavia.streamnation.androidtv.R;
import com.dorlavia.streamnation.androidtv.Utils;
import com.dorlavia.views.TextViewFontAnimated;

import com.bumptech.glide.Glide;

public class SearchCardView extends BaseCardView {
 private TextView mTitleView;
 private SearchStandardObject mSearchStandardObject;
 private ImageView mImageView;
 private TextViewFontAnimated mTextViewFontAnimated;
 public SearchCardView(Context context) {
  super(context);
  commonInit(context);
 }

 public SearchCardView(Context context, AttributeSet attrs) {
  super(context, attrs);
  commonInit(context);
 }

 public SearchCardView(Context context, AttributeSet attrs, int defStyle) {
  super(context, attrs, defStyle);
  commonInit(context);
 }

 protected void commonInit(Context context) {
  inflate(context, R.layout.view_hero_search, this);
  mImageView = (ImageView) findViewById(R.id.adapter_home_cell_image);
  mTitleView = (TextView) findViewById(2131821050);
  mTextViewFontAnimated = (TextViewFontAnimated) findViewById(R.id.adapter_cell_audio_wave_animation_view);
  setCardType(1);
  setInfoVisibility(2);
  setCardSize(125, 193);
 }

 public void setSearchObject(SearchStandardObject searchObject) {
  mSearchStandardObject = searchObject;
  // The movie placeholder is the fallback for any type not matched below. Types 1 to 9 pick the
  // other placeholders, and types 2, 3 and 6 to 9 also switch the image to 125 by 125 dp.
  int placeholder = R.drawable.movie_placeholder;
  if (mSearchStandardObject.type == 1) {
   placeholder = R.drawable.tv_show_placeholder;
  } else if (mSearchStandardObject.type == 3) {
   placeholder = R.drawable.artist_round_placeholder;
   setCardSize(125, 125);
  } else if (mSearchStandardObject.type == 2) {
   placeholder = R.drawable.album_round_placeholder;
   setCardSize(125, 125);
  } else if (mSearchStandardObject.type == 4 || mSearchStandardObject.type == 5) {
   placeholder = R.drawable.actor_placeholder;
  } else if (mSearchStandardObject.type == 9 || mSearchStandardObject.type == 6 || mSearchStandardObject.type == 7 || mSearchStandardObject.type == 8) {
   placeholder = R.drawable.play_placeholder;
   setCardSize(125, 125);
  }
  if (mSearchStandardObject.imgUrl != null) {
   Glide.with(getContext()).load(mSearchStandardObject.imgUrl).placeholder(placeholder).dontAnimate().into(mImageView);
  } else {
   mImageView.setBackgroundResource(R.color.cell_transparent_bg);
   mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
   mImageView.setImageResource(placeholder);
  }
  // Only type 8 with playing set shows the animated wave. Every other case hides it, so a rebound
  // card drops an earlier wave.
  if (mSearchStandardObject.type == 8 && mSearchStandardObject.playing)
  {
   mTextViewFontAnimated.setVisibility(View.VISIBLE);
   mTextViewFontAnimated.startAnimating();
  } else {
   mTextViewFontAnimated.setVisibility(View.GONE);
  }
  mTitleView.setText(mSearchStandardObject.title);

 }

 public void setCardSize(int width, int height) {
  // Dimensions are in dp. The image view gets new FrameLayout params that replace its old ones,
  // and a missing view is ignored.
  View frame = findViewById(R.id.adapter_home_cell_image);
  if (frame != null)
   frame.setLayoutParams(new FrameLayout.LayoutParams(Utils.convertDpToPixel(getContext(), width), Utils.convertDpToPixel(getContext(), height)));
 }
}
