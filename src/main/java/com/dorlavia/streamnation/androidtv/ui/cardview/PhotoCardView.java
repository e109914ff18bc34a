/*
 * Binds a photo or video MediaContent to a square card. The mobile thumbnail is loaded without a
 * placeholder whenever the content is non-null. The rest runs only when there is a title. Friend
 * content with a user gets the dark friend background, the marker and a blue subtitle naming the
 * owner. The bottom text is hidden, and the video icon shows only for video items.
 */
package com.dorlavia.streamnation.androidtv.ui.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorlavia.data.model.Content.ItemType;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.streamnation.androidtv.R;

import com.bumptech.glide.Glide;

public class PhotoCardView extends SquareCardView {

 private MediaContent mPhotoContent;

 public PhotoCardView(Context context) {
  super(context);
 }

 public PhotoCardView(Context context, AttributeSet attrs) {
  super(context, attrs);
 }

 public PhotoCardView(Context context, AttributeSet attrs, int defStyle) {
  super(context, attrs, defStyle);
 }


 public void setPhoto(MediaContent photoContent) {
  mPhotoContent = photoContent;
  if (mPhotoContent != null) {
   Glide.with(getContext()).load(ContentUtils.getThumb(photoContent, "mobile").getUri()).dontAnimate().into(getMainImageView());
  }
  if (mPhotoContent != null && mPhotoContent.getTitle() != null) {

   if (mPhotoContent.getUser() != null && ContentUtils.isFriendContent(photoContent)) {
    mBottomView.setBackgroundResource(R.drawable.frienddark);
    mFriendView.setVisibility(View.VISIBLE);
    mSubtitle.setVisibility(View.VISIBLE);
    mSubtitle.setTextColor(getResources().getColor(R.color.user_blue));
    // The subtitle is the lower-cased friend_content string, a space, then the user's full name.
    mSubtitle.setText(getResources().getString(R.string.friend_content).toLowerCase() + " " + photoContent.getUser().getFullName());
   } else {
    // Resource 0 removes the friend background left by an earlier bind.
    mBottomView.setBackgroundResource(0);
    mFriendView.setVisibility(View.GONE);
    mSubtitle.setVisibility(View.GONE);
   }

   mBottomText.setVisibility(View.GONE);
   if (photoContent.getItemType() == ItemType.Video) {
    mVideoIcon.setVisibility(View.VISIBLE);
   } else {
    mVideoIcon.setVisibility(View.GONE);
   }
  }
 }
}
