/*
 * A base fragment for one tab that pages through web-service results and switches between loading,
 * error, empty and data views. It also reports scroll motion to a listener so the host can show or
 * move its bars. onRefresh resets paging to page 1, onScroll advances mPage near the end of the
 * list and calls loadData, and getParams turns the page into request parameters. The
 * onSuccessOnMainThread, onFail and onThreadFinished callbacks then update the visible state and
 * clear mIsLoading. The fragment binds to DownloadService in onActivityCreated, registers itself
 * through a weak reference, and unbinds in onDetach. A blurred background is either posted from
 * local storage or downloaded on a worker thread.
 */
package com.dorlavia.streamnation.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.download.DownloadService;
import com.dorlavia.download.DownloadService.DownloadServiceInterface;
import com.dorlavia.streamnation.R;
import com.dorlavia.utils.DownloadBitmapThread;
import com.dorlavia.utils.ImageHelper;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import unnamed.TabChildBlurRunnable;
import unnamed.TabChildRefreshListener;
import unnamed.TabChildBitmapHandler;

public class TabChildFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ServiceConnection, AbsListView.OnScrollListener, DownloadServiceInterface {
    /**
     * Page size sent as per_page in every parameter map built by getParams.
     */
    public static final int PER_PAGE = 25;
    /**
     * One-based page counter. It is reset to 1 in onActivityCreated and onRefresh and incremented
     * by onScroll. Any value up to 1 counts as the first page: getParams adds with_facets, and
     * onFail shows a full-screen error instead of a toast.
     */
    public int mPage = 1;
    /**
     * Set by loadData and cleared only by a non-final onThreadFinished. While it is true, onScroll
     * never requests another page.
     */
    public boolean mIsLoading;
    /**
     * Blocks further paging in onScroll. onRefresh clears it, and nothing in this class sets it.
     */
    public boolean mNoMorePage;
    public RefreshState mRefreshState;
    public DataAccessLayer mDataAccessLayer;
    public Filter mFilter;
    public TabChildFragmentListener mTabChildFragmentListener;
    // UI
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public ProgressBar mProgressBar;
    public LinearLayout mEmptyView;
    /**
     * When true, onThreadFinished does not switch to the data view.
     */
    public boolean isEmpty;
    /**
     * Used in the prefetch threshold. Loading starts once the last visible item is within columns
     * times 4 items of the end, so 3 columns start it 12 items early.
     */
    protected int mGridViewColumnNumber = 1;
    protected boolean mShouldChangeBackground;
    protected boolean mIsLoadingBackground;
    protected View mPlaceholderView;
    protected TextView mErrorTextView;
    protected Button mErrorButton;
    protected View mErrorView;
    /**
     * Read from the "item_position" argument and passed back in every listener call, so the host
     * can tell which tab is reporting.
     */
    protected int mChildPosition;
    // Download
    public Object mChoosedBlurredContent;
    public long mChoosedBlurredId;
    public DownloadBitmapThread mDownloadBitmapThread;
    protected DownloadService mDownloadService;
    /**
     * Created once and reused, so onDetach removes the same reference object that
     * onServiceConnected registered.
     */
    protected WeakReference<DownloadServiceInterface> mSelfWeakReference;
    /**
     * Scroll offset in pixels below which the bars are kept visible. It is loaded in
     * onActivityCreated.
     */
    private float mMarginTop;
    protected static final float COVER_RATIO = 1.5f;
    protected static final float PHOTOS_RATIO = 1.f;
    protected static final float MUSIC_RATIO = 1.25f;
    /**
     * Last computed scroll offset, read by isOnTop.
     */
    private int mLastTopPosition;
    /**
     * Previous scroll offset, used to compute the delta passed to moveTabView.
     */
    private int mLastYPosition;
    /**
     * Posted on mHandler when the blurred image already exists locally, and removed again in
     * destroy.
     */
    private Runnable GetLocalBtmRunnable = new TabChildBlurRunnable(this);
    private Handler mHandler;
    /**
     * Time of the previous onScroll call, used to measure the gap between scroll events.
     */
    private long mTimeStamp;
    private TabChildBitmapHandler mDownloadHandler;
    /**
     * Result of bindService. It makes unbindService run at most once.
     */
    private boolean mIsServiceBound;
    protected View.OnClickListener RetryClickListener = new TabChildRefreshListener(this);

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a DownloadService.DownloadBinder, otherwise this cast throws.
        mDownloadService = ((DownloadService.DownloadBinder) service).getService();
        if (mSelfWeakReference == null) {
            mSelfWeakReference = new WeakReference<DownloadServiceInterface>(this);
        }
        mDownloadService.addDownloadServiceInterface(mSelfWeakReference);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the reference is dropped here; the registered interface is removed in onDetach.
        mDownloadService = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mChoosedBlurredContent != null) {
            // The key must match the one read back in onActivityCreated.
            outState.putSerializable("mChoosedBlurredContent", (Serializable) mChoosedBlurredContent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler created here uses the looper of the calling thread, the main thread for
        // fragment callbacks, so posted runnables touch views safely.
        mHandler = new Handler();
        if (getArguments() != null) {
            mChildPosition = getArguments().getInt("item_position");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // destroy() nulls the handler in onDestroyView, and a fragment can get a new view without
        // a new onCreate, so it is recreated here.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Subclasses must assign mErrorView before calling super. Otherwise the error text and
        // button stay null and showError skips them.
        if (mErrorView != null) {
            mErrorTextView = (TextView) mErrorView.findViewById(R.id.error_textview);
            mErrorButton = (Button) mErrorView.findViewById(R.id.error_button);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPage = 1;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
        mTimeStamp = System.currentTimeMillis();
        // Read as a pixel size; it becomes the scroll threshold used by onScroll and isOnTop.
        mMarginTop = getResources().getDimension(2131427335);
        if (savedInstanceState != null) {
            // Restores the object stored by onSaveInstanceState. The background is not reloaded
            // here.
            mChoosedBlurredContent = savedInstanceState.getSerializable("mChoosedBlurredContent");
        }
        if (mTabChildFragmentListener != null) {
            mTabChildFragmentListener.onChildCreated(mChildPosition);
        }
        Intent intent = new Intent(getActivity(), DownloadService.class);
        // The binding goes through the application context, and onDetach unbinds through the same
        // context. Calling startService as well keeps the service running after the unbind.
        mIsServiceBound = getActivity().getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
        getActivity().startService(intent);
    }

    /**
     * Free allocated resources as soon as the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        // destroy() runs from both onDestroyView and onDestroy. A second call does no harm because
        // each step only null-checks or assigns null.
        destroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        destroy();
        super.onDestroy();
    }

    private void destroy() {
        if (mHandler != null) {
            // Pending background runnables are removed before the handler reference is dropped, so
            // none can run against a destroyed view.
            mHandler.removeCallbacks(GetLocalBtmRunnable);
            mHandler = null;
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(null);
        }
        mTabChildFragmentListener = null;
        if (mDownloadBitmapThread != null) {
            mDownloadBitmapThread.interrupt();
            mDownloadBitmapThread = null;
        }
        if (mDownloadHandler != null) {
            mDownloadHandler = null;
        }
        if (mChoosedBlurredContent != null) {
            mChoosedBlurredContent = null;
        }
        mSwipeRefreshLayout = null;
        mProgressBar = null;
        mPlaceholderView = null;
        mErrorTextView = null;
        if (mErrorButton != null) {
            mErrorButton.setOnClickListener(null);
            mErrorButton = null;
        }
        mErrorView = null;
        mEmptyView = null;
        mDataAccessLayer = null;
    }

    /**
     * Detaches background drawables recursively. AdapterView is excluded because its
     * removeAllViews throws UnsupportedOperationException, and so its children are not visited
     * either.
     */
    protected void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * The default returns the received data unchanged.
     */
    public Object onSuccessOnBg(WS_TYPE type, Object data, Map<String, String> params,
            boolean isFinal) {
        return data;
    }

    public void onSuccessOnMainThread(WS_TYPE type, Object data, Object params, boolean isFinal) {
        // Only non-final results hide the progress bar.
        if (getActivity() != null && data != null && !isFinal && mProgressBar != null) {
            // Hide the progress bar once data has arrived
            mProgressBar.setVisibility(View.GONE);
        }
    }

    public void onFail(WS_TYPE type, VolleyError error) {
        // If the Activity is dying, we can't show any pop up
        if (getActivity() == null) {
            return;
        }

        String errorMessage = getErrorText(error);

        // On the first page the whole content area shows the error. On later pages a toast appears
        // instead, so the items already loaded stay visible. Network errors always get a retry
        // button, while offline-only filters get no button.
        if (mPage <= 1) {
           if(error != null &&error instanceof NetworkError){
               showError(errorMessage, getString(R.string.label_retry), RetryClickListener);
           }else if (mFilter != null && mFilter.isOfflineOnly()) {
               showError(errorMessage, null, null);
           } else {
               showError(errorMessage, getString(R.string.label_retry), RetryClickListener);
           }
        } else {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks run in order. A NetworkError gives no_network, and an error with hasData returns
     * null, so showError sets null text. With an offline-only filter the text is
     * error_offline_data; otherwise it is error_default.
     */
    protected String getErrorText(VolleyError error) {
        if (error != null && error instanceof NetworkError) {
            return (getString(R.string.no_network));
        } else if (error != null && error.hasData) {
            return null;
        } else if (mFilter != null && mFilter.isOfflineOnly()) {
            return getString(R.string.error_offline_data);
        } else {
            return (getString(R.string.error_default));
        }
    }

    /**
     * Non-final calls stop the swipe spinner and clear mIsLoading. Final calls, and offline-only
     * requests at any stage, show the data unless isEmpty is set.
     */
    public void onThreadFinished(WS_TYPE type, Map<String, String> params, boolean isFinal) {
        // If the Activity is dying we must NOT use any UI components
        if (getActivity() == null) {
            return;
        }

        if (!isFinal && mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        boolean isModeOfflineRequest =
                mFilter != null && mFilter.isOfflineOnly();
        if ((isFinal || isModeOfflineRequest) && !isEmpty) {
            showData();
        }

        if (!isFinal) {
            mIsLoading = false;
        }
    }

    @Override
    public void onRefresh() {
        mRefreshState = RefreshState.Refresh;
        mNoMorePage = false;
        mPage = 1;

        if (mProgressBar != null && getActivity() != null) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
            // Passing 0 removes the bottom alignment that loadData adds for paging, so the bar can
            // be centered for a full refresh.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mProgressBar.setLayoutParams(params);
        }
        showLoading();
    }

    /**
     * Marks a request in progress. For pages after the first it moves the progress bar to the
     * bottom and records LoadMore; page 1 leaves the bar where onRefresh put it.
     */
    protected void loadData() {
        mIsLoading = true;

        if (mPage > 1) {
            if (mProgressBar != null && getActivity() != null) {
                mRefreshState = RefreshState.LoadMore;
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mProgressBar.setLayoutParams(params);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void showLoading() {
        if (mProgressBar != null && mPlaceholderView != null) {
            mProgressBar.setVisibility(View.VISIBLE);
            mPlaceholderView.setVisibility(View.GONE);
        }
    }

    protected void showError(final String errorText, final String nameButton,
            final View.OnClickListener listener) {
        // This path also dereferences mErrorView and mEmptyView, so both must be set whenever the
        // progress bar and placeholder are.
        if (mProgressBar != null && mPlaceholderView != null) {
            mProgressBar.setVisibility(View.GONE);
            mPlaceholderView.setVisibility(View.VISIBLE);
            mErrorView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);

            if (mErrorTextView != null) {
                mErrorTextView.setText(errorText);
            }

            if (mErrorButton != null) {
                if (nameButton != null) {
                    mErrorButton.setText(nameButton);
                    mErrorButton.setVisibility(View.VISIBLE);
                    mErrorButton.setOnClickListener(listener);
                } else {
                    mErrorButton.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void showEmpty() {
        if (mProgressBar != null && mPlaceholderView != null) {
            mProgressBar.setVisibility(View.GONE);
            mPlaceholderView.setVisibility(View.VISIBLE);
            mErrorView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    public void showData() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        }
        if (mProgressBar != null && mPlaceholderView != null) {
            mProgressBar.setVisibility(View.GONE);
            mPlaceholderView.setVisibility(View.GONE);
        }
    }

    /**
     * For example, mPage 1 gives page=1, per_page=25 and with_facets=true, while mPage 3 gives
     * only page=3 and per_page=25.
     */
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        int perPage = PER_PAGE;

        params.put("page", String.valueOf(mPage));
        params.put("per_page", String.valueOf(perPage));
        if (mPage <= 1) {
            params.put("with_facets", String.valueOf(true));
        }

        return params;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        long currentTimeStamp = System.currentTimeMillis();
        long elapsedTime = currentTimeStamp - mTimeStamp;
        // Clamped to at least 1 ms when two scroll events share a timestamp.
        if (elapsedTime == 0) {
            elapsedTime = 1;
        }
        mTimeStamp = currentTimeStamp;
        // The all-zero case is the callback fired for an empty list before any layout.
        if (view != null && getActivity() != null &&
                (firstVisibleItem != 0 || visibleItemCount != 0 || totalItemCount != 0)) {
            // Check if the user has reached the bottom of the gridview and if we can fetch more
            // pages
            if (!mNoMorePage && !mIsLoading &&
                    (firstVisibleItem + visibleItemCount) >=
                            (totalItemCount - (mGridViewColumnNumber * 4))) {

                // Example: with 100 items and 2 columns the threshold is 92. First visible 85 plus
                // 8 visible gives 93, so page+1 is requested.
                mPage += 1;

                // Set to loading mode
                loadData();
            } else if (mTabChildFragmentListener != null && getActivity() != null &&
                    visibleItemCount > 0 && totalItemCount > visibleItemCount &&
                    view.getChildCount() > 0) {
                // The base implementation returns 0, so bar movement depends on a subclass
                // override.
                int scrollY = getComputedScrollY(firstVisibleItem);

                mLastTopPosition = scrollY;

                float margin = mMarginTop;
                // keep visible the bars
                if (scrollY < margin) {
                    // Within the top margin the bars are always shown, and mLastYPosition is not
                    // updated.
                    mTabChildFragmentListener.showBars(mChildPosition);
                } else {
                    // Positive when the offset grows since the previous event.
                    int deltaY = scrollY - mLastYPosition;
                    mLastYPosition = scrollY;

                    // only move the tab view when more than 15 ms passed since the previous scroll event
                    if (elapsedTime > 15 && scrollY >= margin && deltaY != 0) {
                        mTabChildFragmentListener.moveTabView(deltaY, mChildPosition);
                    }
                }
            }
        } else if (view.getChildCount() > 0) {
            // When the main branch is skipped, the current offset is recorded so the next delta
            // starts from here.
            mLastYPosition = getComputedScrollY(firstVisibleItem);
        }
    }

    /**
     * True while the last computed offset is within the top margin. It stays true until the scroll
     * branch has run at least once.
     */
    public boolean isOnTop() {
        float margin = mMarginTop;

        return (mLastTopPosition <= margin);
    }

    protected int getComputedScrollY(int firstVisibleItem) {
        return 0;
    }

    public void setChoosedBlurredContent(Object content, long blurredContentId) {
        // The comparison is by reference: passing the same object again does nothing, and a
        // different object triggers a delayed background load.
        if (mChoosedBlurredContent == null || (mChoosedBlurredContent != content)) {
            this.mChoosedBlurredContent = content;
            this.mChoosedBlurredId = blurredContentId;

            loadBlurredBackground(this.mShouldChangeBackground, true);
        }
    }

    /**
     * When allowed, an image already stored locally is posted after 2000 ms, or immediately
     * without useDelay. Otherwise a download thread is started, unless one is already referenced.
     * When not allowed, a running thread is interrupted but its reference is kept, so no new
     * download starts until destroy clears it.
     */
    private void loadBlurredBackground(boolean shouldChange, boolean useDelay) {
        if (shouldChange) {
            boolean imageExist = ImageHelper.fileExist(
                    CoreNationApp.getInstance().getApplicationContext(), mChoosedBlurredId, true);
            // If it exists, load the local bitmap, otherwise download it
            if (imageExist) {
                int delay = useDelay ? 2000 : 0;
                // mHandler is null between destroy() and the next onViewCreated, so this path
                // needs a live view.
                mHandler.postDelayed(GetLocalBtmRunnable, delay);
            } else if (mDownloadBitmapThread == null) {
                mIsLoadingBackground = true;
                mDownloadHandler = new TabChildBitmapHandler(this, null);
                mDownloadBitmapThread =
                        new DownloadBitmapThread(mDownloadHandler, mChoosedBlurredContent, true);
                mDownloadBitmapThread.start();
            }
        } else if (mDownloadBitmapThread != null) {
            mDownloadBitmapThread.interrupt();
        }
    }

    public void loadBlurredBackground(boolean shouldChange) {
        // Acts only when the flag actually changes, and loads without the 2000 ms delay.
        if (this.mShouldChangeBackground != shouldChange) {
            this.mShouldChangeBackground = shouldChange;

            loadBlurredBackground(this.mShouldChangeBackground, false);
        }
    }

    @Override
    public void onPercentageChanged(long downloadId, int percentage) {

    }

    @Override
    public void onStatusChanged(long downloadId, int status) {

    }

    @Override
    public void onDetach() {
        // The interface is unregistered first, while the service reference is still set, and only
        // then is the service unbound.
        if (mDownloadService != null && mSelfWeakReference != null) {
            mDownloadService.removeDownloadServiceInterface(mSelfWeakReference);
        }
        if (mIsServiceBound && getActivity() != null) {
            getActivity().getApplicationContext().unbindService(this);
            mIsServiceBound = false;
            mDownloadService = null;
        }
        super.onDetach();
    }

    /**
     * Type of request: a refresh, or loading more pages while scrolling. It decides where the
     * progress bar is displayed (centered or at the bottom of the screen).
     */
    public enum RefreshState {
        Refresh, LoadMore
    }

    /**
     * Notified when a tab child is created, and asked to show the bars or move the tab view while
     * scrolling the gridview.
     */
    public interface TabChildFragmentListener {
        void onChildCreated(int position);

        void showBars(int position);

        /**
         * deltaY is the difference between two successive computed scroll offsets, at least 15 ms
         * apart.
         */
        void moveTabView(float deltaY, int position);
    }
}
