/*
 * Shows search results for one content kind. Movies and TV shows appear in a paged grid fed by
 * DataAccessLayer web-service calls, while music appears in a tabbed ViewPager whose
 * SearchViewPagerAdapter runs its own queries. A caller starts a search through one of the two
 * launchQuery methods, which store the autocomplete type and content kind, build adapters when
 * needed, clear earlier results and call loadData, with getParams turning the stored query or
 * suggestion id into request parameters. Each response is merged into mObjects by onSuccessOnBg,
 * then onSuccessOnMainThread feeds the grid adapter or shows the empty view and notifies the
 * SearchFragmentInterface listener. Clicks open ContentActivity or hand music to a hosting
 * SlidingPanelActivity.
 */
package com.dorlavia.streamnation.fragments;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.CoreNationApp.MusicViewType;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.Movies;
import com.dorlavia.data.model.TVShows;
import com.dorlavia.data.model.Track;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.activities.SlidingPanelActivity;
import com.dorlavia.streamnation.adapters.AutocompleteRecyclerAdapter.AutocompleteDisplay;
import com.dorlavia.streamnation.adapters.AutocompleteRecyclerAdapter.AutocompleteType;
import com.dorlavia.streamnation.adapters.MovieGridAdapter;
import com.dorlavia.streamnation.adapters.SearchViewPagerAdapter;
import com.dorlavia.streamnation.adapters.TVShowGridAdapter;
import com.dorlavia.streamnation.view.MusicSearchResultView.SearchMusicInterface;
import com.dorlavia.utils.Connectivity;
import com.dorlavia.utils.MixpanelUtils;
import com.dorlavia.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Search flow, 2 top features: explicit text query or autocomplete display
 * <p/>
 * For text query, using a placeHolder, this placeHolder could be GridView or ViewPager
 */
public class SearchFragment extends GridKindFragment implements ViewPager.OnPageChangeListener,
        AdapterView.OnItemClickListener,
        DataAccessLayerListener, SearchMusicInterface {

    public static final String SEARCH_AUTOCOMPLETE_OBJECT = "search_autocomplete_object";

    public static final String SEARCH_TYPE = "search_type", SEARCH_QUERY = "search_query";

    /**
     * Read from the is_tablet boolean resource in onCreateView.
     */
    private boolean isTablet;

    // text query
    protected GridView mGridView;

    /**
     * List found under music_view_pager_grid; it gets the same scroll and click listeners as the
     * grid.
     */
    protected ListView mSongListView;

    /**
     * Last text query sent. launchQuery compares it case-insensitively to skip repeats,
     * clearResults and the suggestion launch set it to null, and getParams and showEmpty read it
     * as the query text.
     */
    protected String mSearchQuery;

    /**
     * View that shows results for the current kind: mGridView for movies and TV shows, mViewPager
     * for music; made visible when a non-empty response arrives.
     */
    private View mDisplayer;

    /**
     * Text view inside the kind_empty layout added to mEmptyView; showEmpty writes the no-result
     * message here.
     */
    private TextView mEmptyTextView;

    // MUSIC VIEW PAGER

    private PagerSlidingTabStrip mPagerSlidingTabStrip;

    private ViewPager mViewPager;

    /**
     * Type of the current search, null until the first launchQuery, which is how the text
     * launchQuery knows it must build adapters; it also selects the parameters in getParams and
     * the message in showEmpty.
     */
    private AutocompleteType mAutocompleteType;

    /**
     * Suggestion chosen in the autocomplete launch; its id feeds the cast, genre and friend
     * filters and its plainText replaces a missing text query in the empty message.
     */
    private AutocompleteDisplay mAutocompleteDisplay;

    /**
     * Built by initAdapter only when the kind is TV shows, so it stays null for the other kinds
     * until then.
     */
    private TVShowGridAdapter mTVShowGridAdapter;

    /**
     * Built by initAdapter only when the kind is movies.
     */
    private MovieGridAdapter mMovieGridAdapter;

    /**
     * Created by initAdapter for music or by setColumnSize, whichever runs first; initAdapter
     * replaces any earlier one.
     */
    private SearchViewPagerAdapter mSearchViewPagerAdapter;

    /**
     * Results gathered across pages. It is null only before the first setData; after clearResults
     * it is an empty list, so every page, including the first, is appended in onSuccessOnBg.
     */
    private ArrayList mObjects;

    private SearchFragmentInterface mSearchFragmentInterface;

    /**
     * Callback run for every response that reaches onSuccessOnMainThread, receiving the raw
     * response object.
     */
    public interface SearchFragmentInterface {
        public void onSearchFinished(Object object);
    }

    public void setSearchFragmentInterface(SearchFragmentInterface mSearchFragmentInterface) {
        this.mSearchFragmentInterface = mSearchFragmentInterface;
    }


    public String getSearchQuery() {
        return mSearchQuery;
    }

    /**
     * Finds every view in fragment_search_gridkind, including the progress, placeholder, error and
     * empty views kept in base-class fields, and creates the DataAccessLayer with this fragment as
     * listener. No adapter is set here; initAdapter does that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View searchView = inflater.inflate(R.layout.fragment_search_gridkind, container,
                false);
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        mApplyRatio = 1.5F;
        mGridView = (GridView) searchView.findViewById(R.id.gridKindFragmentGrid);
        mSongListView = (ListView) searchView.findViewById(R.id.music_view_pager_grid);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) searchView.findViewById(R.id.music_view_pager_tab);
        mViewPager = (ViewPager) searchView.findViewById(R.id.music_view_pager);
        // Page changes reach onPageSelected, which registers the Mixpanel super property for the
        // tab.
        mViewPager.addOnPageChangeListener(this);
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        mProgressBar = (ProgressBar) searchView.findViewById(R.id.gridKindFragmentProgress);
        mPlaceholderView = searchView.findViewById(R.id.placeholderContainer);
        mErrorView = searchView.findViewById(R.id.gridKindFragmentErrorView);
        mEmptyView = (LinearLayout) searchView.findViewById(R.id.gridKindFragmentEmptyView);
        // Inflated against searchView only to get layout parameters, then added to the empty
        // container by hand.
        View view = layoutInflater.inflate(R.layout.kind_empty, (ViewGroup) searchView, false);
        mEmptyView.addView(view);

        // Grid and list share this fragment as scroll and click listener, so onItemClick must tell
        // kinds apart by mHomeItemType.
        mGridView.setOnScrollListener(this);
        mGridView.setOnItemClickListener(this);

        mSongListView.setOnScrollListener(this);
        mSongListView.setOnItemClickListener(this);

        // Responses come back through onSuccessOnBg and onSuccessOnMainThread.
        mDataAccessLayer = new DataAccessLayer(getActivity(), this);

        mEmptyTextView = (TextView) mEmptyView
                .findViewById(R.id.kind_empty_text);

        return searchView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If no kind is set yet, no branch in initAdapter matches and only the tab strip is
        // hidden.
        initAdapter();
    }

    /**
     * Builds a fresh adapter for mHomeItemType and points mDisplayer at its view, so results held
     * by a previous adapter are dropped. For music it also ties the tab strip to the pager and
     * hides the progress bar, because loadData sends no request for music.
     */
    private void initAdapter() {
        if (mPagerSlidingTabStrip != null) {
            mPagerSlidingTabStrip.setVisibility(View.GONE);
        }

        if (mHomeItemType == HomeItemType.Movies) {
            mMovieGridAdapter = new MovieGridAdapter(getActivity().getApplicationContext(), mRowHeight);
            mGridView.setAdapter(mMovieGridAdapter);
            mDisplayer = mGridView;
        } else if (mHomeItemType == HomeItemType.TvShows) {
            mTVShowGridAdapter = new TVShowGridAdapter(getActivity().getApplicationContext(), mRowHeight);
            mGridView.setAdapter(mTVShowGridAdapter);
            mDisplayer = mGridView;
        } else if (mHomeItemType == HomeItemType.Musics) {
            mSearchViewPagerAdapter = new SearchViewPagerAdapter(getActivity(), mRowHeight, this);

            // mColumnWidth stays 0 until setColumnSize has run; in that case setColumnSize passes
            // the configuration itself later.
            if (mColumnWidth > 0)
                mSearchViewPagerAdapter.setGridViewConfiguration(mColumnWidth, mGridViewColumnNumber);

            mDisplayer = mViewPager;
            mDisplayer.setVisibility(View.VISIBLE);
            mViewPager.setAdapter(mSearchViewPagerAdapter);
            if (mPagerSlidingTabStrip != null) {
                mPagerSlidingTabStrip.setViewPager(mViewPager);
                mPagerSlidingTabStrip.setVisibility(View.VISIBLE);
            }
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * After the base class computes mColumnWidth and mGridViewColumnNumber, applies them to the
     * grid and to the pager adapter, creating that adapter first if no music search has built it,
     * so the values are kept.
     */
    @Override
    protected void setColumnSize() {
        super.setColumnSize();

        if (mGridView != null) {
            mGridView.setColumnWidth(mColumnWidth);
            mGridView.setNumColumns(mGridViewColumnNumber);
        }
        if (mSearchViewPagerAdapter == null) {
            mSearchViewPagerAdapter = new SearchViewPagerAdapter(getActivity(), mRowHeight, this);
        }

        if (mSearchViewPagerAdapter != null)
            mSearchViewPagerAdapter.setGridViewConfiguration(mColumnWidth, mGridViewColumnNumber);
    }

    /**
     * Starts a text search. lastTypeSearch is true when the type differs from the previous one,
     * and init is true on the first call, the only time this method builds adapters. A null query
     * only stores type and kind. Example: "Alien" then "alien" with AutocompleteMovie runs once,
     * but "alien" with AutocompleteShow runs again.
     */
    public void launchQuery(String searchQuery, AutocompleteType autocompleteType,
                            HomeItemType homeItemType) {

        boolean lastTypeSearch = (mAutocompleteType != autocompleteType);
        boolean init = (mAutocompleteType == null);
        mAutocompleteType = autocompleteType;
        mHomeItemType = homeItemType;

        if (init) {
            initAdapter();
        }

        if (searchQuery != null) {

            // avoid duplicated query (if searchQuery is the same as previous
            // search query)
            if ((mSearchQuery == null)
                    || !mSearchQuery.equalsIgnoreCase(searchQuery) || lastTypeSearch) {

                clearResults();

                if ((mHomeItemType == HomeItemType.Musics) && (mPagerSlidingTabStrip != null)) {
                    mPagerSlidingTabStrip.setVisibility(View.VISIBLE);
                    mViewPager.setVisibility(View.VISIBLE);

                    // setCurrentItem(0) does not fire onPageSelected when the pager is already on
                    // page 0, so it is called directly and the Songs property is registered either
                    // way.
                    if (mViewPager.getCurrentItem() == 0) {
                        onPageSelected(0);
                    }
                    mViewPager.setCurrentItem(0);
                    // Music results are requested by the pager adapter with the new text and type.
                    mSearchViewPagerAdapter.launchQuery(searchQuery, autocompleteType);
                }

                // start new search
                mSearchQuery = searchQuery;
                // clearResults reset mIsLoading, so the loadData after this call is not blocked by
                // an earlier pending request.
                onRefresh();
                loadData();
            }
        }
    }

    /**
     * Starts a search from a chosen suggestion. Unlike the text version it rebuilds the adapters
     * every time and never skips a repeat. mSearchQuery ends as null, so showEmpty falls back to
     * the suggestion's plainText, and cast, genre and friend types are filtered by the suggestion
     * id in getParams.
     */
    public void launchQuery(AutocompleteDisplay autocompleteDisplay, HomeItemType homeItemType) {
        mAutocompleteDisplay = autocompleteDisplay;
        mAutocompleteType = mAutocompleteDisplay.autocompleteType;
        mHomeItemType = homeItemType;
        initAdapter();

        if (mAutocompleteDisplay != null) {

            clearResults();
            if ((mHomeItemType == HomeItemType.Musics) && (mPagerSlidingTabStrip != null)) {
                mPagerSlidingTabStrip.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
                if (mViewPager.getCurrentItem() == 0) {
                    onPageSelected(0);
                }

                mViewPager.setCurrentItem(0);
                mSearchViewPagerAdapter.launchQuery(mSearchQuery, autocompleteDisplay);
            }

            // start new search
            mSearchQuery = null;
            onRefresh();
            loadData();
        }
    }

    /**
     * Empties the adapters through setData, restarts paging at page 1 and clears mIsLoading so the
     * next loadData sends a request. It hides the tab strip and pager; the launchQuery methods
     * show them again for music.
     */
    public void clearResults() {
        //reset data
        setData(new ArrayList());
        mPage = 1;
        mSearchQuery = null;
        mIsLoading = false;

        showData();
        if (mPagerSlidingTabStrip != null) {
            mPagerSlidingTabStrip.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a request only when none is marked pending. It first cancels any request of the same
     * web-service type, then sends the current page and query built by getParams. For music it
     * only hides the progress bar, yet still sets mIsLoading.
     */
    @Override
    protected void loadData() {
        if (!mIsLoading) {
            if (mHomeItemType == HomeItemType.Movies) {
                mDataAccessLayer.cancelRequest(WS_TYPE.WsTypeMovies);
                mDataAccessLayer.callGetWs(WS_TYPE.WsTypeMovies, getParams());
            } else if (mHomeItemType == HomeItemType.TvShows) {
                mDataAccessLayer.cancelRequest(WS_TYPE.WsTypeTVShows);
                mDataAccessLayer.callGetWs(WS_TYPE.WsTypeTVShows, getParams());
            } else if (mHomeItemType == HomeItemType.Musics) {
                mProgressBar.setVisibility(View.GONE);
            }

            mIsLoading = true;
        }
    }

    /**
     * Estimates the grid scroll offset from the first visible position: full rows above it times
     * row height plus vertical spacing, minus the first child's top. Example: 3 columns, position
     * 7, row height 300, spacing 10 gives rowCount 2 and 620; a first child top of -40 gives 660.
     */
    @Override
    protected int getComputedScrollY(int scrollPosition) {
        int itemsPerRow = mGridViewColumnNumber;
        int rowHeight = mRowHeight;
        int rowCount = 0;

        if (scrollPosition >= itemsPerRow) {
            rowCount = scrollPosition / itemsPerRow;
        }
        return (rowCount * (rowHeight + mGridView.getVerticalSpacing()))
                - mGridView.getChildAt(0).getTop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mGridView != null)
            mGridView = null;
    }

    /**
     * Merges a response page into mObjects by kind and returns the response unchanged as the
     * transformed object. A page shorter than 25 items, the per_page value from getParams, sets
     * mNoMorePage. Example: pages of 25 then 12 give 37 objects, and the end is marked at the
     * second page. Nothing is stored when the fragment has no activity.
     */
    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE wsType, Object object, Map<String, String> params, boolean cached) {
        if (getActivity() != null) {
            if (mHomeItemType == HomeItemType.Movies) {
                Movies movies = (Movies) object;
                if (mObjects == null) {
                    // First list is adopted without the 25-item check, so a short first page does
                    // not set mNoMorePage here.
                    mObjects = movies.getMovies();
                } else if (object != null) {
                    if ((movies.getMovies() == null) || (movies.getMovies().size() < 25)) {
                        mNoMorePage = true;
                    }

                    if (movies != null && movies.getMovies() != null)
                        mObjects.addAll(movies.getMovies());
                }
            } else if (mHomeItemType == HomeItemType.TvShows) {
                TVShows tvshows = (TVShows) object;
                if (mObjects == null) {
                    mObjects = tvshows.getTVShows();
                } else if (object != null) {
                    if ((tvshows.getTVShows() == null) || (tvshows.getTVShows().size() < 25)) {
                        mNoMorePage = true;
                    }

                    if (tvshows != null && tvshows.getTVShows() != null)
                        mObjects.addAll(tvshows.getTVShows());
                }
            }
        }
        return object;
    }

    /**
     * Reports each response to the listener, then shows the gathered list, or the empty view when
     * it is null or empty, refreshes the grid adapter for the kind and runs the base-class
     * handling. Nothing happens once the fragment has lost its activity.
     */
    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE wsType, Object object, Object transformedObject, boolean cached) {
        if (getActivity() != null) {
            if (mSearchFragmentInterface != null)  {
                mSearchFragmentInterface.onSearchFinished(object);
            }
            mIsLoading = false;
            if ((mObjects != null) && (mObjects.size() > 0)) {
                // Hands mObjects, which onSuccessOnBg just grew, back to the adapter for the
                // current kind.
                setData(mObjects);
                mProgressBar.setVisibility(View.GONE);
                mDisplayer.setVisibility(View.VISIBLE);
            } else {
                showEmpty();
            }

            if (mHomeItemType == HomeItemType.TvShows) {
                mTVShowGridAdapter.notifyDataSetChanged();
            } else if (mHomeItemType == HomeItemType.Movies) {
                mMovieGridAdapter.notifyDataSetChanged();
            }

            super.onSuccessOnMainThread(wsType, object, transformedObject, cached);
        }
    }

    /**
     * Picks the text for the empty view: the text query, or else the suggestion's plainText; with
     * neither, the text is left unchanged. Movie and show types use their own string, and every
     * other type uses no_results_found, each formatted with that query.
     */
    @Override
    protected void showEmpty() {
        super.showEmpty();
        String queryEmpty = mSearchQuery;
        if ((queryEmpty == null) && (mAutocompleteDisplay != null)) {
            queryEmpty = mAutocompleteDisplay.plainText;
        }

        if ((mEmptyTextView != null) && (queryEmpty != null)) {
            int idText = R.string.no_results_found;
            if (mAutocompleteType == AutocompleteType.AutocompleteMovie) {
                idText = R.string.no_movie_result;
            } else if (mAutocompleteType == AutocompleteType.AutocompleteShow) {
                idText = R.string.no_show_result;
            }

            String emptyMessage = getString(idText, queryEmpty);
            mEmptyTextView.setText(emptyMessage);
        }
    }

    /**
     * Builds request parameters: page from mPage, 25 per page, relevancy descending. Movie, show,
     * song, album, artist and playlist types send a JSON query under "query", built by
     * getMovieQuery for movies and getShowQuery for the rest, and playlist also adds type=track.
     * Cast, genre and friend types send the suggestion id as a bracketed list, so id 42 becomes
     * "[42]".
     */
    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("page", String.valueOf(mPage));
        params.put("per_page", String.valueOf(25));
        params.put("sort_by", "relevancy");
        params.put("order", "desc");

        if ((mAutocompleteType == AutocompleteType.AutocompleteMovie)
                || (mAutocompleteType == AutocompleteType.AutocompleteShow)
                || (mAutocompleteType == AutocompleteType.AutocompleteSong)
                || (mAutocompleteType == AutocompleteType.AutocompleteAlbum)
                || (mAutocompleteType == AutocompleteType.AutocompleteArtist)
                || (mAutocompleteType == AutocompleteType.AutocompletePlaylist)
                ) {

            String query = "";
            if (mAutocompleteType == AutocompleteType.AutocompleteMovie) {
                query = getMovieQuery(mSearchQuery);
            } else if (mAutocompleteType == AutocompleteType.AutocompleteShow) {
                query = getShowQuery(mSearchQuery);
            } else if (mAutocompleteType == AutocompleteType.AutocompleteSong) {
                query = getShowQuery(mSearchQuery);
            } else if (mAutocompleteType == AutocompleteType.AutocompleteAlbum) {
                query = getShowQuery(mSearchQuery);
            } else if (mAutocompleteType == AutocompleteType.AutocompleteArtist) {
                query = getShowQuery(mSearchQuery);
            } else if (mAutocompleteType == AutocompleteType.AutocompletePlaylist) {
                query = getShowQuery(mSearchQuery);
                params.put("type", "track");
            }

            params.put("query", query);
        } else if (mAutocompleteType == AutocompleteType.AutocompleteCast) {
            params.put("cast_ids", "[" + mAutocompleteDisplay.id + "]");
        } else if (mAutocompleteType == AutocompleteType.AutocompleteGenre) {
            params.put("genre_ids", "[" + mAutocompleteDisplay.id + "]");
        } else if (mAutocompleteType == AutocompleteType.AutocompleteFriend) {
            params.put("friend_ids", "[" + mAutocompleteDisplay.id + "]");
        }

        return params;
    }

    /**
     * Builds {"should":[name clause, title clause]}, both with wildcard true and only the title
     * clause carrying boost 2. It returns the empty string if a JSONException occurs.
     */
    public static String getMovieQuery(String cleanQuery) {
        String query = "";
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject titleQuery = new JSONObject();
            titleQuery.put("title", cleanQuery);
            titleQuery.put("wildcard", true);
            titleQuery.put("boost", 2);

            JSONObject nameQuery = new JSONObject();
            nameQuery.put("name", cleanQuery);
            nameQuery.put("wildcard", true);

            jsonArray.put(nameQuery);
            jsonArray.put(titleQuery);
            jsonObject.put("should", jsonArray);
            query = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return query;
    }

    /**
     * Same structure as getMovieQuery, except the name clause also carries boost 2, so both
     * clauses have the same boost.
     */
    public static String getShowQuery(String cleanQuery) {
        String query = "";
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject titleQuery = new JSONObject();
            titleQuery.put("title", cleanQuery);
            titleQuery.put("wildcard", true);
            titleQuery.put("boost", 2);

            JSONObject nameQuery = new JSONObject();
            nameQuery.put("name", cleanQuery);
            nameQuery.put("wildcard", true);
            nameQuery.put("boost", 2);

            jsonArray.put(nameQuery);
            jsonArray.put(titleQuery);
            jsonObject.put("should", jsonArray);
            query = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return query;
    }

    /**
     * Makes the list the current results and passes it to the grid adapter for the kind, then
     * notifies that adapter; for music only mObjects changes.
     */
    private void setData(ArrayList objects) {
        mObjects = objects;
        if (mHomeItemType == HomeItemType.Movies) {
            mMovieGridAdapter.setMovies(objects, false);
            mMovieGridAdapter.notifyDataSetChanged();
        } else if (mHomeItemType == HomeItemType.TvShows) {
            mTVShowGridAdapter.setTVShows(objects, false);
            mTVShowGridAdapter.notifyDataSetChanged();
        }
    }


    /**
     * For movies and TV shows, opens ContentActivity with the ids of all loaded results and the
     * tapped position, skipping positions where the adapter has no item. Music clicks do nothing
     * here; they arrive through the SearchMusicInterface methods below.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mHomeItemType == HomeItemType.Movies) {
            if (mMovieGridAdapter.getItem(position) != null) {
                long[] ids = Movies.getIds(mObjects);
                startActivity(ContentActivity.getIntent(getActivity(), ids, position, HomeItemType.Movies));
            }
        } else if (mHomeItemType == HomeItemType.TvShows) {
            if (mTVShowGridAdapter.getItem(position) != null) {
                long[] ids = TVShows.getIds(mObjects);
                startActivity(ContentActivity.getIntent(getActivity(), ids, position, HomeItemType.TvShows));
            }
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Registers the current tab as a Mixpanel super property. Page 1 reports Albums, page 2
     * Artists, page 3 Playlists, and page 0 or any other page Songs.
     */
    @Override
    public void onPageSelected(int position) {
        try {
            String superCatName = "Search / Songs";
            if (position == 1) {
                superCatName = "Search / Albums";
            }
            else if (position == 2) {
                superCatName = "Search / Artists";
            }
            else if (position == 3) {
                superCatName = "Search / Playlists";
            }
            JSONObject superProp = new JSONObject();
            superProp.put("Super-Category", superCatName);
            // Super properties set through the Mixpanel library are sent with the events tracked
            // after this call.
            MixpanelUtils.getInstance().registerSuperProperties(superProp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Playback is handed on only when the host is a SlidingPanelActivity; any other host ignores
     * the call.
     */
    @Override
    public void playAlbum(Album album, int position) {
        if ((getActivity() != null) && (getActivity() instanceof SlidingPanelActivity))
            ((SlidingPanelActivity) getActivity()).setAlbum(album, position, true);
    }

    @Override
    public void playPlaylist(Collection collection, int position) {
        if ((getActivity() != null) && (getActivity() instanceof SlidingPanelActivity))
            ((SlidingPanelActivity) getActivity()).setPlaylist(collection, null, position, true);
    }

    @Override
    public void onItemClick(Collection collection) {
        // Music detail screens get a one-element id array at position 0, and MusicViewType instead
        // of HomeItemType picks the screen.
        long[] ids = new long[]{collection.getId()};
        startActivity(ContentActivity.getIntent(getActivity(), ids, 0, MusicViewType.MusicPlaylist));
    }

    @Override
    public void onItemClick(Album album) {
        long[] ids = new long[]{album.getId()};
        startActivity(ContentActivity.getIntent(getActivity(), ids, 0, MusicViewType.MusicAlbum));
    }

    @Override
    public void onItemClick(Artist artist) {
        long[] ids = new long[]{artist.getId()};
        startActivity(ContentActivity.getIntent(getActivity(), ids, 0, MusicViewType.MusicArtist));
    }

    /**
     * Passes the whole track list and start position to a SlidingPanelActivity host, then tags a
     * Play Music event with the network tag and whether the tapped track is owned. The broad catch
     * also covers a position outside the list, after playback has already been handed on.
     */
    @Override
    public void onItemClick(ArrayList<Track> tracks, int position) {
        if ((tracks != null) && (getActivity() != null) && (getActivity() instanceof SlidingPanelActivity)) {
            ((SlidingPanelActivity) getActivity()).setAudioTracks(tracks, position);

            // send Mixpanel data
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Type", "Song");
                jsonObject.put("Network", Connectivity.getTagValue(getActivity()));
                jsonObject.put("Shared", tracks.get(position).isOwned() ? "Own" : "From Friend");
                MixpanelUtils.getInstance().tagEvent("Play Music", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
