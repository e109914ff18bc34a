/*
 * Draws row headers as centred TextViews of fixed width whose alpha and right padding follow how
 * selected the header is. The unselected alpha read in onCreateViewHolder is kept in a field that
 * onBindViewHolder and onSelectLevelChanged both use, so a holder must be created before those
 * run. Alpha moves linearly from that value at select level 0 up to 1 at select level 1.
 */
package com.dorlavia.streamnation.androidtv.ui.presenter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlavia.streamnation.androidtv.Utils;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;


public class HeaderItemPresenter extends RowHeaderPresenter {
    private float mUnselectedAlpha;

    @Override
    public RowHeaderPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // With base and parent base of 1 the resource fraction is returned unscaled; it is re-read
        // on every holder creation and overwrites the shared field.
        mUnselectedAlpha = parent.getResources().getFraction(
                2131755010, 1, 1);
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null parent means layout params in the inflated root are not applied
        // against any container.
        View view = inflater.inflate(2130903289, null);

        return new RowHeaderPresenter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ListRow listRow = (ListRow) item;
        HeaderItem rowHeaderItem = listRow.getHeaderItem();

        // The inflated root must be a TextView, or this cast throws ClassCastException.
        TextView headerText = (TextView) viewHolder.view;
        headerText.setText(rowHeaderItem.getName());
        headerText.setGravity(Gravity.CENTER_HORIZONTAL);

        // With a select level of 0 this reduces to mUnselectedAlpha, so every freshly bound header
        // starts in the unselected look.
        headerText.setAlpha(mUnselectedAlpha + 0.0f * (1.0f - mUnselectedAlpha));

        // Width is fixed from Utils.convertDpToPixel(128) regardless of the header text length.
        headerText.setWidth(Utils.convertDpToPixel(128));
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    @Override
    protected void onSelectLevelChanged(RowHeaderPresenter.ViewHolder holder) {
        TextView headerText = (TextView) holder.view;
        // Example: unselected alpha 0.5 and select level 0.5 give 0.5 + 0.5 * 0.5 = 0.75; level 1
        // gives 1.0.
        headerText.setAlpha(mUnselectedAlpha + holder.getSelectLevel() * (1.0f - mUnselectedAlpha));
        // Only a fully selected header, level exactly 1.0, gets the extra right padding; every
        // partial level resets it to 0, while left, top and bottom padding stay as they were.
        if (holder.getSelectLevel() == 1.0f)
            headerText.setPadding(headerText.getPaddingLeft(), headerText.getPaddingTop(), Utils.convertDpToPixel(21), headerText.getPaddingBottom());
        else
            headerText.setPadding(headerText.getPaddingLeft(), headerText.getPaddingTop(), 0, headerText.getPaddingBottom());
    }
}
