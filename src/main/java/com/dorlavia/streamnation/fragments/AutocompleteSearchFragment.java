/*
 * Shows autocomplete suggestions for movies, TV shows or music in a list and reports taps on them.
 * launchQuery records the category and text, and loadData cancels any earlier request of the same
 * web-service type and starts a new one through DataAccessLayer. onSuccessOnMainThread stores the
 * result that matches the current category in mObject and hands it to the adapter. setObject feeds
 * a result in from outside; before the view exists it only stores the fields, and onCreateView
 * replays them. mIsLoading blocks overlapping requests until a response arrives or clearResults
 * runs.
 */
package com.dorlavia.streamnation.fragments;

import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorlavia.CoreNationApp.FilterScreen;
import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.model.AutocompleteMovies;
import com.dorlavia.data.model.AutocompleteMusic;
import com.dorlavia.data.model.AutocompleteShows;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.Track;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.adapters.AutocompleteRecyclerAdapter;
import com.dorlavia.streamnation.adapters.AutocompleteRecyclerAdapter.AutocompleteDisplay;
import com.dorlavia.utils.MixpanelUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RecyclerScrollListener;
import unnamed.ScrollRestoreRunnable;
import unnamed.TouchGestureListener;
import androidx.core.view.GestureDetectorCompat;

public class AutocompleteSearchFragment extends TabChildFragment implements RecyclerView.OnItemTouchListener, DataAccessLayerListener{

    public static final String SEARCH_QUERY = "search_query";
    /**
     * Host callback for taps and scrolls; it may be null, and onItemClick checks it before use.
     */
    public AutocompleteInterface mAutocompleteInterface;
    public RecyclerView mRecyclerView;
    protected GestureDetectorCompat mGestureDetectorCompat;
    protected HomeItemType mHomeItemType;
    protected FilterScreen mFilterScreen;
    protected String mSearchQuery;
    protected Handler mHandler;
    /**
     * Last result shown: AutocompleteShows, AutocompleteMovies or AutocompleteMusic, according to
     * mHomeItemType. It outlives the view, so onCreateView can refill a new adapter from it, and
     * getTrack searches it.
     */
    private Object mObject;
    private AutocompleteRecyclerAdapter mAutocompleteRecyclerAdapter;
    public RecyclerView.OnScrollListener OnScrollListener = new RecyclerScrollListener(this);
    private Runnable SetScrollListener = new ScrollRestoreRunnable(this);

    public interface AutocompleteInterface {
        void onItemClick(AutocompleteDisplay clickedObject);

        void onScroll();
    }

    public AutocompleteInterface getAutocompleteInterface() {
        return mAutocompleteInterface;
    }

    public void setAutocompleteInterface(AutocompleteInterface autocompleteInterface) {
        mAutocompleteInterface = autocompleteInterface;
    }

    public AutocompleteSearchFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_autocomplete_search_base, container, false);

        // The handler is created together with mRecyclerView, so the postDelayed calls guarded by
        // mRecyclerView != null always find it set.
        mHandler = new Handler();

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mGestureDetectorCompat = new GestureDetectorCompat(getActivity(), new TouchGestureListener(this, null));
        // mDataAccessLayer comes from the parent class. With this fragment as listener, responses
        // arrive in onSuccessOnBg and then onSuccessOnMainThread.
        mDataAccessLayer = new DataAccessLayer(getActivity(), this);
        mAutocompleteRecyclerAdapter = new AutocompleteRecyclerAdapter(getActivity().getApplicationContext());

        // A result passed to setObject before the view existed only reached the fields. Replaying
        // it here fills the new adapter and scrolls to the top, and onViewCreated then attaches
        // that adapter to the list.
        if (mObject != null) {
            setObject(mObject, mHomeItemType, mSearchQuery);
        }

        mRecyclerView.addOnItemTouchListener(this);
        // setOnScrollListener replaces any listener already set, which setObject and
        // onSuccessOnMainThread rely on when they pass null to detach it.
        mRecyclerView.setOnScrollListener(OnScrollListener);

        return rootView;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mGestureDetectorCompat != null) {
            mGestureDetectorCompat.onTouchEvent(e);
        }
        // Returning false lets the RecyclerView keep handling scrolls and child touches; the
        // gesture detector only observes the events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView.setAdapter(mAutocompleteRecyclerAdapter);
    }

    public void launchQuery(String query, HomeItemType homeItemType) {
        mHomeItemType = homeItemType;
        // Only a non-null query that differs ignoring case starts a request. For example,
        // launchQuery("star", Movies) after "Star" only updates mHomeItemType, so switching
        // category with the same text does not reload.
        if (query != null && (mSearchQuery == null || !mSearchQuery.equalsIgnoreCase(query))) {
            // clearResults resets mIsLoading so that loadData below is not blocked by a request
            // still in flight; loadData then cancels that request.
            clearResults();
            mSearchQuery = query;
            onRefresh();
            loadData();
        }
    }

    public void clearResults() {
        mSearchQuery = null;
        // Only the text and the loading flag are reset; mObject and the adapter keep the previous
        // results until a new response arrives.
        mIsLoading = false;
    }

    @Override
    protected void loadData(){
        // A call while a request is outstanding does nothing. Each branch first cancels any
        // pending request of its own type, so only the newest query's response is expected.
        if (!mIsLoading){
            if (mHomeItemType == HomeItemType.Movies) {
                mDataAccessLayer.cancelRequest(DataAccessLayer.WS_TYPE.WsTypeAutocompleteMovies);
                mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeAutocompleteMovies, getParams());
            }
            else if (mHomeItemType == HomeItemType.TvShows) {
                mDataAccessLayer.cancelRequest(DataAccessLayer.WS_TYPE.WsTypeAutocompleteShows);
                mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeAutocompleteShows, getParams());
            }
            else if (mHomeItemType == HomeItemType.Musics) {
                mDataAccessLayer.cancelRequest(DataAccessLayer.WS_TYPE.WsTypeAutocompleteMusic);
                mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeAutocompleteMusic, getParams());
            }
            // The flag is set after any branch, including when mHomeItemType matches none of the
            // three. Later calls then wait for onSuccessOnMainThread or clearResults.
            mIsLoading = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mRecyclerView != null){
            // With mRecyclerView null, later calls to onSuccessOnMainThread and setObject skip the
            // scroll-to-top step.
            mRecyclerView = null;
        }
    }

    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE wsType, @Nullable Object successObject, Map<String, String> wsParams, boolean wasInCache) {
        // The result is handed to onSuccessOnMainThread, which stores it only while the fragment
        // still has its activity, so a late result cannot replace what the list shows.
        return successObject;
    }

    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE wsType, @Nullable Object bodyResponse, @Nullable Object postExecuteResult, boolean wasInCache) {
        // Without an activity the response is dropped entirely, including the reset of mIsLoading
        // and the call to super.
        if (getActivity() != null) {
            mIsLoading = false;
            // The result is read from postExecuteResult, returned by onSuccessOnBg for this
            // request, and stored in mObject only when wsType still matches mHomeItemType.
            if (wsType == DataAccessLayer.WS_TYPE.WsTypeAutocompleteShows && mHomeItemType == HomeItemType.TvShows) {
                mObject = postExecuteResult;
                mAutocompleteRecyclerAdapter.setAutocompleteShow(((AutocompleteShows) mObject), mSearchQuery);
            }
            else if (wsType == DataAccessLayer.WS_TYPE.WsTypeAutocompleteMovies && mHomeItemType == HomeItemType.Movies) {
                mObject = postExecuteResult;
                mAutocompleteRecyclerAdapter.setAutocompleteMovie(((AutocompleteMovies) mObject), mSearchQuery);
            }
            else if (wsType == DataAccessLayer.WS_TYPE.WsTypeAutocompleteMusic && mHomeItemType == HomeItemType.Musics) {
                mObject = postExecuteResult;
                mAutocompleteRecyclerAdapter.setAutocompleteMusic(((AutocompleteMusic) mObject), mSearchQuery);
            }

            // The scroll listener is detached while the list animates back to the top, so
            // OnScrollListener does not see this programmatic scroll. SetScrollListener is posted
            // to run 400 ms later. This step runs even when the result type did not match and the
            // adapter kept its content.
            if (mRecyclerView != null) {
                mRecyclerView.setOnScrollListener(null);
                mRecyclerView.smoothScrollToPosition(0);
                mHandler.postDelayed(SetScrollListener, 400);
            }
            super.onSuccessOnMainThread(wsType, bodyResponse, postExecuteResult, wasInCache);
        }
    }

    /**
     * The casts assume that object matches homeItemType, for example an AutocompleteMusic with
     * Musics; a non-null mismatch throws ClassCastException. A null adapter means the view is not
     * created yet, and onCreateView applies the stored values later.
     */
    public void setObject(Object object, HomeItemType homeItemType, String query) {
        mObject = object;
        mHomeItemType = homeItemType;
        mSearchQuery = query;

        if (mAutocompleteRecyclerAdapter != null) {
            if (mHomeItemType == HomeItemType.TvShows)
                mAutocompleteRecyclerAdapter.setAutocompleteShow(((AutocompleteShows) mObject), mSearchQuery);
            else if (mHomeItemType == HomeItemType.Movies)
                mAutocompleteRecyclerAdapter.setAutocompleteMovie(((AutocompleteMovies) mObject), mSearchQuery);
            else if (mHomeItemType == HomeItemType.Musics)
                mAutocompleteRecyclerAdapter.setAutocompleteMusic(((AutocompleteMusic) mObject), mSearchQuery);
        }

        if (mRecyclerView != null) {
            mRecyclerView.setOnScrollListener(null);
            mRecyclerView.smoothScrollToPosition(0);
            mHandler.postDelayed(SetScrollListener, 400);
        }
    }

    /**
     * Linear search over the tracks of the last music result. It returns null when mObject is not
     * an AutocompleteMusic, has no track list or holds no track with that id.
     */
    public Track getTrack(long id){
        Track track = null;
        if (mObject != null && mObject instanceof AutocompleteMusic){
            AutocompleteMusic music = (AutocompleteMusic) mObject;
            if (music.getTracks() != null){
                for (Track t : music.getTracks()){
                    if (t.getId() == id){
                        track = t;
                        break;
                    }
                }
            }
        }
        return track;
    }

    @Override
    public Map<String, String> getParams() {
        // Parameters for every autocomplete request: the current text under query, and size, which
        // is always the string 3.
        Map<String, String> params = new HashMap<>();
        params.put("query", mSearchQuery);
        params.put("size", "3");
        return params;
    }

    public void onItemClick(int position) {
        // A negative position is ignored.
        if (position > -1){
            AutocompleteDisplay autocompleteDisplay = mAutocompleteRecyclerAdapter.getItem(position);
            // The host is notified before the null check below, so it receives whatever getItem
            // returns, including null.
            if (mAutocompleteInterface != null) {
                mAutocompleteInterface.onItemClick(autocompleteDisplay);
            }

            if (autocompleteDisplay != null) {
                try {
                    JSONObject props = new JSONObject();
                    // Any type not matched below is reported as Movie, while for example
                    // AutocompleteCast becomes Cast.
                    String objectName = "Movie";
                    if (autocompleteDisplay.autocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteShow) {
                        objectName = "Series";
                    } else if (autocompleteDisplay.autocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteEpisode) {
                        objectName = "Episodes";
                    } else if (autocompleteDisplay.autocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteSong) {
                        objectName = "Songs";
                    } else if (autocompleteDisplay.autocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteAlbum) {
                        objectName = "Albums";
                    } else if (autocompleteDisplay.autocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteArtist) {
                        objectName = "Artists";
                    } else if (autocompleteDisplay.autocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompletePlaylist) {
                        objectName = "Playlists";
                    } else if (autocompleteDisplay.autocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteCast) {
                        objectName = "Cast";
                    } else if (autocompleteDisplay.autocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteFriend) {
                        objectName = "Friends";
                    } else if (autocompleteDisplay.autocompleteType == AutocompleteRecyclerAdapter.AutocompleteType.AutocompleteGenre) {
                        objectName = "Genre";
                    }
                    props.put("Type", objectName);
                    MixpanelUtils.getInstance().tagEvent("Auto-complete Click", props);
                } catch (JSONException e) {
                    // A JSON failure only skips the analytics event, because the host has already
                    // been notified.
                    e.printStackTrace();
                }
            }
        }
    }

    public TVShowEpisode getEpisodeWithId(long id) {
        // Returns null before the adapter exists, that is, before onCreateView has run.
        return mAutocompleteRecyclerAdapter != null ? mAutocompleteRecyclerAdapter.getEpisodeWithId(id) : null;
    }

    @Override
    public void onDestroyView() {
        // The listener is detached and the adapter's clearHashes runs before super tears the view
        // down. mObject is kept, so a recreated view can show the same results again.
        if (mRecyclerView != null) {
            mRecyclerView.setOnScrollListener(null);
        }

        if (mAutocompleteRecyclerAdapter != null) {
            mAutocompleteRecyclerAdapter.clearHashes();
        }

        super.onDestroyView();
    }
}
