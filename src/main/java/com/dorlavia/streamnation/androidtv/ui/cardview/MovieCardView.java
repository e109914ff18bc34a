/*
 * Binds a Movie to a portrait cover card. An id of -1 gives the view-all tile. Otherwise the cover
 * is loaded with the movie placeholder, the friend marker shows for named movies whose isOwn is
 * false, and the rating appears with its star and suffix only when it is above zero.
 */
package com.dorlavia.streamnation.androidtv.ui.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorlavia.data.model.Movie;
import com.dorlavia.streamnation.androidtv.R;

import com.bumptech.glide.Glide;

public class MovieCardView extends CoverCardView {
 private Movie mMovie;
 public MovieCardView(Context context) {
  super(context);
 }

 public MovieCardView(Context context, AttributeSet attrs) {
  super(context, attrs);
 }

 public MovieCardView(Context context, AttributeSet attrs, int defStyle) {
  super(context, attrs, defStyle);
 }


 public void setMovie(Movie movie) {
  mMovie = movie;
  if (mMovie != null && movie.getId() == -1) {
   setViewAll(true);
  } else {
   setViewAll(false);
   Glide.with(getContext()).load(movie.getCover()).placeholder(R.drawable.movie_placeholder).dontAnimate().into(getMainImageView());
   if (mMovie != null && mMovie.getName() != null && !mMovie.isOwn()) {
    mFriendView.setVisibility(View.VISIBLE);
   } else {
    mFriendView.setVisibility(View.GONE);
   }
   // For example, a rating of 7.5 shows as the text 7.5 with the star and suffix, while 0 or a
   // negative rating hides all three views.
   if (mMovie.getRating() > 0.0) {
    mBottomText.setText(mMovie.getRating() + "");
    mBottomText.setVisibility(View.VISIBLE);
    mImdbStar.setVisibility(View.VISIBLE);
    mImdbSuffix.setVisibility(View.VISIBLE);
   } else {
    mBottomText.setVisibility(View.GONE);
    mImdbStar.setVisibility(View.GONE);
    mImdbSuffix.setVisibility(View.GONE);
   }
  }
 }

}
