/*
 * Shows Track items on focusable AudioContentCardView cards, handing each track to the card
 * through setContent.
 */
package com.dorlavia.streamnation.androidtv.ui.presenter;

import android.view.ViewGroup;

import com.dorlavia.data.model.Track;
import com.dorlavia.streamnation.androidtv.ui.cardview.AudioContentCardView;
import androidx.leanback.widget.Presenter;


/**
 * Both of CardPresenter's create and bind steps are replaced, so only its empty unbind is
 * inherited.
 */
public class AudioContentPresenter extends CardPresenter {
    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        AudioContentCardView albumCardView = new AudioContentCardView(parent.getContext());
        albumCardView.setFocusable(true);
        albumCardView.setFocusableInTouchMode(true);

        return new Presenter.ViewHolder(albumCardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        // Any item that is not a Track makes this cast throw ClassCastException, so the adapter
        // must hold only tracks.
        Track track = (Track) item;
        AudioContentCardView audioContentCardView = (AudioContentCardView) holder.view;
        audioContentCardView.setContent(track);
    }
}
