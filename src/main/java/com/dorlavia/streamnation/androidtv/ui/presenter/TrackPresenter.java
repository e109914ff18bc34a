/*
 * Shows Track items on focusable TrackCardView cards, handing each track to the card through
 * setTrack.
 */
package com.dorlavia.streamnation.androidtv.ui.presenter;

import android.view.ViewGroup;

import com.dorlavia.data.model.Track;
import com.dorlavia.streamnation.androidtv.ui.cardview.TrackCardView;
import androidx.leanback.widget.Presenter;


/**
 * Both CardPresenter hooks are replaced here, so its ImageCardView is never used and only its
 * empty unbind remains.
 */
public class TrackPresenter extends CardPresenter {

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        TrackCardView trackCardView = new TrackCardView(parent.getContext());
        trackCardView.setFocusable(true);
        trackCardView.setFocusableInTouchMode(true);

        return new Presenter.ViewHolder(trackCardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        // The cast throws ClassCastException when the bound item is not a Track.
        Track track = (Track) item;
        TrackCardView trackCardView = (TrackCardView) holder.view;
        trackCardView.setTrack(track);
    }
}
