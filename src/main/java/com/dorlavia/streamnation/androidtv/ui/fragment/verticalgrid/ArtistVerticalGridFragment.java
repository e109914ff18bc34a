/*
 * Shows artists in a five-column leanback grid: setupFragment builds an artist adapter once,
 * passes it to the base class for installation, then wires artist click and selection listeners.
 * Background requests are forwarded to the host activity only if it implements the background
 * interface.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid;

import android.graphics.Bitmap;

import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayArtistAdapter;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter.ArrayCustomAdapterInterface;
import com.dorlavia.streamnation.androidtv.ui.presenter.ArtistPresenter;

import unnamed.ArtistGridClickListener;
import unnamed.ArtistGridSelectedListener;

public class ArtistVerticalGridFragment extends VerticalGridFragment implements ArrayCustomAdapterInterface {

    @Override
    protected void setupFragment() {
        // Set ahead of super.setupFragment because the base reads this static value when it
        // creates the grid presenter.
        NUM_COLUMNS = 5;

        if (mAdapter == null) {
            // The null check keeps an adapter that already exists instead of replacing it.
            mAdapter = new ArrayArtistAdapter(new ArtistPresenter());
            mAdapter.init(getActivity(), WS_TYPE.WsTypeArtists, mFilter, 0, this);
        }

        super.setupFragment();

        setOnItemViewClickedListener(new ArtistGridClickListener(this, null));

        setOnItemViewSelectedListener(new ArtistGridSelectedListener(this, null));
    }

    @Override
    public void onDataLoaded(int itemsCount, boolean isEmpty, boolean endOfList) {

    }

    public void updateBackground(String url) {
        // mOnChangeBackgroundInterface stays null when the activity failed the cast in onAttach,
        // so the request is then dropped.
        if (mOnChangeBackgroundInterface != null) mOnChangeBackgroundInterface.loadBackground(url);
    }

    protected void updateBackground(Bitmap bitmap) {
        if (mOnChangeBackgroundInterface != null)
            mOnChangeBackgroundInterface.loadBackgroundBitmap(bitmap);
    }

}
