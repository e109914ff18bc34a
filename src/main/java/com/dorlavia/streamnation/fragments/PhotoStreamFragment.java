/*
 * Shows a date-grouped, paged grid of photo and video items, with a side grid of years and months
 * for jumping to a month. Every request goes through load(), which builds its parameters in
 * getParams() from the shared mRequestedType, the two pivot values, mPivotDate and
 * mShouldReloadFacets, so callers set those fields before calling it. The response is turned into
 * a TimelineHashMapContainer in onSuccessOnBg, which also fills the year/month list.
 * onSuccessOnMainThread receives that container as its result and replaces, appends or prepends it
 * in the adapter according to mRequestedType, then records new pivot values. onThreadFinished and
 * stopLoading then end the loading state.
 */
package com.dorlavia.streamnation.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp.FilterScreen;
import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.adapters.PhotoStreamAdapter;
import com.dorlavia.adapters.TimelineDatesAdapter;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.PhotoVideo;
import com.dorlavia.data.utils.Date;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.data.utils.TimelineContainer;
import com.dorlavia.data.utils.TimelineHashMapContainer;
import com.dorlavia.data.utils.TimelineYearItem;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.streamnation.R;
import com.dorlavia.views.widget.ExtendedGridView;
import com.dorlavia.views.widget.ExtendedGridView.ExtendedGridViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PhotoStreamDateClickListener;
import unnamed.PhotoStreamLayoutListener;
import unnamed.PhotoStreamScrollRunnable;

/**
 * Registers itself as the refresh, click, animation, data-access and extended-grid listener in
 * onCreateView, onActivityCreated, load and animateRightGrid.
 */
public class PhotoStreamFragment extends TimelineGridFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, Animation.AnimationListener,
        DataAccessLayerListener, ExtendedGridViewListener {

    /**
     * Chooses both the request shape in getParams and how results are merged: null replaces
     * everything from the first page, REQUESTED_DATE replaces from a month pivot, REQUESTED_DOWN
     * appends the next page, REQUESTED_UP prepends newer items.
     */
    public enum RequestedType {
        REQUESTED_UP, REQUESTED_DATE, REQUESTED_DOWN
    }

    /**
     * Made visible only when the adapter holds no items after a response arrives.
     */
    private View mEmptyView;

    private View mView;

    private ImageView mTakePictureButton;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * True between onAnimationStart and onAnimationEnd; animateRightGrid ignores every request
     * while it is set.
     */
    private boolean mIsAnimatingRight;
    /**
     * Index from year string to its TimelineYearItem, so each year appears once in mDatesList;
     * both are reset together.
     */
    private Map<String, Object> mDateListparams;
    private List<TimelineYearItem> mDatesList;
    /**
     * Sort value of the first loaded item, sent as pivot_value for REQUESTED_UP.
     */
    private long mPivotValueUp;
    /**
     * Last first-visible index seen by onScroll, so the dates grid is hidden only when the grid
     * actually scrolls.
     */
    private int mFirstVisiblePosition;
    /**
     * Direction of the running dates-grid animation, read in onAnimationEnd to choose the end
     * state.
     */
    private boolean mAnimationIsShow;
    public PhotoStreamAdapter mPhotoStreamAdapter;

    public TimelineDatesAdapter mDatesAdapter = null;
    private GridView mDatesGridView = null;

    /**
     * Month pivot produced by dateToString; getParams sends it only for REQUESTED_DATE.
     */
    private String mPivotDate;

    private RequestedType mRequestedType;

    /**
     * Adds with_facets=true to the next request; cleared in onThreadFinished and for paging and
     * date jumps.
     */
    private boolean mShouldReloadFacets;

    /**
     * Whether the previous response came from cache; when it did and a full reload follows, the
     * date index is rebuilt from scratch.
     */
    private boolean mIsCachedResponse;

    /**
     * Sort value of the last loaded item, sent as pivot_value for REQUESTED_DOWN.
     */
    private long mPivotValueDown;

    public PhotoStreamFragment(){
        super();
        mDateListparams = new HashMap<String, Object>();
        mDatesList = new ArrayList<TimelineYearItem>();
        mIsCachedResponse = false;
        mPivotDate = null;
        mShouldReloadFacets = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_photostream, container,
                false);
        mEmptyView = mView.findViewById(R.id.included_empty_view);
        mEmptyView.setVisibility(View.GONE);
        mEmptyView.findViewById(R.id.download_digital_shutter_button)
                .setOnClickListener(this);
        mEmptyView.findViewById(R.id.go_to_streamnantion_button)
                .setOnClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout)mView.findViewById(R.id.photostream_swipe_refresh_layout);
        mSwipeRefreshLayout.setProgressViewOffset(false,(int) getResources().getDimension(R.dimen.padding_medium),
                (int) getResources().getDimension(R.dimen.padding_medium) * 2);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mGridView = (ExtendedGridView)mView.findViewById(R.id.grid_view);
        mProgressBar = (ProgressBar)mView.findViewById(R.id.fragmen_photostream__progress_bar);

        View scrollBarPanel = mView.findViewById(R.id.fragment_photostream__scroll_bar_panel);
        mGridView.setScrollBarPanel(scrollBarPanel);
        mGridView.setExtendedGridViewListener(this);
        mDatesGridView = (GridView) mView.findViewById(R.id.fragment_photostream__dates_grid_view);
        mJustInit = true;

        mTakePictureButton = (ImageView) mView.findViewById(R.id.tack_picture);
        mTakePictureButton.setOnClickListener(this);
        mDatesGridView.setOnItemClickListener(new PhotoStreamDateClickListener(this));

        //place the refresh indicator relative to the grid's top padding
        mSwipeRefreshLayout.setProgressViewOffset(false, mGridView.getPaddingTop() / 2, mGridView.getPaddingTop());

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mPhotoStreamAdapter = new PhotoStreamAdapter(getActivity()
                .getApplicationContext());
        mGridView.setAdapter(mPhotoStreamAdapter);

        super.onActivityCreated(savedInstanceState);

        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new PhotoStreamLayoutListener(this));

        mAdapter = mPhotoStreamAdapter;

        mDatesAdapter = new TimelineDatesAdapter(getActivity(), new ArrayList<TimelineYearItem>());
        mDatesGridView.setAdapter(mDatesAdapter);

        // The first load is a full reload that also asks for facets.
        mRequestedType = null;
        mShouldReloadFacets = true;

        load();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only when no request is running and the Photos mosaic filter has been marked
        // changed; the flag is cleared once the request starts.
        if (!isLoading() && FilterUtils.sharedInstance().needRefresh(HomeItemType.Photos, FilterScreen.FilterScreenMosaic)) {
            mRequestedType = null;
            load();
            FilterUtils.sharedInstance().setNeedRefresh(HomeItemType.Photos, FilterScreen.FilterScreenMosaic, false);
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Does nothing while a request is running or before the adapter exists, yet returns true in
     * every case. Paging sets IS_LOADING_MORE and leaves the swipe indicator alone, while every
     * other type sets IS_LOADING and shows it. The central progress bar appears only when the grid
     * has nothing to show yet.
     */
    private boolean load() {
        if (!isLoading() && mPhotoStreamAdapter != null) {
            if (mRequestedType == RequestedType.REQUESTED_DOWN) {
                mDataState = GridDataState.IS_LOADING_MORE;
                mShouldReloadFacets = false;
            } else {
                mDataState = GridDataState.IS_LOADING;
                actionBarIsLoading(true);
            }
            if (mProgressBar != null && mPhotoStreamAdapter.isEmpty()) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            new DataAccessLayer(getActivity(), this).callGetWs(
                    DataAccessLayer.WS_TYPE.WsTypePhotoVideo, getParams());
        }
        return true;
    }

    private void stopLoading() {

        // Also makes the grid visible again after reloadWithDate hid it for a date jump.
        if (getActivity() != null) {// check if fragment was not "destroy" in
                                    // the meantime
            if (mProgressBar != null) {

                if (mGridView != null) {
                    mGridView.setVisibility(View.VISIBLE);
                }
                mProgressBar.setVisibility(View.INVISIBLE);

            }

        }
    }

    /**
     * Scrolls to the month header when that month is already loaded. Otherwise it requests a page
     * starting at that month, keeping facets off and hiding the grid behind the progress bar until
     * stopLoading runs. If dateToString yields null, neither scrolling nor loading happens.
     */
    public void reloadWithDate(Date date) {
        if (mPhotoStreamAdapter != null &&
                mPhotoStreamAdapter.getContents() != null &&
                mPhotoStreamAdapter.getContents().get(date) != null) {
            // Header position depends on the column count, because each header occupies a full
            // grid row.
            int pos = mPhotoStreamAdapter.getContents().getHeaderPositionInGrid(date, mGridView.getNumColumns());
            scrollToPosition(pos);
        } else {
            mPivotDate = dateToString(date);

            if (mPivotDate != null) {
                mShouldReloadFacets = false;
                mRequestedType = RequestedType.REQUESTED_DATE;

                if (mProgressBar != null) {
                    if (mGridView != null) {
                        mGridView.setVisibility(View.INVISIBLE);
                    }
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                load();
            }
        }
    }

    /**
     * Scrolls the grid view so that the specified position is at its top.
     */
    public void scrollToPosition(int pos) {
        if (mGridView != null) {
            mGridView.smoothScrollToPositionFromTop(pos, 0);
            mGridView.setSelection(pos);
        }
    }

    /**
     * Creates the WS parameters: a pivot value or pivot date, the facets flag,
     * a page size of 30 (negative when loading newer items) and the filters.
     */
    private Map<String, String> getParams() {
        // Worked example: with REQUESTED_UP, mPivotValueUp 900 and mPivotValueDown 500, the map
        // gets pivot_value=900 and size=-30; with REQUESTED_DOWN it gets pivot_value=500 and
        // size=30.
        Map<String, String> params = new HashMap<String, String>();

        // If either pivot is zero or negative, meaning no items have been loaded, no pivot_value
        // is sent and the request falls back to the first page whatever the type.
        if (mRequestedType == null || mRequestedType == RequestedType.REQUESTED_DATE || mPivotValueDown <= 0 || mPivotValueUp <= 0){
            if (mPivotDate != null && mRequestedType == RequestedType.REQUESTED_DATE) {
                params.put("pivot_date", mPivotDate);
            }
        } else {
            params.put("pivot_value", String.valueOf(
                    (mRequestedType == RequestedType.REQUESTED_UP) ? mPivotValueUp : mPivotValueDown));
        }

        if (mShouldReloadFacets) {
            params.put("with_facets", "true");
        }

        // String concatenation yields "-30" for newer items and "30" otherwise.
        params.put("size", (mRequestedType != null
                && mRequestedType == RequestedType.REQUESTED_UP) ? "-" + 30 : ""
                + 30);

        // Adds the current Photos mosaic filter parameters to the same map.
        FilterUtils.addFilters(getActivity(), HomeItemType.Photos,
                FilterScreen.FilterScreenMosaic, params);

        return params;
    }

    /**
     * Needs a term of at least three dash-separated parts, otherwise it returns null; non-numeric
     * year or month parts throw NumberFormatException. The month is moved one forward and padded
     * to two digits again. For example, a term of the form Y-03-D becomes Y-04-D, and Y-12-D rolls
     * over to (Y+1)-01-D. The third part is copied unchanged.
     */
    private String dateToString(Date date) {
        String dateString = null;

        if (date != null && date.term != null) {

            String[] dateParts = date.term.split("-");

            if (dateParts.length > 1) {
                int month = Integer.parseInt(dateParts[1]);
                int year = Integer.parseInt(dateParts[0]);

                if (dateParts.length > 2) {
                    if (month >= 12) {
                        month = 1;
                        year ++;
                    } else {
                        month ++;
                    }
                    dateString = String.format("%d-%s%d-%s",
                            year, month < 10 ? "0" : "", month, dateParts[2]);
                }
            }
        }
        return dateString;
    }

    private void computeDates() {
        ArrayList<Date> datesTmp = mPhotoStreamAdapter.getContents().getAllDates();

        for (int i = 0; i < datesTmp.size(); i++) {
            Date d = new Date();
            datesTmp.get(i).fromTerm();
            d.monthLong = datesTmp.get(i).monthLong;
            d.monthShort = datesTmp.get(i).monthShort;
            d.year = datesTmp.get(i).year;
            d.term = datesTmp.get(i).term;
            if (d.year != null) {
                if (mDateListparams.get(d.year) != null) {

                    TimelineYearItem tmp_TimelineYearItem = (TimelineYearItem) mDateListparams
                            .get(d.year);
                    boolean canAdd = true;
                    for (int k = 0; k < tmp_TimelineYearItem.dates.size(); k++) {
                        if (tmp_TimelineYearItem.dates.get(k).monthShort != null
                                && tmp_TimelineYearItem.dates.get(k).monthShort
                                        .equalsIgnoreCase(d.monthShort)) {
                            canAdd = false;
                        }
                    }

                    if (canAdd) {
                        tmp_TimelineYearItem.dates.add(d);
                    }

                } else {
                    TimelineYearItem tmp_TimelineYearItem = new TimelineYearItem();
                    tmp_TimelineYearItem.dates = new ArrayList<Date>();
                    tmp_TimelineYearItem.dates.add(d);
                    tmp_TimelineYearItem.year = d.year;
                    mDateListparams.put(d.year, tmp_TimelineYearItem);
                    mDatesList.add(tmp_TimelineYearItem);
                }
            }
        }
    }

    /**
     * Builds the year list only while mDatesList is empty, so after the first response or after
     * the reset in onSuccessOnBg. Dates are read from last to first, so years enter the list in
     * the order they are first met that way. Months are appended to their year without a duplicate
     * check. The dates adapter is handed the list on every call, even when nothing was added.
     */
    private void computeDates(PhotoVideo data) {

        if (data != null && data.getAllDates() != null && mDatesList.size() == 0) {
            for (int i = data.getAllDates().size() - 1; i > -1; i--) {
                Date d = data.getAllDates().get(i);
                d.fromTerm();
                if (d.year != null) {
                    if (mDateListparams.get(d.year) != null) {
                        TimelineYearItem tmp_TimelineYearItem = (TimelineYearItem) mDateListparams
                                .get(d.year);
                        tmp_TimelineYearItem.dates.add(d);

                    } else {
                        TimelineYearItem tmp_TimelineYearItem = new TimelineYearItem();
                        tmp_TimelineYearItem.dates = new ArrayList<Date>();
                        tmp_TimelineYearItem.dates.add(d);
                        tmp_TimelineYearItem.year = d.year;
                        mDateListparams.put(d.year, tmp_TimelineYearItem);
                        mDatesList.add(tmp_TimelineYearItem);
                    }
                }
            }
        }

        mDatesAdapter.setItems(mDatesList);

    }

    /**
     * Starts only when the last response reported more pages and nothing is loading. It turns on
     * the adapter's loading-more footer after load has started.
     */
    @Override
    protected void loadMoreResults() {
        if (mHasMorePages && !isLoading()) {
            mRequestedType = RequestedType.REQUESTED_DOWN;
            mShouldReloadFacets = false;
            load();
            if (mPhotoStreamAdapter != null) {
                mPhotoStreamAdapter.setLoadingMore(true);
            }
        }
    }

    @Override
    public Object onSuccessOnBg(WS_TYPE wsType, Object response,
            Map<String, String> params, boolean isFromCache) {

        // A null response, or one without timeline containers, returns null, and
        // onSuccessOnMainThread then leaves the adapter unchanged.
        TimelineHashMapContainer result = new TimelineHashMapContainer();
        PhotoVideo photoVideoChannels = (PhotoVideo) response;

        // After a cached response, a full reload clears the year index so computeDates rebuilds it
        // from the fresh response rather than keeping cached months.
        if (mIsCachedResponse && mRequestedType == null) {// previous response was
                                                          // cached -> reset dates
            mDatesList = new ArrayList<TimelineYearItem>();
            mDateListparams = new HashMap<String, Object>();
        }
        mIsCachedResponse = isFromCache;

        int totalItems = 0;
        int totalDeleted = 0;

        List<Date> dateList = new ArrayList<Date>();
        if (photoVideoChannels != null
                && photoVideoChannels.getTimelineContainers() != null) {

            totalItems = photoVideoChannels.getTimelineContainers().size();
            for (int i = 0; i < totalItems; i++) {
                TimelineContainer tl = photoVideoChannels.getTimelineContainers()
                        .get(i);
                Date d = new Date();
                // Each container becomes one date header, and all its contents are added under
                // that date in container order.
                d.fromString(tl.date);
                dateList.add(d);
                List<MediaContent> photoVideoListContent = new ArrayList<MediaContent>();
                if (tl != null && tl.contents != null) {
                    int contentSize = tl.contents.size();
                    for (int j = 0; j < contentSize; j++) {
                        photoVideoListContent.add(tl.contents.get(j));
                    }
                }
                result.addAll(d, photoVideoListContent, true);
                totalDeleted += tl.getItemsFlagAsDelete();
            }

            int totalContents = result.getTotalItemSize();

            // A cached response always reports more pages. A network response reports more only if
            // it held at least one item, which stops loadMoreResults at the end of the stream. A
            // request for newer items keeps the previous value.
            mHasMorePages = isFromCache || totalContents > 0
                    || (mRequestedType == RequestedType.REQUESTED_UP && mHasMorePages);

            // The year list is rebuilt only when the response carries a non-empty date list.
            if (photoVideoChannels.getAllDates() != null
                    && photoVideoChannels.getAllDates().size() > 0) {
                computeDates(photoVideoChannels);
            }
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public void onSuccessOnMainThread(WS_TYPE wsType, Object response,
            Object result, boolean isFromCache) {
        // With a null result the adapter keeps its contents, but loading still stops and the empty
        // view is still updated.
        TimelineHashMapContainer resultBg = (TimelineHashMapContainer) result;

        if (resultBg != null) {

            if (mRequestedType == null || mRequestedType == RequestedType.REQUESTED_DATE) {
                mPhotoStreamAdapter.setContents(resultBg);

            } else if (mRequestedType == RequestedType.REQUESTED_DOWN) {
                mPhotoStreamAdapter.addContents(resultBg);

            } else if (mRequestedType == RequestedType.REQUESTED_UP) {
                // Prepending shifts existing items down by delta positions. When that is more than
                // one row, a scroll to first-visible plus delta is posted through a Handler on the
                // current thread, so it runs after the present work and keeps the same items on
                // screen. Shifts of one row or less are not corrected.
                int delta = mPhotoStreamAdapter.addContentsFirst(resultBg);
                if (delta > mGridView.getNumColumns()) {
                    Handler handler = new Handler();
                    handler.postDelayed(
                            new PhotoStreamScrollRunnable(PhotoStreamFragment.this, mGridView.getFirstVisiblePosition() + delta),
                            0);
                }
            }

            // Redraws the dates grid, whose items computeDates may have changed during the
            // background step.
            mDatesAdapter.notifyDataSetChanged();

            ArrayList<MediaContent> allContents = mPhotoStreamAdapter.getAllContents();

            if ( allContents != null &&
                 allContents.size() > 0 &&
                 allContents.get(0) != null) {
                // Pivots come from the merged adapter contents, not just this page. For example,
                // if the first item's sort value is 900 and the last is 500, later pages use 500
                // and refreshes use 900.
                mPivotValueDown = (allContents.size() > 0) ? allContents.get(allContents.size() - 1).getCronSortValue() : 0;
                mPivotValueUp = (allContents.size() > 0) ? allContents.get(0).getCronSortValue() : 0;
            }

        }
        stopLoading();

        // Shown whenever the adapter ends up with zero items, including after a failed date jump
        // or an empty filter result.
        if (mPhotoStreamAdapter != null && mPhotoStreamAdapter.getCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFail(WS_TYPE wsType, VolleyError wsError) {
        // Marks the grid finished and removes the loading-more footer so a later scroll can page
        // again.
        mDataState = GridDataState.DID_FINISH_LOADING;
        mPhotoStreamAdapter.setLoadingMore(false);
    }

    @Override
    public void onThreadFinished(WS_TYPE wsType, Map<String, String> params, boolean isFromCache) {
        if (wsType == WS_TYPE.WsTypePhotoVideo && getActivity() != null) {
            // Facets are requested only once per refresh or initial load; later pages do without
            // them.
            if (mShouldReloadFacets) {
                mShouldReloadFacets = false;
            }

            // only a non-cached response ends the loading state
            if (!isFromCache) {
                this.actionBarIsLoading(false);
                mDataState = GridDataState.DID_FINISH_LOADING;
            }

            // Runs for cached and network results alike, so the footer and progress bar disappear
            // as soon as any response is handled.
            mPhotoStreamAdapter.setLoadingMore(false);
            stopLoading();
        }
    }

    @Override
    public void onPositionChanged(ExtendedGridView view, int pos, View scrollBarPanel) {
        // Updates the floating scroll label with the date of the item at pos, and highlights that
        // item's header in the dates grid.
        Content obj = mPhotoStreamAdapter.getItem(pos);

        if (obj != null) {
            TextView txtSectionLabel = (TextView)scrollBarPanel;

            txtSectionLabel.setText(Utils.getTodayDate(obj.getCronSortDate()));

            mDatesAdapter.setItemSelected(mPhotoStreamAdapter.getContents().getHeaderForChildPos(pos));
        }
    }

    @Override
    public void onIndicatorClicked(ExtendedGridView view, int position, View v) {
        // Tapping the scroll indicator slides the dates grid in.
        animateRightGrid(true);
    }

    @Override
    public void onAnimationStart(Animation arg0) {
        mIsAnimatingRight = true;
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // After showing, the scroll bar panel is hidden and the dates grid left fully opaque.
        // After hiding, the dates grid is removed from layout and the panel returns.
        mIsAnimatingRight = false;
        if (mGridView instanceof ExtendedGridView) {
            if (mAnimationIsShow) {
                mGridView.hideScrollBarPanel();
                mDatesGridView.setAlpha(1);
                mDatesGridView.setVisibility(View.VISIBLE);
            } else {
                mDatesGridView.setAlpha(0);
                mDatesGridView.setVisibility(View.GONE);
                mGridView.showScrollBarPanel();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    /**
     * Does nothing while an animation runs or when the dates grid is already in the target state.
     * Showing makes the grid visible at once so the slide-in is drawn. Hiding leaves visibility to
     * onAnimationEnd, so the slide-out can play first.
     */
    private void animateRightGrid(boolean show) {
        if (!mIsAnimatingRight && mDatesGridView != null) {
            if (show) {
                if (mDatesGridView.getVisibility() != View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(
                            getActivity(), R.anim.push_in_right);
                    animation.setFillAfter(true);
                    mDatesGridView.startAnimation(animation);
                    mAnimationIsShow = true;
                    animation.setAnimationListener(this);
                    mDatesGridView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mDatesGridView.getVisibility() != View.GONE) {
                    Animation animation = AnimationUtils.loadAnimation(
                            getActivity(), R.anim.push_out_left);
                    animation.setFillAfter(true);
                    mDatesGridView.startAnimation(animation);
                    mAnimationIsShow = false;
                    animation.setAnimationListener(this);
                }
            }
        }
    }

    /**
     * Any change of the first visible position hides the dates grid.
     */
    @Override
    protected void onScroll(int firstVisibleItem) {
        if (firstVisibleItem != mFirstVisiblePosition) {
            mFirstVisiblePosition = firstVisibleItem;
            animateRightGrid(false);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tack_picture) {
            // the take picture button has no action
        } else if (v.getId() == R.id.go_to_streamnantion_button) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.media-site.example"));
            startActivity(i);

        } else if (v.getId() == R.id.download_digital_shutter_button) {
            // Opens the store app page first and falls back to the web store page when no activity
            // can handle the market scheme.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=com.example.cameraapp")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.example.cameraapp")));
            }

        }

    }

    /**
     * Pull-to-refresh asks for newer items before the first loaded one, with facets. When nothing
     * is loaded yet, getParams sends no pivot, so the first page is fetched and merged through
     * addContentsFirst.
     */
    @Override
    public void onRefresh() {
        mShouldReloadFacets = true;
        mRequestedType = RequestedType.REQUESTED_UP;

        load();
    }

    @Override
    protected void actionBarIsLoading(boolean loading) {
        // Keeps the swipe indicator in step with the loading state, and only once the view exists
        // and the fragment is attached.
        if (getActivity() != null && mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(loading);
        }

        super.actionBarIsLoading(loading);
    }

}
