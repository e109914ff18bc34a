/*
 * Shows albums in a five-column leanback grid: setupFragment builds an album adapter on its first
 * call, lets the base class install it, then attaches album click and selection listeners.
 * Background changes go to the host activity through the interface the base class found in
 * onAttach.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid;

import android.graphics.Bitmap;

import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayAlbumAdapter;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter.ArrayCustomAdapterInterface;
import com.dorlavia.streamnation.androidtv.ui.presenter.AlbumPresenter;

import unnamed.AlbumGridClickListener;
import unnamed.AlbumGridSelectedListener;

public class AlbumVerticalGridFragment extends VerticalGridFragment implements ArrayCustomAdapterInterface {

    @Override
    protected void setupFragment() {
        // Has to be set before super.setupFragment, which reads it to size the grid presenter; the
        // field is static, so this value is shared by every grid fragment.
        NUM_COLUMNS = 5;

        if (mAdapter == null) {
            // Only built when no adapter exists yet, so a subclass or a retained instance keeps
            // the adapter it already has.
            mAdapter = new ArrayAlbumAdapter(new AlbumPresenter());
            mAdapter.init(getActivity(), WS_TYPE.WsTypeAlbums, mFilter, 0, this);
        }

        super.setupFragment();

        setOnItemViewClickedListener(new AlbumGridClickListener(this, null));

        setOnItemViewSelectedListener(new AlbumGridSelectedListener(this, null));
    }

    /**
     * Adapter load callback; this grid takes no action on it.
     */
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
