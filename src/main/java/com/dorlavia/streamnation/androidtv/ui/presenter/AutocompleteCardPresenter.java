/*
 * Shows search autocomplete results on focusable SearchCardView cards, passing each
 * SearchStandardObject to the card, which renders it.
 */
package com.dorlavia.streamnation.androidtv.ui.presenter;

import android.view.ViewGroup;

import com.dorlavia.data.model.SearchStandardObject;
import com.dorlavia.streamnation.androidtv.ui.cardview.SearchCardView;
import androidx.leanback.widget.Presenter;


/**
 * It extends Presenter directly, so none of CardPresenter's ImageCardView setup applies here.
 */
public class AutocompleteCardPresenter extends Presenter {
    private static final String TAG = "CardPresenter";

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        SearchCardView cardView = new SearchCardView(parent.getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Every item bound through this presenter must be a SearchStandardObject, or this cast
        // throws ClassCastException.
        SearchStandardObject movie = (SearchStandardObject) item;
        SearchCardView cardView = (SearchCardView) viewHolder.view;
        cardView.setSearchObject(movie);
    }

    /**
     * Unbind leaves the card untouched; the next bind overwrites its content.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }
}
