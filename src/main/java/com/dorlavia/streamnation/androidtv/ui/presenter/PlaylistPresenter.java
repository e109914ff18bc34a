/*
 * Shows playlists, held as Collection items, on focusable PlaylistCardView cards, each filled
 * through setPlaylist.
 */
package com.dorlavia.streamnation.androidtv.ui.presenter;

import android.view.ViewGroup;

import com.dorlavia.data.model.Collection;
import com.dorlavia.streamnation.androidtv.ui.cardview.PlaylistCardView;
import androidx.leanback.widget.Presenter;


/**
 * Both CardPresenter hooks are replaced, so its ImageCardView setup is never used and only the
 * empty unbind is inherited.
 */
public class PlaylistPresenter extends CardPresenter {

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        PlaylistCardView playlistCardView = new PlaylistCardView(parent.getContext());
        playlistCardView.setFocusable(true);
        playlistCardView.setFocusableInTouchMode(true);

        return new Presenter.ViewHolder(playlistCardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        // The cast throws ClassCastException for any item that is not a Collection.
        Collection playlist = (Collection) item;
        PlaylistCardView playlistCardView = (PlaylistCardView) holder.view;
        playlistCardView.setPlaylist(playlist);
    }
}
