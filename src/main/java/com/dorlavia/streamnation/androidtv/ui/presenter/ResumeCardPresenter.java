/*
 * Abstract base for resume rows: it builds a focusable ResumeCardView for every holder and leaves
 * binding empty, so subclasses fill in image, title and progress.
 */
package com.dorlavia.streamnation.androidtv.ui.presenter;

import android.view.ViewGroup;

import com.dorlavia.streamnation.androidtv.ui.cardview.ResumeCardView;
import androidx.leanback.widget.Presenter;


public abstract class ResumeCardPresenter extends Presenter {
    private static final String TAG = "CardPresenter";

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        ResumeCardView cardView = new ResumeCardView(parent.getContext());

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        return new Presenter.ViewHolder(cardView);
    }

    /**
     * Empty here, and the subclasses replace this hook to fill in the card's content.
     */
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {

    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }
}
