/*
 * Shows playlists in a five-column leanback grid and also receives ready bitmaps through
 * FourSquareObjectListner. setupFragment builds a playlist adapter once, installs it through the
 * base class and wires playlist listeners; bitmapReady applies a bitmap as background only when it
 * belongs to the playlist id held in mLastPlaylistId.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid;

import android.graphics.Bitmap;

import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter.ArrayCustomAdapterInterface;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayPlaylistAdapter;
import com.dorlavia.streamnation.androidtv.ui.presenter.PlaylistPresenter;
import com.dorlavia.utils.FourSquareObjectListner;

import unnamed.PlaylistGridClickListener;
import unnamed.PlaylistGridSelectedListener;

public class PlaylistVerticalGridFragment extends VerticalGridFragment implements ArrayCustomAdapterInterface, FourSquareObjectListner {

    /**
     * Public and assigned from outside this class; bitmapReady compares incoming ids against it.
     */
    public long mLastPlaylistId;

    @Override
    protected void setupFragment() {
        // Written before super.setupFragment, which reads this static column count.
        NUM_COLUMNS = 5;

        if (mAdapter == null) {
            mAdapter = new ArrayPlaylistAdapter(new PlaylistPresenter());
            mAdapter.init(getActivity(), WS_TYPE.WsTypePlaylist, mFilter, 0, this);
        }

        super.setupFragment();

        setOnItemViewClickedListener(new PlaylistGridClickListener(this, null));

        setOnItemViewSelectedListener(new PlaylistGridSelectedListener(this, null));
    }

    @Override
    public void onDataLoaded(int itemsCount, boolean isEmpty, boolean endOfList) {

    }

    protected void updateBackground(String url) {
        if (mOnChangeBackgroundInterface != null) mOnChangeBackgroundInterface.loadBackground(url);
    }

    protected void updateBackground(Bitmap bitmap) {
        if (mOnChangeBackgroundInterface != null)
            mOnChangeBackgroundInterface.loadBackgroundBitmap(bitmap);
    }

    @Override
    public void bitmapReady(Bitmap bitmap, long playlistId) {
        // Bitmaps can arrive for a playlist other than the latest one; e.g. with mLastPlaylistId
        // 7, a bitmap for id 4 is dropped and one for id 7 becomes the background.
        if (mLastPlaylistId == playlistId) {
            updateBackground(bitmap);
        }
    }
}
