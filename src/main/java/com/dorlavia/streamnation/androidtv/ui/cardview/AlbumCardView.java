/*
 * Binds an Album to a square card. An id of -1 turns the card into the view-all tile. Otherwise
 * the card loads the album thumbnail with Glide, shows the friend marker when isOwner is false,
 * adds a "by" artist subtitle when an artist is known, and puts the title in the bottom text. A
 * null album leaves the card as it was.
 */
package com.dorlavia.streamnation.androidtv.ui.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorlavia.data.model.Album;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.streamnation.androidtv.R;

import com.bumptech.glide.Glide;

public class AlbumCardView extends SquareCardView {
 private Album mAlbum;
 public AlbumCardView(Context context) {
  super(context);
 }

 public AlbumCardView(Context context, AttributeSet attrs) {
  super(context, attrs);
 }

 public AlbumCardView(Context context, AttributeSet attrs, int defStyle) {
  super(context, attrs, defStyle);
 }

 public void setAlbum(Album album) {
  mAlbum = album;
  if (mAlbum != null) {
   // An id of -1 marks the view-all entry, and in that case none of the image or text views are
   // touched.
   if (mAlbum.getId() == -1)
    setViewAll(true);
   else {
    setViewAll(false);
    if (mAlbum.getTitle() != null) {
     Glide.with(getContext()).load(ContentUtils.getThumbForList(album).getUri()).placeholder(R.drawable.play_placeholder).dontAnimate().into(getMainImageView());
     if (!mAlbum.isOwner()) {
      mFriendView.setVisibility(View.VISIBLE);
     } else {
      mFriendView.setVisibility(View.GONE);
     }
     if (mAlbum.getArtist() != null) {
      mSubtitle.setVisibility(View.VISIBLE);
      mSubtitle.setText("by " + mAlbum.getArtist().getName());
     } else {
      mSubtitle.setVisibility(View.GONE);
     }
     mBottomText.setText(mAlbum.getTitle());
    } else {
     // With no title only the placeholder image is set, so the friend marker, subtitle and bottom
     // text keep whatever an earlier bind left.
     if (mImageView != null) mImageView.setImageResource(R.drawable.play_placeholder);
    }
   }
  }
 }
}
