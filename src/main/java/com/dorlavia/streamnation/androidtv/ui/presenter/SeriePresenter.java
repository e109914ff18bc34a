/*
 * Shows TVShow items on focusable SerieCardView cards, handing each show to the card through
 * setSerie.
 */
package com.dorlavia.streamnation.androidtv.ui.presenter;

import android.view.ViewGroup;

import com.dorlavia.data.model.TVShow;
import com.dorlavia.streamnation.androidtv.ui.cardview.SerieCardView;
import androidx.leanback.widget.Presenter;


/**
 * Both creation and binding are replaced, so CardPresenter's ImageCardView is never built; its
 * empty unbind is still used.
 */
public class SeriePresenter extends CardPresenter{


    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        SerieCardView cardView = new SerieCardView(parent.getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        // The adapter must hold only TVShow items, or this cast throws ClassCastException.
        TVShow serie = (TVShow) item;
        SerieCardView serieCardView = (SerieCardView) holder.view;
        serieCardView.setSerie(serie);
    }
}
