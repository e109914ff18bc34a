/*
 * Shows Artist items on focusable ArtistCardView cards, with the card doing its own drawing once
 * setArtist gives it the artist.
 */
package com.dorlavia.streamnation.androidtv.ui.presenter;

import android.view.ViewGroup;

import com.dorlavia.data.model.Artist;
import com.dorlavia.streamnation.androidtv.ui.cardview.ArtistCardView;
import androidx.leanback.widget.Presenter;


/**
 * Both CardPresenter hooks are replaced, so the parent's ImageCardView is never built, while its
 * empty unbind is kept.
 */
public class ArtistPresenter extends CardPresenter {

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        ArtistCardView artistCardView = new ArtistCardView(parent.getContext());
        artistCardView.setFocusable(true);
        artistCardView.setFocusableInTouchMode(true);

        return new Presenter.ViewHolder(artistCardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        // The cast fails with ClassCastException for any item that is not an Artist.
        Artist artist = (Artist) item;
        ArtistCardView artistCardView = (ArtistCardView) holder.view;
        artistCardView.setArtist(artist);
    }
}
