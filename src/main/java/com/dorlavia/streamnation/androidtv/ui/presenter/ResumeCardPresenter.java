package com.dorlavia.streamnation.androidtv.ui.presenter;

import android.view.ViewGroup;

import com.dorlavia.streamnation.androidtv.ui.cardview.ResumeCardView;

import unnamed.AdapterConfig;
import unnamed.BaseViewHolder;

/**
 * Base for resume rows. It creates ResumeCardView cards and leaves binding to subclasses.
 */
public abstract class ResumeCardPresenter extends AdapterConfig {
    private static final String TAG = "CardPresenter";

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent) {
        ResumeCardView cardView = new ResumeCardView(parent.getContext());

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        return new BaseViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, Object item) {

    }

    @Override
    public void onUnbindViewHolder(BaseViewHolder viewHolder) {

    }
}
