package com.dorlavia.streamnation.androidtv.ui.presenter;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;


/**
 * Lets a caller queue a selected position that the row's grid jumps to the next time a row is
 * bound.
 */
public class CustomListRowPresenter extends ListRowPresenter {

    private int mSelectedPosition;
    /**
     * True while a queued position has not yet been applied by onBindRowViewHolder.
     */
    private boolean mUpdate;

    /**
     * Sets the selected item position.
     */
    public void setSelectedPosition(int position, boolean update) {
        // A call for the current position does nothing. While an update is pending, only a call
        // with update true can replace it: setSelectedPosition(3, true) then (5, false) leaves 3
        // queued.
        if (mSelectedPosition != position) {
            if (!mUpdate || update) {
                mSelectedPosition = position;
                mUpdate = update;
            }
        }
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
        // The position is applied after the normal bind and then cleared, so it takes effect on
        // one bind only.
        if (mUpdate) {
            ((ListRowPresenter.ViewHolder) vh).getGridView().setSelectedPosition(mSelectedPosition);
            mUpdate = false;
        }
    }
}
