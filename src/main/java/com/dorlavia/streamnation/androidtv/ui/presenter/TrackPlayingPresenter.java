/*
 * Shows Track items on focusable TrackPlayingCardView cards, passing each track to the card
 * through setContent, which draws it.
 */
package com.dorlavia.streamnation.androidtv.ui.presenter;

import android.view.ViewGroup;

import com.dorlavia.data.model.Track;
import com.dorlavia.streamnation.androidtv.ui.cardview.TrackPlayingCardView;
import androidx.leanback.widget.Presenter;


/**
 * Both of CardPresenter's create and bind steps are replaced, so only its empty unbind is
 * inherited.
 */
public class TrackPlayingPresenter extends CardPresenter {

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        TrackPlayingCardView trackCardView = new TrackPlayingCardView(parent.getContext());
        trackCardView.setFocusable(true);
        trackCardView.setFocusableInTouchMode(true);

        return new Presenter.ViewHolder(trackCardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        // Any item that is not a Track makes this cast throw ClassCastException.
        Track track = (Track) item;
        TrackPlayingCardView trackPlayingCardView = (TrackPlayingCardView) holder.view;
        trackPlayingCardView.setContent(track);
    }
}
