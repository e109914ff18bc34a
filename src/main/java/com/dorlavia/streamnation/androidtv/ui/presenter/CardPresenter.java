/*
 * Abstract base for card presenters: its default creation builds a focusable ImageCardView with a
 * 200 by 300 main image, while bind and unbind do nothing, so subclasses supply the binding and
 * often their own card view.
 */
package com.dorlavia.streamnation.androidtv.ui.presenter;

import androidx.leanback.widget.ImageCardView;
import android.view.View;
import android.view.ViewGroup;
import androidx.leanback.widget.Presenter;


public abstract class CardPresenter extends Presenter {
    private static final String TAG = "CardPresenter";

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(parent.getContext());

        // The lookup returns null when the card's layout has no view with that id; the check skips
        // hiding in that case, and GONE removes the view from layout rather than just hiding it.
        if (cardView.findViewById(2131821047) != null) {
            cardView.findViewById(2131821047).setVisibility(View.GONE);
        }

        // Width comes first, then height, both in pixels.
        cardView.setMainImageDimensions(200, 300);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {

    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }
}
