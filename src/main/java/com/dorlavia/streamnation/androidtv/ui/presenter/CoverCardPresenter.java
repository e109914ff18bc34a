/*
 * Abstract base that supplies empty bind and unbind hooks but leaves onCreateViewHolder abstract,
 * so each subclass must build its own card view.
 */
package com.dorlavia.streamnation.androidtv.ui.presenter;
import androidx.leanback.widget.Presenter;


public abstract class CoverCardPresenter extends Presenter {

    protected static final String TAG = "CardPresenter";

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {

    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }
}
