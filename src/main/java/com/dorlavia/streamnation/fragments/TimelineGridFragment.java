/*
 * A base grid fragment for timelines. Tapping an item opens the photo viewer with every content
 * id, or toggles that item's selection while the adapter is editing. Scrolling calls
 * loadMoreResults when the visible end reaches 90% of the items, no load is running and
 * mHasMorePages is set. A configuration change saves the scroll position, detaches
 * OnGlobalLayoutListener, applies the new column count, and posts AddGlobalLayoutListener 150 ms
 * later. Resuming always leaves editing mode and clears the selection.
 */
package com.dorlavia.streamnation.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.dorlavia.adapters.TimelineBaseAdapter;
import com.dorlavia.data.model.Content;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.ContentPhotoActivity;
import com.dorlavia.views.widget.ExtendedGridView;

import unnamed.TimelineGridLayoutListener;
import unnamed.TimelineGridSelectionRunnable;
import unnamed.TimelineGridUpdateRunnable;

public class TimelineGridFragment extends Fragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    public static final int RESULT_PER_PAGE = 30;

    /**
     * isLoading treats both loading states as busy; only DID_FINISH_LOADING, or no state at all,
     * counts as idle.
     */
    public static enum GridDataState {
        IS_LOADING,
        IS_LOADING_MORE,
        DID_FINISH_LOADING;
    }

    public TimelineBaseAdapter mAdapter;
    public ExtendedGridView mGridView;
    protected ProgressBar mProgressBar;
    protected GridDataState mDataState;
    protected boolean mHasMorePages;
    /**
     * Filled in by onConfigurationChanged before the column count changes.
     */
    public int mPositionIndex;
    /**
     * The pixel offset of the first visible child's top edge, or 0 when the grid has no children.
     */
    protected int mPositionFromTop;
    protected boolean mJustInit;
    /**
     * The menu item whose action view actionBarIsLoading swaps; while it is null, that method does
     * nothing.
     */
    protected MenuItem mIsLoadingitem;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // Taps on positions where the adapter returns no item are ignored in both modes.
            if (mAdapter.getItem(position) != null) {
                if (mAdapter.isEditing()) {
                    mAdapter.addSelectedItem(position);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // The viewer receives the ids of all loaded contents plus the tapped position,
                    // not just the one item.
                    startActivity(ContentPhotoActivity.getIntent(getActivity(),
                            Content.getIds(mAdapter.getAllContents()), position));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        clearEditTimeline();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        super.onActivityCreated(savedInstanceState);
        // mGridView must already be assigned when this runs, since it is dereferenced without a
        // null check.
        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mGridView != null) {
            // Remember the scroll position so it can be restored after the column change
            mPositionIndex = mGridView.getFirstVisiblePosition();
            View v = mGridView.getChildAt(0);
            // With no visible child there is no offset to keep, so 0 is stored.
            mPositionFromTop = (v == null) ? 0 : v.getTop();
            removeOnLayoutGlobalListener();
            mGridView.setNumColumns(getResources().getInteger(R.integer.timeline_num_columns));
        }
        // The delayed post happens even when mGridView is null, on a Handler bound to the calling
        // thread.
        new Handler().postDelayed(AddGlobalLayoutListener, 150);
    }

    private Runnable AddGlobalLayoutListener = new TimelineGridUpdateRunnable(
            TimelineGridFragment.this);

    public ViewTreeObserver.OnGlobalLayoutListener OnGlobalLayoutListener = new TimelineGridLayoutListener(
            TimelineGridFragment.this);

    public Runnable SetSelection = new TimelineGridSelectionRunnable(TimelineGridFragment.this);

    /**
     * Safe to call repeatedly: it does nothing when the grid, its observer or the listener is
     * missing.
     */
    public final void removeOnLayoutGlobalListener() {
        if (mGridView != null && mGridView.getViewTreeObserver() != null
                && OnGlobalLayoutListener != null) {
            // removeOnGlobalLayoutListener only exists from Jelly Bean on
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // Before Jelly Bean, only the deprecated removeGlobalOnLayoutListener name is
                // available.
                @SuppressWarnings("deprecation")
                ViewTreeObserver obs = mGridView.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(OnGlobalLayoutListener);
            } else {
                mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(
                        OnGlobalLayoutListener);
            }
        }
    }

    private void clearEditTimeline() {
        if (mAdapter != null) {
            mAdapter.setEditing(false);
        }
        clearSelectedItems();
        // Rebuilds the options menu so it reflects the editing state; getActivity must not be null
        // here.
        getActivity().invalidateOptionsMenu();
    }

    private void toggleEditTimeline() {
        if (mAdapter != null) {
            mAdapter.setEditing();
        }
        // Any selection is dropped whenever editing mode is switched, so no selection survives
        // into the other mode.
        clearSelectedItems();
        getActivity().invalidateOptionsMenu();
    }

    private void clearSelectedItems() {
        if (mAdapter != null) {
            mAdapter.clearSelected();
            mAdapter.notifyDataSetChanged();
        }
    }

    protected boolean isLoading() {
        // A null state counts as not loading, so the first scroll can trigger a page load.
        return (mDataState != null && mDataState != GridDataState.DID_FINISH_LOADING) ? true
                : false;
    }

    /**
     * Empty hook called by onScroll; nothing is fetched unless it is overridden.
     */
    protected void loadMoreResults() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Load the next page once the last 10% of the items come into view
        int top = mGridView.getLastVisiblePosition() + mAdapter.getBottomContentsSize();
        // Integer arithmetic: with 100 items the threshold is 90, so last visible 85 plus 5 bottom
        // contents gives 90 and loads the next page.
        if (top >= totalItemCount * 9 / 10 && !isLoading() && mHasMorePages) {
            loadMoreResults();
        }
        // Forwards the first visible index to the overridable onScroll(int) hook on every scroll
        // event.
        onScroll(firstVisibleItem);
    }

    protected void onScroll(int index) {

    }

    protected void actionBarIsLoading(boolean isLoading) {
        if (getActivity() != null && mIsLoadingitem != null) {
            if (isLoading) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // The ab_loading layout is inflated with no parent and becomes the item's action
                // view while loading.
                View relativeLayout = inflater.inflate(R.layout.ab_loading, null);
                mIsLoadingitem.setActionView(relativeLayout);
                mIsLoadingitem.setVisible(true);
            } else {
                // Clearing the action view and hiding the item restores the idle menu.
                mIsLoadingitem.setActionView(null);
                mIsLoadingitem.setVisible(false);
            }
        }
    }
}
