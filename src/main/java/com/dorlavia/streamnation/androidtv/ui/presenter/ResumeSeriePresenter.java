/*
 * Fills a resume card for a TVShow: it loads the backdrop or cover with Glide, then sets a title
 * that may carry season and episode text, plus the resume progress.
 */
package com.dorlavia.streamnation.androidtv.ui.presenter;

import com.dorlavia.data.model.TVShow;
import com.dorlavia.streamnation.androidtv.ui.cardview.ResumeCardView;

import com.bumptech.glide.Glide;
import androidx.leanback.widget.Presenter;

public class ResumeSeriePresenter extends ResumeCardPresenter{

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        TVShow serie = (TVShow) item;
        ResumeCardView resumeCardView = (ResumeCardView) holder.view;
        // Backdrop first; the cover is used only when the backdrop is null.
        String cardImageUrl = serie.getBackdrop();

        if (cardImageUrl == null) {
            cardImageUrl = serie.getCover();
        }
        // The image is centre-cropped into the card's main image view, with a placeholder drawable
        // shown while it loads.
        Glide.with(holder.view.getContext())
                .load(cardImageUrl)
                .placeholder(2130837767)
                .centerCrop()
                .into(resumeCardView.getMainImageView());

        // The season and episode are added to the title only when the season number is above 0.
        if (serie != null && serie.getSeasonNumber() > 0) {
            // Name and season-episode text are joined by one space, in the form returned by
            // concatSeasonAndEpisode.
            resumeCardView.setTitleText(serie.getName() + " " + serie.concatSeasonAndEpisode());
            // Progress is set the same way in both branches: duration narrowed to int, paused
            // position unchanged.
            resumeCardView.setResumeProgress((int) serie.getDuration(), serie.getPausedAt());
        } else if (serie != null) {
            // A season number of 0 or below leaves only the show name as the title.
            resumeCardView.setTitleText(serie.getName());
            resumeCardView.setResumeProgress((int) serie.getDuration(), serie.getPausedAt());
        }
    }
}
