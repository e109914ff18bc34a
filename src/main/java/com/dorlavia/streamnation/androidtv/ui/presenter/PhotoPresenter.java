/*
 * Shows photos, held as MediaContent, on focusable PhotoCardView cards, passing each one to the
 * card through setPhoto.
 */
package com.dorlavia.streamnation.androidtv.ui.presenter;

import android.view.ViewGroup;

import com.dorlavia.data.model.MediaContent;
import com.dorlavia.streamnation.androidtv.ui.cardview.PhotoCardView;
import androidx.leanback.widget.Presenter;


/**
 * Both creation and binding are replaced, so CardPresenter's ImageCardView is never used; only its
 * empty unbind remains.
 */
public class PhotoPresenter extends CardPresenter {

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        PhotoCardView photoCardView = new PhotoCardView(parent.getContext());
        photoCardView.setFocusable(true);
        photoCardView.setFocusableInTouchMode(true);

        return new Presenter.ViewHolder(photoCardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        // Items that are not MediaContent make this cast throw ClassCastException.
        MediaContent photo = (MediaContent) item;
        PhotoCardView photoCardView = (PhotoCardView) holder.view;
        photoCardView.setPhoto(photo);
    }
}
