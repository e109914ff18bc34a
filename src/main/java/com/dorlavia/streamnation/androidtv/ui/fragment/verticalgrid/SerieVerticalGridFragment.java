/*
 * Shows TV series in a leanback grid and is the base of the series search grid: setupFragment
 * creates a series adapter from mFilter only if none exists, lets the base class install it, then
 * adds series click and selection listeners. No column count is set here, so the current static
 * value applies.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid;

import android.graphics.Bitmap;

import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter.ArrayCustomAdapterInterface;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArraySerieAdapter;
import com.dorlavia.streamnation.androidtv.ui.presenter.SeriePresenter;

import unnamed.SerieGridClickListener;
import unnamed.SerieGridSelectedListener;

public class SerieVerticalGridFragment extends VerticalGridFragment implements ArrayCustomAdapterInterface {

    @Override
    protected void setupFragment() {

        // Subclasses may assign mAdapter first; this check then keeps theirs.
        if (mAdapter == null) {
            mAdapter = new ArraySerieAdapter(new SeriePresenter());
            mAdapter.init(getActivity(), WS_TYPE.WsTypeTVShows, mFilter, 0, this);
        }

        super.setupFragment();

        // Added after super.setupFragment, once the grid is set up.
        setOnItemViewClickedListener(new SerieGridClickListener(this, null));

        setOnItemViewSelectedListener(new SerieGridSelectedListener(this, null));
    }

    @Override
    public void onDataLoaded(int itemsCount, boolean isEmpty, boolean endOfList) {

    }

    public void updateBackground(String url) {
        if (mOnChangeBackgroundInterface != null) mOnChangeBackgroundInterface.loadBackground(url);
    }

    protected void updateBackground(Bitmap bitmap) {
        if (mOnChangeBackgroundInterface != null)
            mOnChangeBackgroundInterface.loadBackgroundBitmap(bitmap);
    }

}
