/*
 * Base rows fragment for a home section. It widens its view past the right edge, pads the vertical
 * grid, and forwards background changes to the hosting activity while remembering the last URL.
 * Subclasses fill it through the loadVideoData and getFirstBgUrl hooks. onDataLoaded removes a row
 * that came back empty, renumbers the rest, and tells mCustomRowInterface when the whole section
 * is empty.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.VerticalGridView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.streamnation.androidtv.Utils;
import com.dorlavia.streamnation.androidtv.ui.OnChangeBackgroundInterface;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter;

import java.util.Random;

import unnamed.ObjectListAdapter;
import androidx.leanback.widget.ListRow;

public class CustomRowsFragment extends RowsFragment {

    /**
     * In dp; onCreateView converts it to pixels and subtracts it from the right margin.
     */
    private final static int HEADERS_FRAGMENT_SCALE_SIZE = 200;

    protected VerticalGridView mVerticalGridView;
    protected int mPaddingTop;
    protected String mLastBgUrl;

    protected OnChangeBackgroundInterface mOnChangeBackgroundInterface;
    protected DataAccessLayer mDataAccessLayer;
    protected int mPositionInHome;
    protected ObjectListAdapter rowsAdapter;
    /**
     * Public and read through getCurrentSelectedRow; this class never assigns it.
     */
    public int mCurrentSelectedRow;

    protected CustomRowsFragment.CustomRowInterface mCustomRowInterface;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that does not implement OnChangeBackgroundInterface throws
            // ClassCastException, which is caught here; the field stays null and every background
            // update becomes a no-op.
            mOnChangeBackgroundInterface = (OnChangeBackgroundInterface) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // 200dp at density 2 gives 400px, and lowering rightMargin by that lets the rows extend
        // past the parent's right edge.
        int headersFragmentScaleSizePx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, HEADERS_FRAGMENT_SCALE_SIZE,
                getResources().getDisplayMetrics());

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view
                .getLayoutParams();
        if (lp != null) {
            lp.rightMargin -= headersFragmentScaleSizePx;
            view.setLayoutParams(lp);
        }

        mVerticalGridView = (VerticalGridView) view.findViewById(2131821069);
        mPaddingTop = Utils.convertDpToPixel(getActivity(), 128);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading hook runs before padding is applied, and both rely on the grid found in
        // onCreateView.
        loadVideoData();
        setCustomPadding();
    }

    protected void setCustomPadding() {
        mVerticalGridView.setPadding(Utils.convertDpToPixel(getActivity(), 48),
                mPaddingTop, Utils.convertDpToPixel(getActivity(), 48),
                0);
    }

    protected void loadVideoData() {
    }

    protected String getFirstBgUrl() {
        return null;
    }

    public void displayLastBg() {

        // Asks the subclass for a first URL only while none has been shown; this base returns
        // null, so nothing is loaded.
        if ( mLastBgUrl == null )
        {
            mLastBgUrl = getFirstBgUrl();
        }
        if ( mLastBgUrl != null )
        {
            updateBackground(mLastBgUrl);
        }
    }

    private int getRandomColor() {
        Random random = new Random();

        return Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    protected void updateBackground(String uri) {

        if ( mOnChangeBackgroundInterface != null )
        {
            // The URL is recorded only when a listener exists, so displayLastBg can replay it
            // later.
            mLastBgUrl = uri;
            mOnChangeBackgroundInterface.loadBackground(uri);
        }
    }

    protected void updateBackground(Bitmap bitmap) {
        if ( mOnChangeBackgroundInterface != null )
            mOnChangeBackgroundInterface.loadBackgroundBitmap(bitmap);
    }

    public void setBackgroundURI(String uri) {
        updateBackground(uri);
    }

    protected void setBackgroundBitmap(Bitmap bitmap) {
        updateBackground(bitmap);
    }

    public void refresh() {
        // Same as setCustomPadding, except that the right padding grows from 48dp to 230dp.
        mVerticalGridView.setPadding(Utils.convertDpToPixel(getActivity(), 48),
                mPaddingTop, Utils.convertDpToPixel(getActivity(), 230),
                0);
    }

    public void animateTopLayout(boolean toVisible) {
        // getActivity is null once the fragment is detached, and for any other host type the call
        // does nothing.
        if (getActivity() != null && getActivity() instanceof TVMainActivity) {
            TVMainActivity mainActivity = ((TVMainActivity) getActivity());
            mainActivity.animateSearchBar(toVisible);
            mainActivity.animateBranding(toVisible);
        }
    }

    public int getCurrentSelectedRow() {
        return mCurrentSelectedRow;
    }

    @Override
    public void onDestroy() {
        // Clearing the callback first keeps a late onDataLoaded from reporting an empty section
        // for a destroyed fragment.
        mCustomRowInterface = null;
        super.onDestroy();
    }

    public void onDataLoaded(int id, boolean refresh, boolean isDataEmpty) {

        // Only a non-refresh load that came back empty is handled; refreshes and non-empty results
        // change nothing.
        if (!refresh && isDataEmpty && rowsAdapter != null) {
            // an empty unfiltered row empties the whole fragment instead of being removed
            boolean shouldBeDeleted = false;
            for (int i = 0; i < rowsAdapter.size(); i++) {
                ListRow row = (ListRow) rowsAdapter.get(i);
                if (row.getId() == id) {
                    ArrayCustomAdapter adapter = (ArrayCustomAdapter) row.getAdapter();
                    // Currently-playing and own-only rows are simply removed and never cause the
                    // whole section to empty.
                    if (adapter.getFilter() != null && (adapter.getFilter().isCurrentlyPlaying() || adapter.getFilter().isOwnOnly())) {
                        shouldBeDeleted = false;
                        break;
                    }
                    // A filter whose endpoint is not playlists, with no genres and no
                    // unwatched-only flag, marks the whole section empty; a row without a filter,
                    // or with any other filter, is just removed.
                    if (adapter.getFilter() != null && !adapter.getFilter().getEndpointName().equalsIgnoreCase("playlists") &&
                            (adapter.getFilter().getGenres() == null || adapter.getFilter().getGenres().size() == 0) && !adapter.getFilter().isUnwatchedOnly()) {
                        shouldBeDeleted = true;
                    } else {
                        shouldBeDeleted = false;
                    }
                    break;
                }
            }
            if (!shouldBeDeleted) {
                // The id is used as a position, which holds because the loop below rewrites every
                // row's id to its index; removing row 2 of rows 0 to 3 renumbers the old row 3 to
                // 2, along with its adapter's parent position.
                rowsAdapter.removeItems(id, 1);

                for (int i = 0; i < rowsAdapter.size(); i++) {
                    ListRow row = (ListRow) rowsAdapter.get(i);
                    ArrayCustomAdapter adapter = (ArrayCustomAdapter) row.getAdapter();
                    adapter.setPositionInParent(i);
                    row.setId(i);
                }
            }
            // The callback also fires when the removal left no rows at all.
            if ((rowsAdapter.size() == 0 || shouldBeDeleted) && mCustomRowInterface != null) {
                mCustomRowInterface.onFragmentEmpty(mPositionInHome);
            }
        }
    }

    /**
     * Receives mPositionInHome when onDataLoaded decides this section is empty.
     */
    public interface CustomRowInterface {
        public void onFragmentEmpty(int position);
    }
}
