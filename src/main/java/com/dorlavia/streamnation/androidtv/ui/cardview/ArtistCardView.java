/*
 * Binds an Artist to a square card. An id of -1 shows the view-all tile. Otherwise the cover URL
 * is loaded with Glide, the name goes to the bottom text, and the subtitle is always hidden.
 */
package com.dorlavia.streamnation.androidtv.ui.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorlavia.data.model.Artist;
import com.dorlavia.streamnation.androidtv.R;

import com.bumptech.glide.Glide;

public class ArtistCardView extends SquareCardView {
 private Artist mArtist;
 public ArtistCardView(Context context) {
  super(context);
 }

 public ArtistCardView(Context context, AttributeSet attrs) {
  super(context, attrs);
 }

 public ArtistCardView(Context context, AttributeSet attrs, int defStyle) {
  super(context, attrs, defStyle);

 }

 public void setArtist(Artist artist) {
  mArtist = artist;
  if (mArtist != null) {
   if (mArtist.getId() == -1)
    setViewAll(true);
   else {
    setViewAll(false);
    if (mArtist.getName() != null) {
     Glide.with(getContext()).load(mArtist.getCover()).placeholder(R.drawable.play_placeholder).dontAnimate().into(getMainImageView());
     // The friend marker shows only for artists whose isOwner is false.
     if (mArtist != null && !mArtist.isOwner()) {
      mFriendView.setVisibility(View.VISIBLE);
     } else {
      mFriendView.setVisibility(View.GONE);
     }
     mSubtitle.setVisibility(View.GONE);
     mBottomText.setText(mArtist.getName());
    } else {
     // A null name sets only the placeholder image, and the other views keep their previous state.
     if (mImageView != null) mImageView.setImageResource(R.drawable.play_placeholder);
    }
   }
  }
 }

}
