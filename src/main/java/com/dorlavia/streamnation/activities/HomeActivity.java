/*
 * Serves as the home screen for phones and tablets; on a television UI mode it hands off to
 * TVMainActivity instead. onCreate builds the toolbar and search view and fires four category
 * requests. The tab root fragment appears only once every category request has finished and no
 * login is pending, and onPostCreate decides whether a login is pending. onResume routes the
 * current intent: a download notification, a "media" bundle, or a deep-link URL. Search text of
 * three or more characters starts an autocomplete request; onSuccessOnBg drops answers for an
 * older query, and the rest are shown in an AutocompleteDialogFragment pushed on the back stack,
 * so popping the back stack closes it.
 */
package com.dorlavia.streamnation.activities;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.CoreNationApp.AppType;
import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.CoreNationApp.MusicViewType;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.database.tables.MovieJoinContent;
import com.dorlavia.data.database.tables.TVShowJoinEpisode;
import com.dorlavia.data.model.AutocompleteMovies;
import com.dorlavia.data.model.AutocompleteMusic;
import com.dorlavia.data.model.AutocompleteResponse;
import com.dorlavia.data.model.AutocompleteShows;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.utils.CategoryUtils;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.adapters.AutocompleteRecyclerAdapter.AutocompleteDisplay;
import com.dorlavia.streamnation.adapters.AutocompleteRecyclerAdapter.AutocompleteType;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;
import com.dorlavia.streamnation.fragments.AutocompleteSearchFragment;
import com.dorlavia.streamnation.fragments.TabRootFragment;
import com.dorlavia.streamnation.fragments.dialog.AutocompleteDialogFragment;
import com.dorlavia.streamnation.fragments.dialog.CategoriesDialogFragment;
import com.dorlavia.utils.Blur;
import com.dorlavia.utils.FBHelper;
import com.dorlavia.utils.MixpanelUtils;
import com.dorlavia.utils.UpdatePopupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PreloadTask;
import unnamed.TrackLoadTask;
import unnamed.ContentLoadTask;
import unnamed.DownloadedContentLoadTask;

public class HomeActivity extends MainActivity implements SearchView.OnCloseListener,
        SearchView.OnQueryTextListener, View.OnClickListener, DataAccessLayerListener, AutocompleteSearchFragment.AutocompleteInterface,
        TabRootFragment.TabRootFragmentInterface, AutocompleteDialogFragment.AutocompleteDialogListener {
    /**
     * mDataAccessLayer carries the login and friends calls. The autocomplete layer is created on
     * the first long enough query and then reused, so cancelRequest can drop the previous request
     * of the same type before a new one starts.
     */
    private DataAccessLayer mDataAccessLayer, mDataAccessLayerAutocomplete;
    /**
     * Created or found by tag only in the tablet branch of onPostCreate; nothing else in this
     * class assigns it.
     */
    private AutocompleteDialogFragment mAutocompleteDialogFragment;
    /**
     * Saved in onSaveInstanceState and, on tablets, restored in onPostCreate when still null;
     * onTouchOutside clears it.
     */
    private AutocompleteResponse mLastResponse;
    /**
     * Compared, ignoring case, with the "query" parameter of each autocomplete answer in
     * onSuccessOnBg, so answers for older text are dropped.
     */
    private String mLastQuery;
    /**
     * Looked up lazily from the content frame and cached by onChangeFilterFromPopup.
     */
    private TabRootFragment mTabRootFragment;
    /**
     * Deep-link action names, matched case-insensitively in handleIntent; each plural and singular
     * pair opens the same screen.
     */
    public static final String EXTRA_HOME_ITEM_TYPE = "extra_home_item_type", SMART_URLS_ACTION_MOVIES = "movies", SMART_URLS_ACTION_MOVIE = "movie", SMART_URLS_ACTION_TVSHOWS = "tvshows", SMART_URLS_ACTION_TVSHOW = "tvshow", SMART_URLS_ACTION_ALBUMS = "albums", SMART_URLS_ACTION_ALBUM = "album", SMART_URLS_ACTION_ARTISTS = "artists", SMART_URLS_ACTION_ARTIST = "artist", SMART_URLS_ACTION_SONGS = "songs", SMART_URLS_ACTION_SONG = "song", SMART_URLS_ACTION_TRACK = "track", SMART_URLS_ACTION_CONTENT = "content";
    /**
     * Static, so it is shared by every instance and readable from other classes; it picks the
     * autocomplete request type, the search hint, the filter category and the analytics section.
     */
    public static HomeItemType sHomeItemType;
    /**
     * Read from the isTablet boolean resource in onCreate; it chooses between dialog and
     * full-screen flows throughout.
     */
    private static boolean isTablet;
    private TextView mTitleView;
    private View mCategoryIndicator;
    private SearchView mSearchView;
    /**
     * requestedCategories is set to the number of category calls made in onCreate, and
     * onThreadFinished raises receivedCategories once per finished call; displayFragmentIfNeeded
     * waits until the two are equal.
     */
    private int requestedCategories, receivedCategories;
    /**
     * Static flag, recomputed in onPostCreate and cleared when the login call succeeds; while true
     * the tab root fragment is held back.
     */
    private static boolean isLoginNeeded = false;
    /* needed for actionbar */
    private Toolbar mToolbar;
    /**
     * Fade animations with fill-after, so the toolbar keeps the alpha of the last animation once
     * it ends.
     */
    private Animation mShowAB, mHideAB;
    /**
     * Set as soon as hideActionBar or showActionBar starts its animation, not when the animation
     * ends.
     */
    private boolean mIsShowingActionBar = true;

    /**
     * Returns -1 when the type is null, when the session has no user infos yet, or for any type
     * other than the five listed (for example Settings); otherwise it returns the matching id from
     * the user infos.
     */
    public static long getCid(HomeItemType type) {
        long cid = -1;
        if (type != null && UserSession.sharedInstance().getUserInfos() != null) {
            if (type == HomeItemType.Photos) {
                cid = UserSession.sharedInstance().getUserInfos().getPhotosCid();
            } else if (type == HomeItemType.Movies) {
                cid = UserSession.sharedInstance().getUserInfos().getMoviesCid();
            } else if (type == HomeItemType.TvShows) {
                cid = UserSession.sharedInstance().getUserInfos().getTvShowsCid();
            } else if (type == HomeItemType.Musics) {
                cid = UserSession.sharedInstance().getUserInfos().getAudioCid();
            } else if (type == HomeItemType.Documents) {
                cid = UserSession.sharedInstance().getUserInfos().getDocumentCid();
            }
        }
        return cid;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values are restored only on tablets, in onPostCreate, and only when the fields are
        // still null.
        outState.putSerializable("mLastResponse", mLastResponse);
        outState.putSerializable("mLastQuery", mLastQuery);

        // always call at the end
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The UI mode is checked here and again on every resume; the clear-task flags start
        // TVMainActivity in a fresh task, and this activity finishes.
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        CoreNationApp.setIsAndroidTV(uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
        if (CoreNationApp.isAndroidTV()) {
            Intent intent = new Intent(getApplicationContext(), TVMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        // The layout must be set before the toolbar and the search views are looked up below.
        setContentView(R.layout.activity_main);

        // see if we are on tablet or not
        isTablet = getResources().getBoolean(R.bool.isTablet);

        /* needed for actionbar */
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        // handleCustomTitle, called at the end of onCreate, looks up its views inside mToolbar, so
        // the toolbar must be assigned first.
        setSupportActionBar(mToolbar);
        MixpanelUtils.getInstance().initMixPanel(getApplicationContext());
        // fill-after keeps the toolbar faded out after mHideAB ends instead of snapping back to
        // full opacity.
        mShowAB = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_quick_nik);
        mHideAB = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_quick_nik);
        mShowAB.setFillAfter(true);
        mHideAB.setFillAfter(true);

        // initialize the category utils
        CategoryUtils.sharedInstance().initFilters(getApplicationContext());

        // This shared layer has the activity as its listener, so login and friends results come
        // back to onSuccessOnMainThread and onFail.
        mDataAccessLayer = new DataAccessLayer(getApplicationContext(), HomeActivity.this);
        // Each category type (movies, shows, musics, photos) gets its own DataAccessLayer and its
        // own parameter map, and the four requests are sent one after another; each completion is
        // counted in onThreadFinished.
        DataAccessLayer dataAccessLayerTemp = new DataAccessLayer(HomeActivity.this, HomeActivity.this);
        HashMap<String, String> paramsHashMap = new HashMap<String, String>();
        paramsHashMap.put("category_type", "movies");
        dataAccessLayerTemp.callGetWs(WS_TYPE.WsTypeCategories, paramsHashMap);

        dataAccessLayerTemp = new DataAccessLayer(HomeActivity.this, HomeActivity.this);
        paramsHashMap = new HashMap<String, String>();
        paramsHashMap.put("category_type", "shows");
        dataAccessLayerTemp.callGetWs(WS_TYPE.WsTypeCategories, paramsHashMap);

        dataAccessLayerTemp = new DataAccessLayer(HomeActivity.this, HomeActivity.this);
        paramsHashMap = new HashMap<String, String>();
        paramsHashMap.put("category_type", "musics");
        dataAccessLayerTemp.callGetWs(WS_TYPE.WsTypeCategories, paramsHashMap);

        dataAccessLayerTemp = new DataAccessLayer(HomeActivity.this, HomeActivity.this);
        paramsHashMap = new HashMap<String, String>();
        paramsHashMap.put("category_type", "photos");
        dataAccessLayerTemp.callGetWs(WS_TYPE.WsTypeCategories, paramsHashMap);

        // Must equal the number of category calls above. With one more call the tab root would
        // appear before the last answer; with one fewer it would never appear.
        requestedCategories = 4;

        // update popup view in case app was updated
        UpdatePopupView.handlePopup(HomeActivity.this, AppType.StreamNation);
        // Runs last because it needs mToolbar, which setSupportActionBar has already attached.
        handleCustomTitle();
    }

    /**
     * Hides the category indicator until setTitle shows it and keeps the search field expanded
     * rather than iconified. A failure to load the custom font is caught and printed so the rest
     * of the setup still runs. The filter button is routed to onClick.
     */
    protected void handleCustomTitle() {
        mTitleView = (TextView) mToolbar.findViewById(R.id.toolbar_title_nik);
        mCategoryIndicator = mToolbar.findViewById(R.id.toolbar_indicator_nik);
        mCategoryIndicator.setVisibility(View.GONE);
        mSearchView = (SearchView) mToolbar.findViewById(R.id.toolbar_searchview_nik);
        if (mSearchView != null) {
            try {
                Typeface myCustomFontLight = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");
                SearchView.SearchAutoComplete theTextArea = (SearchView.SearchAutoComplete) findViewById(R.id.search_src_text);
                theTextArea.setTypeface(myCustomFontLight);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSearchView.setIconified(false);
            mSearchView.setIconifiedByDefault(false);
            // changeSearchViewTextColor turns every text view inside the search view white,
            // including the query field and the hint.
            changeSearchViewTextColor(mSearchView);
            // Called last so the search field does not start out focused.
            clearFocusSearchView();
        }
        mToolbar.findViewById(R.id.toolbar_filter_nik).setOnClickListener(this);
    }

    /**
     * Walks the view tree depth first: each TextView turns white, each ViewGroup is descended
     * into, and other views and null are skipped.
     */
    private void changeSearchViewTextColor(View view) {
        if (view != null) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.WHITE);
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    changeSearchViewTextColor(group.getChildAt(i));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Repeats the television check from onCreate, because the activity can be resumed after
        // the UI mode changes.
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        CoreNationApp.setIsAndroidTV(uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
        if (CoreNationApp.isAndroidTV()) {
            Intent intent = new Intent(getApplicationContext(), TVMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        // executeOnExecutor with the thread pool lets the preload run alongside other AsyncTasks
        // instead of waiting behind them on the default serial executor.
        PreloadTask preloadTask = new PreloadTask(getApplicationContext());
        preloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // getIntent here returns the intent stored by onNewIntent when the activity was already
        // running.
        handleIntent(getIntent());

        //get the user's own informations
        DataAccessLayer dataAccessLayer = new DataAccessLayer(getApplicationContext(), HomeActivity.this);
        // Requests the user's own profile; this class does not handle the result as a special
        // case.
        dataAccessLayer.callGetWs(WS_TYPE.WsTypeUserMe, null);
        // Registers analytics super properties for the current section and the tag name of that
        // section's selected filter.
        try {
            JSONObject data = new JSONObject();
            data.put("Super-Origin", MixpanelUtils.getSectionForHomeType(sHomeItemType));
            data.put("Super-Category", CategoryUtils.sharedInstance().getSelectedFilter(FilterUtils.sharedInstance().getCategoryTypeForHomeItemType(sHomeItemType)).getTagName());
            MixpanelUtils.getInstance().registerSuperProperties(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // super.onResume runs after the intent has been handled and the requests have been sent.
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Flushes queued analytics events before the activity is destroyed.
        MixpanelUtils.getInstance().flushMixPanel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Phones open CategoriesActivity full screen, with a blurred screenshot put in the static
        // Blur.sBlurredBitmap before the activity starts; tablets show CategoriesDialogFragment
        // instead. Both receive the category type of the current section.
        if (view.getId() == R.id.toolbar_filter_nik) {
            String categoryType = FilterUtils.sharedInstance().getCategoryTypeForHomeItemType(sHomeItemType);
            if (!isTablet) {
                Intent i = new Intent(getApplicationContext(), CategoriesActivity.class);
                Blur.sBlurredBitmap = Blur.blur(getApplicationContext(), Blur.getScreenshot(findViewById(2131820718)));
                i.putExtra("category_type", categoryType);
                startActivity(i);
            } else {
                CategoriesDialogFragment categoriesDialogFragment = CategoriesDialogFragment.newInstance(categoryType);
                categoriesDialogFragment.show(getSupportFragmentManager(), "CategoriesDialogFragment");
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        if (mSearchView != null) {
            mSearchView.setQuery("", false);
            clearFocusSearchView();
        }

        Intent i = new Intent(getApplicationContext(), SearchActivity.class);
        i.putExtra("arg_home_type", sHomeItemType);
        i.putExtra("search_query", s);
        startActivity(i);

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Null, or empty text that differs from the last query, closes the autocomplete through
        // onTouchOutside. Lengths 1 and 2 do nothing and keep mLastQuery. From 3 characters on a
        // request is sent; for example "ab" is ignored and "abc" is sent. A second empty string in
        // a row does nothing.
        if ((newText != null && newText.length() == 0 && !(mLastQuery != null && mLastQuery.equalsIgnoreCase(newText))) || newText == null) {
            // newText is empty
            mLastQuery = newText;
            // remove fragment and clear last request
            onTouchOutside();
        } else if (newText != null && newText.length() > 2) {
            // autocomplete newText
            mLastQuery = newText;

            // Created once and then reused, so cancelRequest below refers to the same layer that
            // made the earlier request.
            if (mDataAccessLayerAutocomplete == null)
                mDataAccessLayerAutocomplete = new DataAccessLayer(getApplicationContext(), HomeActivity.this);

            // The pending request of the same type is cancelled before the new one, so only the
            // latest text is in flight. Sections other than movies, shows and music send no
            // request. Returning false lets the SearchView keep its default handling.
            if (sHomeItemType == HomeItemType.Movies) {
                mDataAccessLayerAutocomplete.cancelRequest(WS_TYPE.WsTypeAutocompleteMovies);
                mDataAccessLayerAutocomplete.callGetWs(WS_TYPE.WsTypeAutocompleteMovies, getParams(newText));
            } else if (sHomeItemType == HomeItemType.TvShows) {
                mDataAccessLayerAutocomplete.cancelRequest(WS_TYPE.WsTypeAutocompleteShows);
                mDataAccessLayerAutocomplete.callGetWs(WS_TYPE.WsTypeAutocompleteShows, getParams(newText));
            } else if (sHomeItemType == HomeItemType.Musics) {
                mDataAccessLayerAutocomplete.cancelRequest(WS_TYPE.WsTypeAutocompleteMusic);
                mDataAccessLayerAutocomplete.callGetWs(WS_TYPE.WsTypeAutocompleteMusic, getParams(newText));
            }
        }

        return false;
    }

    /**
     * Builds a fresh map with the query, a "mobile" cover value and a size of 3; onSuccessOnBg
     * reads the "query" key back to spot stale answers.
     */
    public Map<String, String> getParams(String query) {
        Map<String, String> params = new HashMap<>();

        params.put("query", query);
        params.put("cover", "mobile");
        params.put("size", "3");

        return params;
    }

    /**
     * Pops the top back-stack entry, which onSuccessOnMainThread pushes for the autocomplete
     * fragment. An IllegalStateException, which popBackStack throws after the state has been
     * saved, is caught and printed.
     */
    private void removeAutoCompleteFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            try {
                fm.popBackStack();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTouchOutside() {
        removeAutoCompleteFragment();
        if (mSearchView != null) {
            mSearchView.setQuery("", false);
            clearFocusSearchView();
        }
        mLastResponse = null;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public void onItemClick(AutocompleteDisplay autocompleteDisplay) {
        long ids[] = new long[1];
        ids[0] = autocompleteDisplay.id;
        HomeItemType homeItemType = null;
        // Maps the autocomplete type to a section: shows and episodes go to TvShows, movies to
        // Movies, and album, artist, playlist and song go to Musics. Any other type leaves the
        // section null and falls through to SearchActivity.
        if (autocompleteDisplay.autocompleteType == AutocompleteType.AutocompleteShow || autocompleteDisplay.autocompleteType == AutocompleteType.AutocompleteEpisode) {
            homeItemType = HomeItemType.TvShows;
        } else if (autocompleteDisplay.autocompleteType == AutocompleteType.AutocompleteMovie) {
            homeItemType = HomeItemType.Movies;
        } else if (autocompleteDisplay.autocompleteType == AutocompleteType.AutocompleteAlbum || autocompleteDisplay.autocompleteType == AutocompleteType.AutocompleteArtist || autocompleteDisplay.autocompleteType == AutocompleteType.AutocompletePlaylist || autocompleteDisplay.autocompleteType == AutocompleteType.AutocompleteSong) {
            homeItemType = HomeItemType.Musics;
        }
        // Removes the autocomplete fragment before any navigation starts.
        getSupportFragmentManager().popBackStack();
        if (homeItemType != null) {
            MusicViewType musicViewType = null;
            if (autocompleteDisplay.autocompleteType == AutocompleteType.AutocompleteEpisode) {
                // Episodes are looked up in the dialog fragment's last results to get the show id,
                // season and episode number; if the lookup finds nothing, nothing opens.
                TVShowEpisode episode = mAutocompleteDialogFragment.getEpisodeWithId(autocompleteDisplay.id);
                if (episode != null) {
                    Intent i = ContentActivity.getIntentShowEpisode(getApplicationContext(), episode.getShowId(), episode.getSeasonNumber(), episode.getEpisodeNumber());
                    startActivity(i);
                }
            } else if (homeItemType == HomeItemType.Musics) {
                // Album, artist and playlist open ContentActivity with a music view type. A song
                // has no view type, so its Track is fetched from the dialog fragment and played as
                // a one-item list. If the track is not found, the method returns before the search
                // field is cleared.
                if (autocompleteDisplay.autocompleteType == AutocompleteType.AutocompleteAlbum)
                    musicViewType = MusicViewType.MusicAlbum;
                else if (autocompleteDisplay.autocompleteType == AutocompleteType.AutocompleteArtist)
                    musicViewType = MusicViewType.MusicArtist;
                else if (autocompleteDisplay.autocompleteType == AutocompleteType.AutocompletePlaylist)
                    musicViewType = MusicViewType.MusicPlaylist;
                if (musicViewType != null) {
                    Intent contentActivityIntent = ContentActivity.getIntent(getApplicationContext(), ids, 0, musicViewType);
                    startActivity(contentActivityIntent);
                } else {
                    Track track = null;
                    if (mAutocompleteDialogFragment != null)
                        track = mAutocompleteDialogFragment.getTrack(ids[0]);
                    if (track != null) {
                        ArrayList<Track> arrayList = new ArrayList<Track>(1);
                        arrayList.add(track);
                        setAudioTracks(arrayList, 0);
                    } else
                        return;
                }
            } else {
                Intent contentActivityIntent = ContentActivity.getIntent(getApplicationContext(), ids, 0, homeItemType);
                startActivity(contentActivityIntent);
            }
        } else {
            // Types with no mapped section open SearchActivity with the whole display object and
            // the current section.
            Intent i = new Intent(getApplicationContext(), SearchActivity.class);
            i.putExtra("search_type", autocompleteDisplay.autocompleteType);
            i.putExtra("search_autocomplete_object", autocompleteDisplay);
            i.putExtra("arg_home_type", sHomeItemType);

            startActivity(i);
        }
        // Runs after every branch except a song whose track was not found.
        if (mSearchView != null) {
            mSearchView.setQuery("", false);
            clearFocusSearchView();
        }
    }

    @Override
    public void onScroll() {
        if (mSearchView != null)
            mSearchView.clearFocus();
    }

    /**
     * Without user infos it goes back to LandingActivity and finishes. Otherwise the first
     * matching source is handled: a positive download id, then a "media" bundle, then deep-link
     * data. Afterwards the stored intent is replaced by an empty one, so the next resume does not
     * handle it again.
     */
    private void handleIntent(Intent intent) {
        // Reset on every call and set again only by the "media" bundle branch.
        mIsFromChromeCastNotif = false;
        if (UserSession.sharedInstance().getUserInfos() == null) {
            //return to login activity
            Intent i = new Intent(getApplicationContext(), LandingActivity.class);
            i.putExtra("DONT_TAG_NEW_SESSION", "DONT_TAG_NEW_SESSION");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else {
            // A missing extra gives -1, so only positive ids count as a download.
            long downloadContentID = intent.getLongExtra("extra_download_id", -1);
            if (downloadContentID > 0) {

                DownloadContentObject downloadContentObject = DNDatabaseHelper.sharedInstance(getApplicationContext()).getDownloadContentWithDlId(downloadContentID);
                // With no download row, the id is taken to belong to an album or a playlist, as
                // the extra parent type says. The intent is reset before the early return, and any
                // other parent type opens nothing.
                if (downloadContentObject == null) {
                    DownloadContentObject.DownloadParentType serializable = (DownloadContentObject.DownloadParentType) intent.getSerializableExtra("extra_download_parent_type");
                    // this id belongs to an album or a playlist
                    setIntent(new Intent());
                    if (serializable != null) {
                        if (serializable == DownloadContentObject.DownloadParentType.Album) {
                            startActivity(getIntentForAlbum(downloadContentID, getApplicationContext()));
                        } else if (serializable == DownloadContentObject.DownloadParentType.Playlist) {
                            long tmpDLIds[] = new long[1];
                            tmpDLIds[0] = downloadContentID;
                            Intent i = ContentActivity.getIntent(getApplicationContext(), tmpDLIds, 0, MusicViewType.MusicPlaylist);
                            startActivity(i);
                        }
                    }
                    return;
                }

                // Loads the content row for the download's content id; if there is none, nothing
                // opens.
                MediaContent mediaContent = (MediaContent) DNDatabaseHelper.sharedInstance(getApplicationContext()).getContent(downloadContentObject.getId());
                // this should not happen but better be safe than sorry
                if (mediaContent == null)
                    return;

                // execute uses the default serial executor, unlike the thread-pool tasks in this
                // class.
                new DownloadedContentLoadTask(HomeActivity.this).execute(mediaContent);
            } else if (intent.getBundleExtra("media") != null) {
                // stop here
                mIsFromChromeCastNotif = true;
            } else {
                // Deep links are parsed after the host marker. For example, ".../movie/123/extra"
                // gives the action "movie" and the id 123: text after the marker becomes
                // "movie/123/extra", the first slash splits off "movie", and the next slash cuts
                // "123/extra" down to "123".
                Uri data = intent.getData();
                if (data == null)
                    return;

                int index = data.toString().indexOf("media.example");
                index = index + "media.example".length();
                // Returns when nothing follows the marker.
                if (index >= data.toString().length())
                    return;

                long contentID = 0;
                String action = data.toString().substring(index + 1, data.toString().length());
                index = action.indexOf("/") + 1;
                // An id is parsed only when the first slash has at least two characters before it.
                // With no slash, such as ".../track", the whole rest is the action and contentID
                // stays 0.
                if (index > 2) {
                    String tmp = action.substring(index, action.length());
                    action = action.substring(0, index - 1);
                    index = tmp.indexOf("/");
                    if (index >= 0)
                        tmp = tmp.substring(0, index);
                    // A non-numeric id segment ends handling with no navigation.
                    try {
                        contentID = Long.parseLong(tmp);
                    } catch (NumberFormatException nfe) {
                        // not a valid long
                        return;
                    }
                }
                long tempIds[] = new long[1];
                tempIds[0] = contentID;

                Intent i = null;
                // Movie, show, album, artist and song actions open a screen only for a positive
                // id; songs use the playlist view. The track and content actions start their load
                // tasks with the parsed id even when it is 0.
                if (action.equalsIgnoreCase(SMART_URLS_ACTION_MOVIES) || action.equalsIgnoreCase(SMART_URLS_ACTION_MOVIE)) {
                    if (contentID > 0)
                        i = ContentActivity.getIntent(getApplicationContext(), tempIds, 0, HomeItemType.Movies);
                } else if (action.equalsIgnoreCase(SMART_URLS_ACTION_TVSHOWS) || action.equalsIgnoreCase(SMART_URLS_ACTION_TVSHOW)) {
                    if (contentID > 0)
                        i = ContentActivity.getIntent(getApplicationContext(), tempIds, 0, HomeItemType.TvShows);
                } else if (action.equalsIgnoreCase(SMART_URLS_ACTION_ALBUMS) || action.equalsIgnoreCase(SMART_URLS_ACTION_ALBUM)) {
                    if (contentID > 0)
                        i = ContentActivity.getIntent(getApplicationContext(), tempIds, 0, MusicViewType.MusicAlbum);
                } else if (action.equalsIgnoreCase(SMART_URLS_ACTION_ARTISTS) || action.equalsIgnoreCase(SMART_URLS_ACTION_ARTIST)) {
                    if (contentID > 0)
                        i = ContentActivity.getIntent(getApplicationContext(), tempIds, 0, MusicViewType.MusicArtist);
                } else if (action.equalsIgnoreCase(SMART_URLS_ACTION_SONGS) || action.equalsIgnoreCase(SMART_URLS_ACTION_SONG)) {
                    if (contentID > 0)
                        i = ContentActivity.getIntent(getApplicationContext(), tempIds, 0, MusicViewType.MusicPlaylist);
                } else if (action.equalsIgnoreCase(SMART_URLS_ACTION_TRACK)) {
                    TrackLoadTask trackLoadTask = new TrackLoadTask(HomeActivity.this);
                    trackLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contentID);
                } else if (action.equalsIgnoreCase(SMART_URLS_ACTION_CONTENT)) {
                    ContentLoadTask contentLoadTask = new ContentLoadTask(HomeActivity.this);
                    contentLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contentID);
                }

                if (i != null) {
                    startActivity(i);
                }
            }
            // Clears the stored intent so a later resume does not replay the same download or deep
            // link.
            setIntent(new Intent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        MixpanelUtils.getInstance().tagEvent("Start Session");
        UserSession.sharedInstance().addAppSession(getApplicationContext());
        // A login is needed only when there is no refresh token and either a saved password or a
        // Facebook user exists. For example, no refresh token and no password or Facebook user
        // gives false; if the access token is also missing, the user is logged out.
        isLoginNeeded = UserSession.sharedInstance().getOAuthRefreshToken() == null;
        if (isLoginNeeded) {
            FBHelper.FBUser user = UserSession.sharedInstance().getFacebookUser(getApplicationContext());
            isLoginNeeded = UserSession.sharedInstance().getCurrentPassword(getApplicationContext()) != null || user != null;
        }
        if (isLoginNeeded) {
            // On success isLoginNeeded is cleared and the tab root may appear; on failure onFail
            // logs the user out.
            mDataAccessLayer.callPostWs(WS_TYPE.WsTypeLogin, null);
        } else {
            String oauthToken = UserSession.sharedInstance().getOAuthToken();
            String oauthRefreshToken = UserSession.sharedInstance().getOAuthRefreshToken();
            String password = UserSession.sharedInstance().getCurrentPassword(getApplicationContext());
            if (oauthToken == null && oauthRefreshToken == null && password == null) {
                // Returns early, so the screen width and the tablet autocomplete setup below are
                // skipped.
                UserSession.sharedInstance().logoutAndGoHome(getApplicationContext(), mMusicService);
                return;
            }
            mDataAccessLayer.callGetWs(WS_TYPE.WsTypeFriends, null);
        }
        // Gives ContentUtils the screen width in pixels.
        Point p = CoreNationApp.getScreenSize(this);
        ContentUtils.setProfileFull(p.x);

        if (isTablet) {
            // Looking the fragment up by tag first reuses the instance the fragment manager
            // restored after recreation, so the listeners below land on the live fragment.
            if (mAutocompleteDialogFragment == null)
                mAutocompleteDialogFragment = (AutocompleteDialogFragment) getSupportFragmentManager().findFragmentByTag("AutocompleteDialogFragment");
            if (mAutocompleteDialogFragment == null) {
                mAutocompleteDialogFragment = AutocompleteDialogFragment.newInstance(true);
            }
            // Saved values are taken only when the fields are still null, and are pushed into the
            // fragment so restored results reappear.
            if (savedInstanceState != null) {
                if (mLastQuery == null)
                    mLastQuery = savedInstanceState.getString("mLastQuery");
                if (mLastResponse == null)
                    mLastResponse = (AutocompleteResponse) savedInstanceState.getSerializable("mLastResponse");
                mAutocompleteDialogFragment.setObject(mLastResponse, HomeActivity.sHomeItemType, mLastQuery);
            }
            mAutocompleteDialogFragment.setAutocompleteDialogListener(this);
            mAutocompleteDialogFragment.setAutocompleteInterface(this);
        }
    }

    /**
     * Maps positions 0 to 3 to Photos, Movies, TvShows and Musics; any other position falls back
     * to Photos.
     */
    private HomeItemType getHomeItemTypeForPosition(int position) {
        if (position == 0) {
            return HomeItemType.Photos;
        } else if (position == 1) {
            return HomeItemType.Movies;
        } else if (position == 2) {
            return HomeItemType.TvShows;
        } else if (position == 3) {
            return HomeItemType.Musics;
        } else
            return HomeItemType.Photos;
    }

    @Override
    public void onSectionAttached(int number) {
    }

    @Override
    public void setTitle(String title, boolean showSearch) {
        if (sHomeItemType != HomeItemType.Settings) {
            if (mCategoryIndicator != null && mCategoryIndicator.getVisibility() != View.VISIBLE)
                mCategoryIndicator.setVisibility(View.VISIBLE);
        } else {
            if (mCategoryIndicator != null && mCategoryIndicator.getVisibility() != View.GONE)
                mCategoryIndicator.setVisibility(View.GONE);
        }
        if (mTitleView != null) {
            mTitleView.setText(title);
            // On tablets the search view's visibility, its section-specific hint (empty outside
            // movies, shows and music) and both search listeners are set here; in this class the
            // query listener is attached only at this point.
            if (isTablet) {
                // on tablet only have search globally
                mSearchView.setVisibility(showSearch ? View.VISIBLE : View.GONE);
                String hint = "";
                if (sHomeItemType == HomeItemType.Movies) {
                    hint = getString(R.string.actionbar_nik_search_query_hint_movies);
                } else if (sHomeItemType == HomeItemType.TvShows) {
                    hint = getString(R.string.actionbar_nik_search_query_hint_tvshows);
                } else if (sHomeItemType == HomeItemType.Musics) {
                    hint = getString(R.string.actionbar_nik_search_query_hint_musics);
                }
                mSearchView.setQueryHint(hint);
                mSearchView.setOnQueryTextListener(this);
                mSearchView.setOnCloseListener(this);
            } else {
                // On phones only the title's left margin changes, to actionbar_title_margin when
                // search is shown and to 0 otherwise; the cast assumes the title sits in a
                // LinearLayout.
                if (mTitleView.getLayoutParams() != null)
                    ((LinearLayout.LayoutParams) mTitleView.getLayoutParams()).leftMargin = showSearch ? (int) getResources().getDimension(R.dimen.actionbar_title_margin) : 0;
            }
        }

    }

    @Override
    public Object onSuccessOnBg(WS_TYPE ws_type, Object object, Map<String, String> params, boolean isNetworkRequest) {
        if (object != null && (object instanceof AutocompleteMovies || object instanceof AutocompleteShows || object instanceof AutocompleteMusic)) {
            String query = params.get("query");
            if (!mLastQuery.equalsIgnoreCase(query)) {
                object = null;
            }
        }
        return object;
    }

    @Override
    public void onSuccessOnMainThread(WS_TYPE ws_type, Object object, Object response2, boolean isNetworkRequest) {
        if (object != null && (object instanceof AutocompleteMovies || object instanceof AutocompleteShows || object instanceof AutocompleteMusic)) {
            mLastResponse = (AutocompleteResponse) object;
            if (mLastResponse.isEmpty()) {
                // we remove the fragment because the autocompletion resulted in no results
                removeAutoCompleteFragment();
            } else {
                if (!mAutocompleteDialogFragment.isAdded() && mLastQuery != null && mLastQuery.length() > 0) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(2130968591, 2130968592);
                    transaction.add(R.id.content_frame, mAutocompleteDialogFragment, "AutocompleteDialogFragment");
                    // The back-stack entry is what removeAutoCompleteFragment and onItemClick pop
                    // to remove this fragment.
                    transaction.addToBackStack("AutocompleteDialogFragment");
                    transaction.commit();
                }
            }
            mAutocompleteDialogFragment.setObject(object, HomeActivity.sHomeItemType, mLastQuery);

            //add tag for mixpanel
            try {
                JSONObject data = new JSONObject();
                data.put("Super-Origin", MixpanelUtils.getSectionForHomeType(sHomeItemType));
                data.put("Super-Category", "Search");
                MixpanelUtils.getInstance().registerSuperProperties(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (object == null && (ws_type == WS_TYPE.WsTypeAutocompleteMovies || ws_type == WS_TYPE.WsTypeAutocompleteShows || ws_type == WS_TYPE.WsTypeAutocompleteMusic)) {
            // remove the fragment
            onTouchOutside();
        } else if (ws_type == WS_TYPE.WsTypeLogin) {
            // Clearing the flag before the call lets the tab root appear if every category request
            // has also finished.
            isLoginNeeded = false;
            displayFragmentIfNeeded();
        }
    }

    @Override
    public void onFail(WS_TYPE ws_type, VolleyError volleyError) {
        if (ws_type == WS_TYPE.WsTypeLogin) {
            UserSession.sharedInstance().logoutAndGoHome(getApplicationContext(), mMusicService);
        }
    }

    @Override
    public void onThreadFinished(WS_TYPE ws_type, Map<String, String> params, boolean isNetworkRequest) {
        if (ws_type == WS_TYPE.WsTypeCategories && this != null && !this.isFinishing()) {
            receivedCategories++;
            displayFragmentIfNeeded();
        }
    }

    private void displayFragmentIfNeeded() {
        // Both the category callbacks and the login success call this, so whichever finishes last
        // shows the tab root. Nothing is added if "currentFrag" already exists. The commit is
        // allowed after state has been saved, so a late response still shows the tab root.
        if (receivedCategories == requestedCategories && !isLoginNeeded) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("currentFrag");
            if (fragment == null) {
                try {
                    TabRootFragment varFragment = TabRootFragment.newInstance();
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, varFragment, "currentFrag")
                            .commitAllowingStateLoss();
                } catch (java.lang.IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
        showBars();
    }

    @Override
    public void onPanelCollapsed(View panel) {
        super.onPanelCollapsed(panel);
        showBars();
    }

    @Override
    public void onPanelHidden(View panel) {
        super.onPanelHidden(panel);
        showBars();
    }


    /**
     * Acts only when the "currentFrag" fragment exists and is added; the cast relies on
     * displayFragmentIfNeeded placing a TabRootFragment under that tag.
     */
    private void showBars() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("currentFrag");
        if (fragment != null && fragment.isAdded())
            ((TabRootFragment) fragment).showBarFromPanelIfNeeded();
    }

    /**
     * Asks the tab root to hide its bars, then drops focus from the search field.
     */
    private void hideActionBarIfNeeded() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("currentFrag");
        if (fragment != null && fragment.isAdded()) {
            ((TabRootFragment) fragment).hideBarFromPanelIfNeeded(true);
        }
        clearFocusSearchView();
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if (slideOffset > 0.7f)
            hideActionBarIfNeeded();
    }

    /*
     *  Returns the appropriate Intent for the given content, like the ones returned in autocompletion
     */
    public static Intent getIntentForContent(MediaContent mediaContent, long trackId, Context context) {
        // Builds the intent from the passed trackId, not from the content's own id. A video with
        // no media type and a photo open ContentPhotoActivity; a movie or episode opens
        // ContentActivity for its section; a playlist uses the playlist view. Any other item type,
        // or null input, returns null.
        Intent i = null;
        if (mediaContent != null && mediaContent.getItemType() != null) {
            long ids[] = new long[1];
            ids[0] = trackId;
            if (mediaContent.getItemType() == Content.ItemType.Video) {
                if (mediaContent.getMediaType() == null) {
                    i = ContentPhotoActivity.getIntent(context, ids, 0);
                } else if (mediaContent.getMediaType() == Content.MediaType.Movie) {
                    i = ContentActivity.getIntent(context, ids, 0, HomeItemType.Movies);
                } else if (mediaContent.getMediaType() == Content.MediaType.Episode) {
                    i = ContentActivity.getIntent(context, ids, 0, HomeItemType.TvShows);
                }
            } else if (mediaContent.getItemType() == Content.ItemType.Playlist) {
                i = ContentActivity.getIntent(context, ids, 0, MusicViewType.MusicPlaylist);
            } else if (mediaContent.getItemType() == Content.ItemType.Photo) {
                i = ContentPhotoActivity.getIntent(context, ids, 0);
            }
        }
        return i;
    }

    public static Intent getIntentForAlbum(long id, Context context) {
        // One-element id array at position 0, opened in the album view.
        long ids[] = new long[1];
        ids[0] = id;
        return ContentActivity.getIntent(context, ids, 0, MusicViewType.MusicAlbum);
    }

    public static long getIdForContent (MediaContent mediaContent, Context context) {
        // Returns the movie id linked to the content for movies and the show id for episodes, both
        // read from the local database; every other case returns 0.
        long id = 0;
        if (mediaContent != null && mediaContent.getItemType() != null) {
            long ids[] = new long[1];
            ids[0] = mediaContent.getId();
            if (mediaContent.getItemType() == Content.ItemType.Video) {
                if (mediaContent.getMediaType() == null) {
                    ContentPhotoActivity.getIntent(context, ids, 0);
                } else if (mediaContent.getMediaType() == Content.MediaType.Movie) {
                    id = MovieJoinContent.getMovieId(mediaContent.getId(), DNDatabaseHelper.sharedInstance(context).getDatabase());
                } else if (mediaContent.getMediaType() == Content.MediaType.Episode) {
                    id = TVShowJoinEpisode.getTVShowIdWithContentId(mediaContent.getId(), DNDatabaseHelper.sharedInstance(context).getDatabase());
                }
            }
        }
        return id;
    }

    public void onChangeFilterFromPopup() {
        // Looks up the fragment in the content frame once and caches it; only on tablets does it
        // call the fragment's onResume to refresh it after the filter changes.
        if (mTabRootFragment == null && getSupportFragmentManager() != null)
            mTabRootFragment = (TabRootFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (mTabRootFragment != null && isTablet)
            mTabRootFragment.onResume();
    }

    public void hideActionBar() {
        if (mToolbar != null) {
            // clearAnimation stops a fade that is still running, so the new fade starts from a
            // known state.
            mToolbar.clearAnimation();
            mToolbar.startAnimation(mHideAB);
            mIsShowingActionBar = false;
        }
    }

    public void showActionBar() {
        if (mToolbar != null) {
            // Same as hideActionBar but with the fade-in; the flag turns true at once.
            mToolbar.clearAnimation();
            mToolbar.startAnimation(mShowAB);
            mIsShowingActionBar = true;
        }
    }

    public boolean isShowingActionBar() {
        // Reports the last animation requested, not whether that fade has finished.
        return mIsShowingActionBar;
    }

    private void clearFocusSearchView() {
        // Focus moves to the title so the search field does not take it back; mTitleView is set in
        // handleCustomTitle together with mSearchView.
        if (mSearchView != null) {
            mSearchView.clearFocus();
            mTitleView.requestFocus();
        }
    }
}
