/*
 * Shows movies in a leanback grid and is the base of the movie search grid: setupFragment builds a
 * movie adapter only if none is set, has the base class install it, then adds movie click and
 * selection listeners. Column count is not set here, so the current static value is used.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid;

import android.graphics.Bitmap;

import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter.ArrayCustomAdapterInterface;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayMovieAdapter;
import com.dorlavia.streamnation.androidtv.ui.presenter.MoviePresenter;

import unnamed.MovieGridClickListener;
import unnamed.MovieGridSelectedListener;

public class MovieVerticalGridFragment extends VerticalGridFragment implements ArrayCustomAdapterInterface {

    @Override
    protected void setupFragment() {

        // A subclass can assign mAdapter before calling this method; the check then skips the
        // default movie adapter built from mFilter and keeps the subclass's one.
        if (mAdapter == null) {
            mAdapter = new ArrayMovieAdapter(new MoviePresenter());
            mAdapter.init(getActivity(), WS_TYPE.WsTypeMovies, mFilter, 0, this);
        }

        super.setupFragment();

        // Listeners are set after super.setupFragment, so the grid presenter and adapter are
        // already installed.
        setOnItemViewClickedListener(new MovieGridClickListener(this, null));

        setOnItemViewSelectedListener(new MovieGridSelectedListener(this, null));

    }

    @Override
    public void onDataLoaded(int itemsCount, boolean isEmpty, boolean endOfList) {

    }

    /**
     * Forwards a background image address to the host activity when it implements the background
     * interface.
     */
    public void updateBackground(String url) {
        if (mOnChangeBackgroundInterface != null) mOnChangeBackgroundInterface.loadBackground(url);
    }

    protected void updateBackground(Bitmap bitmap) {

        if (mOnChangeBackgroundInterface != null)
            mOnChangeBackgroundInterface.loadBackgroundBitmap(bitmap);
    }
}
