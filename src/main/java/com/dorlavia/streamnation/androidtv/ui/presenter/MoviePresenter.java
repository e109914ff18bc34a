/*
 * Shows Movie items on focusable MovieCardView cards, giving each movie to the card through
 * setMovie, which draws it.
 */
package com.dorlavia.streamnation.androidtv.ui.presenter;

import android.view.ViewGroup;

import com.dorlavia.data.model.Movie;
import com.dorlavia.streamnation.androidtv.ui.cardview.MovieCardView;
import androidx.leanback.widget.Presenter;


/**
 * CoverCardPresenter leaves view creation abstract, so the card is built here.
 */
public class MoviePresenter extends CoverCardPresenter {

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        MovieCardView movieCardView = new MovieCardView(parent.getContext());
        movieCardView.setFocusable(true);
        movieCardView.setFocusableInTouchMode(true);

        return new Presenter.ViewHolder(movieCardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        // The adapter must hold only Movie items; anything else makes this cast throw
        // ClassCastException.
        Movie movie = (Movie) item;
        MovieCardView movieCardView = (MovieCardView) holder.view;
        movieCardView.setMovie(movie);
    }
}
