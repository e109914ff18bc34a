/*
 * Binds a playlist Collection to a square card. When covers are present, FourSquareObject builds
 * the image from them into the main image view; otherwise the placeholder is set. When the
 * playlist has a name, friend content adds the marker and a blue subtitle naming the owner, looked
 * up in the user session. The name fills the bottom text.
 */
package com.dorlavia.streamnation.androidtv.ui.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.User;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.streamnation.androidtv.R;
import com.dorlavia.utils.FourSquareObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PlaylistCardView extends SquareCardView {
 private Collection mPlaylist;
 public PlaylistCardView(Context context) {
  super(context);
 }

 public PlaylistCardView(Context context, AttributeSet attrs) {
  super(context, attrs);
 }

 public PlaylistCardView(Context context, AttributeSet attrs, int defStyle) {
  super(context, attrs, defStyle);
 }


 public void setPlaylist(Collection playlist) {
  mPlaylist = playlist;
  if (mPlaylist != null && mPlaylist.getCovers() != null) {
   FourSquareObject fourSquare = new FourSquareObject();
   // The one-element list holds a WeakReference, so the list itself does not keep the image view
   // from being collected.
   ArrayList<WeakReference<ImageView>> images = new ArrayList<>(1);
   images.add(new WeakReference<>(getMainImageView()));
   fourSquare.generateBitmapStrings(playlist.getCovers(), images, getContext());
  } else {
   mImageView.setImageResource(R.drawable.play_placeholder);
  }
  if (mPlaylist != null && mPlaylist.getName() != null) {
   if (mPlaylist != null && mPlaylist.getName() != null && ContentUtils.isFriendContent(playlist)) {
    mFriendView.setVisibility(View.VISIBLE);
    mSubtitle.setVisibility(View.VISIBLE);
    mSubtitle.setTextColor(getResources().getColor(R.color.user_blue));
    User user = UserSession.sharedInstance().getUser(playlist.getOwnerId());
    // An owner missing from the session gives an empty subtitle that still stays visible.
    if (user != null) {
     mSubtitle.setText(getResources().getString(R.string.friend_content).toLowerCase() + " " + user.getFullName());
    } else {
     mSubtitle.setText("");
    }
   } else {
    mFriendView.setVisibility(View.GONE);
    mSubtitle.setVisibility(View.GONE);
   }
   mBottomText.setText(mPlaylist.getName());
  }
 }
}
