/*
 * Shows a Track as a 170 by 170 dp card, or 110 by 110 dp once setIsHeader has run, with cover,
 * title, an animated wave and an unselected overlay. Each constructor runs commonInit after the
 * parent's, which inflates the audio layout and finds the two extra views. setContent chooses the
 * image source, border and animation from the track state. setSelected only toggles the overlay,
 * and binding a different track object resets it to unselected.
 */
package com.dorlavia.streamnation.androidtv.ui.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.streamnation.androidtv.R;
import com.dorlavia.views.TextViewFontAnimated;

import com.bumptech.glide.Glide;

public class AudioContentCardView extends HomeCardView {
 private Track mTrack;
 /**
  * Set by setIsHeader and never cleared. Header cards get a default Playing state and a looked-up
  * album, and they keep the header border.
  */
 private boolean mIsHeader;
 private TextViewFontAnimated mTextViewFontAnimated;
 private View mUnselected;

 public AudioContentCardView(Context context) {
  super(context);
  commonInit(context);
 }

 public AudioContentCardView(Context context, AttributeSet attrs) {
  super(context, attrs);
  commonInit(context);
 }

 public AudioContentCardView(Context context, AttributeSet attrs, int defStyle) {
  super(context, attrs, defStyle);
  commonInit(context);
 }

 protected void commonInit(Context context) {
  super.commonInit(context);
  setCardSize(170, 170);
  setCardType(1);
  // This replaces the info visibility of 2 that the parent's commonInit set just before.
  setInfoVisibility(0);
  mTextViewFontAnimated = (TextViewFontAnimated) findViewById(R.id.adapter_cell_audio_wave_animation_view);
  mUnselected = findViewById(R.id.audio_unselected_view);
 }

 /**
  * The placeholder is shown only on the first call, so repeated calls do not wipe an image that is
  * already loaded.
  */
 public void setIsHeader() {
  if (!mIsHeader && mImageView != null) {
   mImageView.setImageResource(R.drawable.play_placeholder);
  }
  mIsHeader = true;
  setCardSize(110, 110);
  if (mMainLayout != null)
   mMainLayout.setBackgroundResource(R.drawable.generic_cell_selected_border_header);
 }

 protected int getLayoutId() {
  return R.layout.view_hero_audio_card;
 }

 // A newly bound track starts out unselected
 public void setContent(Track track) {
  // An id of -1 is the view-all entry, so the overlay and wave are hidden. mTrack is not updated
  // here, so the next real track counts as different.
  if (track.getId() == -1) {
   setViewAll(true);
   mUnselected.setVisibility(View.GONE);
   mTextViewFontAnimated.setVisibility(View.GONE);
  } else {
   setViewAll(false);
   boolean differentTrack = true;
   // Compares references, not ids, so binding an equal but separate Track object still resets the
   // selection.
   if (mTrack == track) {
    differentTrack = false;
   }

   mTrack = track;

   if (mTrack != null) {
    String imageUrl = null;
    if (mIsHeader) {
     // A header track without a state is marked Playing. This changes the Track object itself and
     // starts the wave below.
     if (mTrack.getTrackState() == null) {
      mTrack.setTrackState(Track.TrackState.Playing);
     }
     if (mTrack.getAlbum() == null) {
      // The album is read from the local database by album id and stored on the track, so later
      // binds of the same object reuse it.
      Album album = DNDatabaseHelper.sharedInstance(getContext()).getAlbumShort(mTrack.getAlbumId());
      mTrack.setAlbum(album);
     }
    }

    if (mTrack.getTitle() != null) {
     // The album cover is used first, then the list thumbnail from ContentUtils. With no album or
     // no image view, imageUrl stays null and the placeholder is shown.
     if (mTrack.getAlbum() != null && getMainImageView() != null) {
      if (mTrack.getAlbum().getCover() != null) {
       imageUrl = mTrack.getAlbum().getCover();
      } else {
       imageUrl = ContentUtils.getThumbForList(mTrack).getUri();
      }
     }
     if (imageUrl == null) {
      if (mImageView != null)
       mImageView.setImageResource(R.drawable.play_placeholder);

     } else {
      Glide.with(getContext()).load(imageUrl).placeholder(R.drawable.play_placeholder).dontAnimate().into(getMainImageView());
     }
     mBottomText.setText(mTrack.getTitle());

     if (mTextViewFontAnimated != null) {
      // A track with any state gets the wave and, outside header cards, the selected border. Only
      // the Playing state animates; other states show a stopped wave.
      if (mTrack.getTrackState() != null) {
       if (!mIsHeader) {
        mMainLayout.setBackgroundResource(R.drawable.generic_cell_selected_border);
        Log.d("AudioContentCardView", "with border");
       }
       mTextViewFontAnimated.setVisibility(View.VISIBLE);
       if (mTrack.getTrackState() == Track.TrackState.Playing) {
        mTextViewFontAnimated.startAnimating();
       } else {
        mTextViewFontAnimated.stopAnimating();
       }
      } else {
       if (!mIsHeader) {
        mMainLayout.setBackgroundResource(R.drawable.generic_cell_selected_border_header);
        Log.d("AudioContentCardView", "without border");
       }
       mTextViewFontAnimated.setVisibility(View.GONE);
       mTextViewFontAnimated.reset();
      }
     } else {
      if (!mIsHeader) {
       Log.d("AudioContentCardView", "without border");
       mMainLayout.setBackgroundResource(R.drawable.generic_cell_selected_border_header);
      }
     }
    }
    // Done last, so rebinding the same object keeps its current selection.
    if (differentTrack) {
     setSelected(false);
    }
   }
  }
 }


 @Override
 public void setSelected(boolean selected) {
  if (mUnselected != null) {
   mUnselected.setVisibility(selected ? View.GONE : View.VISIBLE);
  }
 }
}
