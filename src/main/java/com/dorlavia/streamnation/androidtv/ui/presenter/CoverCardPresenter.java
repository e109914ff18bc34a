package com.dorlavia.streamnation.androidtv.ui.presenter;

import unnamed.AdapterConfig;
import unnamed.BaseViewHolder;

/**
 * Base with no-op bind and unbind; subclasses must supply onCreateViewHolder.
 */
public abstract class CoverCardPresenter extends AdapterConfig {

    protected static final String TAG = "CardPresenter";

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, Object item) {

    }

    @Override
    public void onUnbindViewHolder(BaseViewHolder viewHolder) {

    }
}
