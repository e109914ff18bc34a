/*
 * Shows each Album in a Leanback row on its own focusable AlbumCardView, which draws the album
 * itself once setAlbum hands it over.
 */
package com.dorlavia.streamnation.androidtv.ui.presenter;

import android.view.ViewGroup;

import com.dorlavia.data.model.Album;
import com.dorlavia.streamnation.androidtv.ui.cardview.AlbumCardView;
import androidx.leanback.widget.Presenter;


/**
 * Presents Album items on AlbumCardView cards. It extends Presenter directly, so it does not
 * inherit CardPresenter's ImageCardView setup.
 */
public class AlbumPresenter extends Presenter {

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        AlbumCardView albumCardView = new AlbumCardView(parent.getContext());
        albumCardView.setFocusable(true);
        albumCardView.setFocusableInTouchMode(true);

        return new Presenter.ViewHolder(albumCardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        // The cast throws ClassCastException for any item that is not an Album, so this presenter
        // must only be paired with album adapters.
        Album album = (Album) item;
        AlbumCardView albumCardView = (AlbumCardView) holder.view;
        albumCardView.setAlbum(album);
    }

    /**
     * Nothing is released here, so a recycled card keeps its last album until the next bind
     * replaces it.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }
}
