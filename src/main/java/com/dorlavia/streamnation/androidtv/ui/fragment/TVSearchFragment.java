/*
 * Leanback search screen whose text and voice queries are debounced through a Handler: each new
 * query posts mDelayedLoad, a LoadRowsRunnable holding this fragment, after one second. Result
 * rows live in mRowsAdapter, which is also returned as the results adapter. Hosts get loading and
 * loaded notifications through TVSearchFragmentInterface and background changes through
 * OnChangeBackgroundInterface. getParams turns the current query into request parameters, and
 * static helpers wrap cast, friend and genre models as SearchStandardObject. onPause drops any
 * pending load.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.SearchFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SpeechRecognitionCallback;
import android.text.TextUtils;
import android.util.Log;

import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.model.CastPeople;
import com.dorlavia.data.model.Genre;
import com.dorlavia.data.model.SearchStandardObject;
import com.dorlavia.data.model.User;
import com.dorlavia.streamnation.androidtv.ui.OnChangeBackgroundInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.SpeechRecognizerLauncher;
import unnamed.SearchClickListener2;
import unnamed.SearchSelectListener;
import unnamed.LoadRowsRunnable;

public class TVSearchFragment extends SearchFragment implements SearchFragment.SearchResultProvider,
        SpeechRecognitionCallback {
    // Constants

    private static final String TAG = "SearchFragment";

    private static final boolean DEBUG = false;

    /**
     * When voice recognition is cancelled and no rows are shown, the activity's back action is
     * triggered.
     */
    private static final boolean FINISH_ON_RECOGNIZER_CANCELED = true;
    /**
     * Request code 16 that onActivityResult matches for a speech result.
     */
    private static final int REQUEST_SPEECH = 0x00000010;
    /**
     * Debounce delay between the last query change and the posted load.
     */
    private static final long SEARCH_DELAY_MS = 1000L;

    // Members

    private final Handler mHandler = new Handler();

    /**
     * Search type ids; ID_SEARCH_FRIENDS is 2, the same value TVMusicSearchRowFragment treats as a
     * friends search.
     */
    public static final int ID_SEARCH_MOVIES = 0;
    public static final int ID_SEARCH_CASTS = 1;
    public static final int ID_SEARCH_FRIENDS = 2;
    public static final int ID_SEARCH_GENRES = 3;
    public static final int ID_SEARCH_SHOWS = 4;
    public static final int ID_SEARCH_EPISODES = 5;
    public static final int ID_SEARCH_ALBUMS = 6;
    public static final int ID_SEARCH_ARTISTS = 7;
    public static final int ID_SEARCH_SONGS = 8;
    public static final int ID_SEARCH_PLAYLIST = 9;


    /**
     * Sent as the "size" request parameter in getParams.
     */
    public static final int AUTOCOMPLETE_RESULTS = 10;


    protected ArrayObjectAdapter mRowsAdapter;
    protected DataAccessLayer mDataAccessLayer;
    protected String mQuery;
    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the pending load.
     */
    private final Runnable mDelayedLoad = new LoadRowsRunnable(this);

    protected OnChangeBackgroundInterface mOnChangeBackgroundInterface;
    protected TVSearchFragmentInterface mTVSearchFragmentInterface;

    // Initialization

    public void setOnChangeBackgroundInterface(OnChangeBackgroundInterface onChangeBackgroundInterface) {
        mOnChangeBackgroundInterface = onChangeBackgroundInterface;
    }

    public void setTVSearchFragmentInterface(TVSearchFragmentInterface tvSearchFragmentInterface) {
        mTVSearchFragmentInterface = tvSearchFragmentInterface;
    }

    /**
     * Only the cast, friends and genres types have a label; every other type id returns "".
     */
    public static String getTextForType(Context context, int typeSearchInt)
    {
        if (typeSearchInt == ID_SEARCH_CASTS)
        {
            return context.getString(2131296502);
        }
        else if (typeSearchInt == ID_SEARCH_FRIENDS)
        {
            return context.getString(2131296364);
        }
        else if (typeSearchInt == ID_SEARCH_GENRES)
        {
            return context.getString(2131296361);
        }

        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The rows adapter is created before registering as result provider, since
        // getResultsAdapter returns it.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setSearchResultProvider(this);
        setOnItemViewClickedListener(new SearchClickListener2(this, null));
        setOnItemViewSelectedListener(new SearchSelectListener(this, null));

        // Without RECORD_AUDIO permission, a SpeechRecognitionCallback is installed, so the
        // leanback SearchFragment calls it for voice input instead of running its own recognizer.
        if (!hasPermission(Manifest.permission.RECORD_AUDIO)) {
            setSpeechRecognitionCallback(new SpeechRecognizerLauncher(this));
        }
    }

    @Override
    public void onPause() {
        // Removes every pending post, including a debounced load, so none fires while paused.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SPEECH:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // setSearchQuery reads the recognized text from the result intent and,
                        // with submit true, submits it as the query.
                        setSearchQuery(data, true);
                        break;
                    case Activity.RESULT_CANCELED:
                        // A cancel only leaves the screen when no rows are shown; existing results
                        // keep the user on the screen.
                        if (!hasResults()) {
                            if (FINISH_ON_RECOGNIZER_CANCELED) {
                                getActivity().onBackPressed();
                            }
                        }
                        break;
                }
        }
    }

    // SearchResultProvider

    @Override
    public ObjectAdapter getResultsAdapter() {
        return mRowsAdapter;
    }

    // Implementation

    @Override
    public boolean onQueryTextChange(String newQuery) {
        Log.i(TAG, String.format("Search Query Text Change %s", newQuery));
        loadQuery(newQuery);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i(TAG, String.format("Search Query Text Submit %s", query));
        loadQuery(query);
        return true;
    }

    public boolean hasResults() {
        // Counts rows, not items, so a single row holding any items counts as having results.
        return mRowsAdapter.size() > 0;
    }

    private boolean hasPermission(final String permission) {
        final Context context = getActivity();
        // Checks the permission against this app's own package and needs the fragment to be
        // attached, since getActivity() is dereferenced.
        return PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
                permission, context.getPackageName());
    }

    private void loadQuery(String query) {
        // Every change cancels the pending load and restarts the 1000 ms wait. Typing "abc"
        // quickly therefore produces one load, for "abc". Submitting the same query keeps it.
        if ((mQuery == null) || (!mQuery.equalsIgnoreCase(query))) {
            mHandler.removeCallbacks(mDelayedLoad);
        }

        // Empty queries and the literal "nil" post nothing, and mQuery keeps its previous value,
        // so typing that same earlier query again later matches it and posts no new load.
        if (!TextUtils.isEmpty(query) && !query.equals("nil")) {

            // The comparison ignores case, so "ABC" after "abc" counts as the same query and is
            // not reloaded.
            if ((mQuery == null) || (!mQuery.equalsIgnoreCase(query))) {
                mQuery = query;
                mHandler.postDelayed(mDelayedLoad, SEARCH_DELAY_MS);

                if (mTVSearchFragmentInterface != null) {
                    // onLoading fires only while no rows are shown; if earlier results exist it is
                    // not called.
                    if ((mRowsAdapter == null) || (mRowsAdapter.size() == 0)) {
                        mTVSearchFragmentInterface.onLoading();
                    }
                }
            }
        }
    }

    public void loadRows()
    {

    }

    @Override
    public void recognizeSpeech() {
    }

    public void onItemClickedStacked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowData, Row itemData)
    {

    }

    /**
     * A null or empty url clears the background via loadBackgroundBitmap(null); nothing happens
     * without a registered listener.
     */
    public void updateBackground(String url)
    {
        if (mOnChangeBackgroundInterface != null) {
            if ((url == null) || (url.isEmpty())) {
                mOnChangeBackgroundInterface.loadBackgroundBitmap(null);
            }
            else {
                mOnChangeBackgroundInterface.loadBackground(url);
            }
        }
    }

    public Map<String, String> getParams()
    {
        // A new map on each call; "query" is null until a query has been accepted by loadQuery.
        Map<String, String> params = new HashMap<>();
        params.put("query", mQuery);
        params.put("size", String.valueOf(AUTOCOMPLETE_RESULTS));
        params.put("cover", "low");
        params.put("order", "desc");
        params.put("sort_by", "relevancy");

        return params;
    }

    protected static ArrayList<SearchStandardObject> transformCast(final ArrayList<CastPeople> casts) {
        // The result list is presized to the input, and each cast becomes one SearchStandardObject
        // in the same order.
        ArrayList<SearchStandardObject> objects = new ArrayList<SearchStandardObject>(casts.size());
        for (CastPeople cast : casts) {
            objects.add(new SearchStandardObject(cast));
        }

        return objects;
    }

    protected static ArrayList<SearchStandardObject> transformFriend(final ArrayList<User> friends) {
        ArrayList<SearchStandardObject> objects = new ArrayList<SearchStandardObject>(friends.size());
        for (User friend : friends) {
            objects.add(new SearchStandardObject(friend));
        }

        return objects;
    }

    protected static ArrayList<SearchStandardObject> transformGenre(final ArrayList<Genre> genres) {
        ArrayList<SearchStandardObject> objects = new ArrayList<SearchStandardObject>(genres.size());

        for (Genre genre : genres) {

            // Null genres and genres with count 0 or less are dropped, e.g. counts 5, 0 and 2
            // yield two objects.
            if ((genre == null) || (genre.getCount() <= 0)) {
                continue;
            }

            objects.add(new SearchStandardObject(genre));
        }

        return objects;
    }

    public void onLoaded(String query)
    {
        // Reports nothingFound as true when the rows adapter is empty after loading, and false
        // otherwise.
        if (mTVSearchFragmentInterface != null && mRowsAdapter != null) {
            if (mRowsAdapter.size() == 0) {
                mTVSearchFragmentInterface.onLoaded(true, query);
            }
            else {
                mTVSearchFragmentInterface.onLoaded(false, query);
            }
        }
    }

    /**
     * onLoading signals a search started with no rows shown; onLoaded reports whether the finished
     * query produced any rows.
     */
    public interface TVSearchFragmentInterface {

        public void onLoading();
        public void onLoaded(boolean nothingFound, String query);

    }
}
