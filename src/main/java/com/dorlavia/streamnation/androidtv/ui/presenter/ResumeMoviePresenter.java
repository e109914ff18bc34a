/*
 * Fills a resume card for a Movie: it loads an image with Glide, sets the title and resume
 * progress, and shows a friend marker for movies with a name that are not owned.
 */
package com.dorlavia.streamnation.androidtv.ui.presenter;

import android.view.View;

import com.dorlavia.data.model.Movie;
import com.dorlavia.streamnation.androidtv.ui.cardview.ResumeCardView;

import com.bumptech.glide.Glide;
import androidx.leanback.widget.Presenter;

public class ResumeMoviePresenter extends ResumeCardPresenter {

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        Movie movie = (Movie) item;
        ResumeCardView resumeCardView = (ResumeCardView) holder.view;
        // The backdrop is preferred; only when it is null does the card fall back to the cover.
        String cardImageUrl = movie.getBackdrop();
        if (cardImageUrl == null) {
            cardImageUrl = movie.getCover();
        }

        // Glide loads into the card's main image, centre-cropped, showing the placeholder drawable
        // until the image arrives.
        Glide.with(holder.view.getContext())
                .load(cardImageUrl)
                .centerCrop()
                .placeholder(2130837761)
                .into(resumeCardView.getMainImageView());

        resumeCardView.setTitleText(movie.getName());
        // The duration is narrowed to int before being passed; the paused position is passed as
        // is.
        resumeCardView.setResumeProgress((int) movie.getDuration(), movie.getPausedAt());

        // Both hiding branches are needed because cards are recycled: without them a card bound
        // earlier to a movie that is not owned would keep showing the friend marker.
        if (movie != null && movie.getName() != null) {
            if (!movie.isOwn()) {
                resumeCardView.setFriendViewVisibility(View.VISIBLE);
            } else {
                resumeCardView.setFriendViewVisibility(View.GONE);
            }
        } else {
            resumeCardView.setFriendViewVisibility(View.GONE);
        }
    }
}
