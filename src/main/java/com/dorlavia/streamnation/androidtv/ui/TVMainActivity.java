/*
 * Runs the Android TV home screen: a left headers drawer next to a rows area whose fragment
 * changes per section, plus a search orb, a branding view and a now-playing card. onCreate sends
 * non-TV devices to the phone home screen, builds the layout, and makes either a login call or a
 * friends call; onPostCreate then schedules three delayed runnables, which onDestroy removes. The
 * section fragments sit in a map keyed by header position. The map gains a leading now-playing
 * entry when the music service reports active tracks, which shifts the other entries up by one,
 * and it shrinks back when music stops. Opening and closing the drawer animates the left margins
 * of the headers and rows containers, and navigationDrawerOpen and mShouldBlockLoadingBg track
 * that state.
 */
package com.dorlavia.streamnation.androidtv.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.VerticalGridView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.utils.CategoryUtils;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.activities.SearchActivity;
import com.dorlavia.streamnation.androidtv.SearchContentProvider;
import com.dorlavia.streamnation.androidtv.Utils;
import com.dorlavia.streamnation.androidtv.ui.cardview.AudioContentCardView;
import com.dorlavia.streamnation.androidtv.ui.fragment.CustomHeadersFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.CustomRowsFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.CustomRowsFragment.CustomRowInterface;
import com.dorlavia.streamnation.androidtv.ui.fragment.EmptyFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.MovieRowsFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.MusicRowsFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.NowPlayingRowsFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.SeriesRowsFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.SettingsFragment;
import com.dorlavia.utils.FBHelper.FBUser;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.SearchClickListener;
import unnamed.BrandingMarginAnimatorListener;
import unnamed.FadeSearchBarRunnable;
import unnamed.RequestFocusRunnable;
import unnamed.UpdatePopupRunnable;
import unnamed.StartRecommendationServiceRunnable;
import unnamed.LoadCategoriesRunnable;
import unnamed.ChildFocusListener;
import unnamed.FocusSearchListener;
import unnamed.MarginAnimation;
import unnamed.NavigationDrawerAnimationListener;
import unnamed.OrbMarginAnimatorListener;

public class TVMainActivity extends TVBaseActivity implements DataAccessLayerListener,
        CustomRowInterface {
    public static HomeItemType sHomeItemType = HomeItemType.Movies;
    /**
     * Static, so its value outlives a single activity instance; handleMusicService compares
     * against it to detect a change, and displayFragmentIfNeeded reads it to choose between four
     * and five section fragments.
     */
    public static boolean isMusicActive = false;
    /**
     * Share of the headers container width that slides off-screen when the drawer closes; for
     * example, a 400 px wide container gets a left margin of -340.
     */
    private static final float NAVIGATION_DRAWER_SCALE_FACTOR = 0.85f;
    /**
     * Static and set in onCreate; while it is true, displayFragmentIfNeeded returns without
     * building or showing any fragment.
     */
    private static boolean isLoginNeeded = false;
    public AudioContentCardView mCurrentlyPlayingCard;
    public Fragment currentFragment;
    public CustomHeadersFragment headersFragment;
    private CustomFrameLayout customFrameLayout;
    /**
     * Maps header position to rows fragment, with keys running from 0 upward. Key 0 holds
     * NowPlayingRowsFragment only while music is active, and onFragmentEmpty may replace any entry
     * with an EmptyFragment.
     */
    private LinkedHashMap<Integer, Fragment> fragments;
    private int receivedCategories;
    /**
     * Set to true in onCreate. While it is true, animateSearchBar does nothing and
     * dispatchKeyEvent redirects confirm keys to the rows.
     */
    public boolean navigationDrawerOpen;
    public View mBrandingView;
    public SearchOrbView orbView;
    /**
     * Each flag holds the last requested state of one animation, so a repeated call with the same
     * value returns early; the slide and fade flags are kept apart because the fade methods are
     * also called on their own.
     */
    private boolean mSearchViewShowing = true;
    private boolean mSearchViewShowingFade = true;
    private boolean mBrandingShowing = true;
    private boolean mBrandingShowingFade = true;
    private Handler mHandler;
    private View mHeaderView;
    /**
     * Header position of the current fragment, recomputed when the map is reshaped and passed to
     * the headers fragment together with the music state.
     */
    private int mSelectedPosition;

    @Override
    protected void onResume() {
        // Re-checks the music state each time the screen returns, so the section list matches
        // whether tracks are playing.
        handleMusicService();
        super.onResume();
    }

    @Override
    public void onServiceBinded() {
        // Runs once the music service is bound, so the now-playing section can be added as soon as
        // the service reports active tracks.
        handleMusicService();
    }

    /**
     * Music counts as active only when the service is bound, reports itself active and has a
     * non-empty track list. With a service, the map is rebuilt only when that state changes;
     * without one, the flag is cleared and displayFragmentIfNeeded(true) runs on every call,
     * though it only reshapes a map holding more than four entries.
     */
    private void handleMusicService() {
        if (mMusicService != null) {
            boolean isActive = mMusicService.isActive()
                    && mMusicService.getAudioTracks() != null
                    && mMusicService.getAudioTracks().size() > 0;
            if (isActive != isMusicActive) {
                isMusicActive = isActive;
                displayFragmentIfNeeded(true);
            }
            if (headersFragment != null) {
                headersFragment.setIsPlayingMusic(isMusicActive, mSelectedPosition);
            }
        } else {
            isMusicActive = false;
            displayFragmentIfNeeded(true);
            if (headersFragment != null) {
                headersFragment.setIsPlayingMusic(isMusicActive, mSelectedPosition);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On a non-TV device, the phone home screen starts and this activity finishes; the setup
        // below still runs within this call.
        if (!CoreNationApp.isAndroidTV()) {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(intent);
            finish();
        }

        super.onCreate(savedInstanceState);

        // Starts true along with navigationDrawerOpen, matching toggleHeadersFragment, which sets
        // it to the drawer's open state.
        mShouldBlockLoadingBg = true;
        navigationDrawerOpen = true;

        setContentView(R.layout.activity_main);

        CategoryUtils.sharedInstance().initFilters(getApplicationContext());

        // setColorLeft animates from this color, so it must hold the color the header area shows
        // at startup.
        mLastResColor = R.color.mainRed;

        mBackgroundView = (ImageView) findViewById(R.id.background_view);
        mCurrentlyPlayingCard = (AudioContentCardView) findViewById(R.id.currently_playing_audio_card);
        mBrandingView = findViewById(R.id.branding_view);

        orbView = (SearchOrbView) findViewById(R.id.custom_orb_view);
        orbView.setOrbColor(getResources().getColor(R.color.button_search),
                getResources().getColor(R.color.main));
        orbView.bringToFront();
        orbView.setOnOrbClickedListener(new SearchClickListener(this));
        // mSearchViewShowingFade starts true, so this call passes the guard and fades the orb to
        // alpha 0 while the drawer starts open.
        fadeSearchBar(false);

        // Runs before isLoginNeeded is recomputed below, so it reads the static value left by an
        // earlier instance, which is false on the first launch.
        displayFragmentIfNeeded(false);
        mHandler = new Handler();

        isLoginNeeded = UserSession.sharedInstance().getOAuthRefreshToken() == null;
        if (isLoginNeeded) {   // no refresh token: log in again only if stored credentials exist
            FBUser facebookUser = UserSession.sharedInstance().getFacebookUser(getApplicationContext());
            // With no refresh token, a stored password alone makes this true; with neither a
            // password nor a Facebook user it stays false, and control reaches the token check
            // below.
            isLoginNeeded = UserSession.sharedInstance().getCurrentPassword(getApplicationContext()) != null || facebookUser != null;
        }

        // This activity is the listener, but its callbacks ignore the results of both the login
        // and friends calls.
        if (isLoginNeeded) {
            DataAccessLayer dataAccessLayer = new DataAccessLayer(getApplicationContext(), this);
            dataAccessLayer.callPostWs(DataAccessLayer.WS_TYPE.WsTypeLogin, null);
        } else {
            // With no token, no refresh token and no password there is nothing to authenticate
            // with, so the session is logged out and the method returns before mHeaderView is
            // looked up.
            if (UserSession.sharedInstance().getOAuthToken() == null &&
                    UserSession.sharedInstance().getOAuthRefreshToken() == null &&
                    UserSession.sharedInstance().getCurrentPassword(getApplicationContext()) == null) {
                UserSession.sharedInstance().logoutAndGoHome(getApplicationContext(), mMusicService);
                return;
            }

            DataAccessLayer dataAccessLayer = new DataAccessLayer(getApplicationContext(), this);
            dataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeFriends, null);
        }

        // setColorLeft animates this view's background, so it is null until this line runs.
        mHeaderView = findViewById(R.id.left_headers_dock);
    }

    private boolean checkGlobalSearchIntent() { // opens the detail screen when launched from a global search result
        boolean startDetailView = false;
        Intent i = getIntent();
        String intentAction = i.getAction();
        // Reacts only to a VIEW action (matched case-insensitively) that carries a data string.
        if(intentAction != null && intentAction.equalsIgnoreCase(Intent.ACTION_VIEW) && i.getDataString() != null) {
            Intent intentDetail = null;
            Log.d("TVMainActivity", "intentAction "+intentAction+ " data "+i.getDataString());
           // The content type is chosen by the first SearchContentProvider marker found in the
           // data string, checked in this order, and the id comes from the URI's last path
           // segment; Long.parseLong throws NumberFormatException on a non-numeric segment.
           if (i.getDataString().contains(SearchContentProvider.INTENT_DATA_MOVIES)) {
                Long singleVideoId = Long.parseLong(i.getData().getLastPathSegment());
                intentDetail = TVContentActivity.getIntent(getApplicationContext(), singleVideoId, HomeItemType.Movies);
            } else if (i.getDataString().contains(SearchContentProvider.INTENT_DATA_SHOWS)) {
                Long singleVideoId = Long.parseLong(i.getData().getLastPathSegment());
                intentDetail = TVContentActivity.getIntent(getApplicationContext(), singleVideoId, HomeItemType.TvShows);
           } else if (i.getDataString().contains(SearchContentProvider.INTENT_DATA_MUSIC_ALBUM)) {
                String albumId = i.getData().getLastPathSegment();
                // The album segment has the form "<album>_<track>": "12_34" gives album 12 and
                // track 34, and only the album screen opens.
                Long singleVideoId = Long.parseLong(albumId.substring(0, albumId.indexOf("_")));
                Long trackId = Long.parseLong(albumId.substring(albumId.indexOf("_")+1, albumId.length()));
                intentDetail = TVContentActivity.getIntent(getApplicationContext(), singleVideoId, CoreNationApp.MusicViewType.MusicAlbum);
           } else if (i.getDataString().contains(SearchContentProvider.INTENT_DATA_MUSIC_ARTIST)) {
                Long singleVideoId = Long.parseLong(i.getData().getLastPathSegment());
                intentDetail = TVContentActivity.getIntent(getApplicationContext(), singleVideoId, CoreNationApp.MusicViewType.MusicArtist);
           } else if (i.getDataString().contains(SearchContentProvider.INTENT_DATA_MUSIC_PLAYLIST)) {
                Long singleVideoId = Long.parseLong(i.getData().getLastPathSegment());
                intentDetail = TVContentActivity.getIntent(getApplicationContext(), singleVideoId, CoreNationApp.MusicViewType.MusicPlaylist);
           } else if (i.getDataString().contains(SearchContentProvider.INTENT_DATA_MUSIC_TRACK)) {
                String readId = i.getData().getLastPathSegment();
                // The track segment has three parts split at the first and last underscore:
                // "5_12_7" gives 5, 12 and 7, and the album screen opens for the middle value, 12.
                Long trackId = Long.parseLong(readId.substring(0, readId.indexOf("_")));
                Long albumId = Long.parseLong(readId.substring(readId.indexOf("_")+1, readId.lastIndexOf("_")));
                Long singleVideoId = Long.parseLong(readId.substring(readId.lastIndexOf("_")+1, readId.length()));
                intentDetail = TVContentActivity.getIntent(getApplicationContext(), albumId, CoreNationApp.MusicViewType.MusicAlbum);

           }
            // intentDetail stays null when no marker matches, so nothing starts and the method
            // returns false.
            if (intentDetail != null) {
                startActivity(intentDetail);
                startDetailView = true;
            }
        }
        return startDetailView;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Recommendations start after 2 s, the API status check after 3.5 s and category loading
        // after 5 s; onDestroy removes any of these still pending.
        mHandler.postDelayed(Categories, 5000);
        mHandler.postDelayed(UpdateRecommendations, 2000);
        mHandler.postDelayed(CheckAPIStatus, 3500);

        // The headers fragment is null when login was needed, because displayFragmentIfNeeded
        // returned before creating it.
        if (headersFragment != null)
            headersFragment.setListener();

        updateBackgroundBmp(null);

        checkGlobalSearchIntent();
    }

    public LinkedHashMap<Integer, Fragment> getFragments() {
        return fragments;
    }

    /**
     * Attaches child-focus and focus-search listeners built with this activity;
     * displayFragmentIfNeeded calls this each time it runs.
     */
    private void setupCustomFrameLayout() {
        customFrameLayout.setOnChildFocusListener(new ChildFocusListener(this));
        customFrameLayout.setOnFocusSearchListener(new FocusSearchListener(this));
    }

    /**
     * Pass true to open the drawer and false to close it. The call does nothing if the drawer is
     * already in that state or if either fragment or its view is missing. It is synchronized
     * together with isNavigationDrawerOpen.
     */
    public synchronized void toggleHeadersFragment(boolean open) {
        // True only when the drawer is not yet in the requested state, whatever the variable's
        // name suggests.
        boolean shouldClose = open ? !isNavigationDrawerOpen() : isNavigationDrawerOpen();
        if (!shouldClose || currentFragment == null || headersFragment == null ||
                headersFragment.getView() == null || currentFragment.getView() == null)
            return;

        View headersView = (View) headersFragment.getView().getParent();
        View rowsView = (View) currentFragment.getView().getParent();

        float onScreenX = NAVIGATION_DRAWER_SCALE_FACTOR * headersView.getWidth();

        int oldLeftMargin = ((ViewGroup.MarginLayoutParams)headersView.getLayoutParams()).leftMargin;
        int oldLeftMarginCard = ((ViewGroup.MarginLayoutParams)mCurrentlyPlayingCard.getLayoutParams()).leftMargin;
        int oldRowMargin = ((ViewGroup.MarginLayoutParams)rowsView.getLayoutParams()).leftMargin;

        int newLeftMargin = open ? 0 : (int) (0 - onScreenX);
        // The rows container sits 120 dp from the left with the drawer open and -50 dp with it
        // closed, converted to pixels for this screen.
        int newRowMargin = open ? Utils.convertDpToPixel(this, 120) : Utils.convertDpToPixel(this, -50);

        // The animation works with deltas: opening from a left margin of -340 to 0 gives dx = 340.
        int dx = newLeftMargin - oldLeftMargin;
        int dx2 = newRowMargin - oldRowMargin;

        if (open) {  // refresh the background before the drawer opens
            updateBackgroundBmp(null);
        }

        // Loading the background stays blocked while the drawer is open and is allowed again once
        // it closes.
        mShouldBlockLoadingBg = open;

        // Receives the starting margins of the headers container, the now-playing card and the
        // rows container, together with the two deltas, so it can move all three per frame.
        Animation a = new MarginAnimation(this, headersView,
                oldLeftMargin, dx,
                oldLeftMarginCard, rowsView,
                oldRowMargin, dx2);
        a.setAnimationListener(new NavigationDrawerAnimationListener(this, open));

        if (open) {
            // Opening the drawer hides the search orb; closing leaves the orb to animateSearchBar.
            fadeSearchBar(!open);
        }

        a.setDuration(200);

        ((View) rowsView.getParent()).startAnimation(a);

        // On close, the shown rows fragment brings back its last background, since
        // updateBackgroundBmp(null) ran when the drawer opened.
        if (!open && currentFragment != null) {
            if (currentFragment instanceof CustomRowsFragment) {
                ((CustomRowsFragment)currentFragment).displayLastBg();
            } else if (currentFragment instanceof NowPlayingRowsFragment) {
                ((NowPlayingRowsFragment)currentFragment).displayLastBg();
            }
        }
    }

    /**
     * Returns true if either the headers grid or the rows grid is not idle. Any exception,
     * including the NullPointerException raised when a grid lookup returns null, is printed and
     * counts as not scrolling.
     */
    public final boolean isVerticalScrolling() {
        boolean isVerticalScrolling = false;

        try {
            int isVerticalLeft = getVerticalGridView(headersFragment).getScrollState();
            int isVerticalRight = getVerticalGridView(currentFragment).getScrollState();

            if ((isVerticalLeft != VerticalGridView.SCROLL_STATE_IDLE) || (isVerticalRight != VerticalGridView.SCROLL_STATE_IDLE)) {
                isVerticalScrolling = true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return isVerticalScrolling;
    }

    /**
     * NowPlayingRowsFragment exposes its own grid. For the other fragments, leanback's
     * BaseRowFragment.getVerticalGridView is called through reflection, and any failure leaves the
     * result null.
     */
    public VerticalGridView getVerticalGridView(Fragment fragment) {
        VerticalGridView verticalGridView = null;

        if (fragment instanceof NowPlayingRowsFragment){
            verticalGridView = ((NowPlayingRowsFragment)fragment).getVerticalGridView();
        } else {
            try {
                ClassLoader classLoader = getClassLoader();
                Class rowsFragment = classLoader.loadClass("androidx.leanback.app.BaseRowFragment");
                Method m = rowsFragment.getDeclaredMethod("getVerticalGridView");
                // setAccessible lets the reflective call succeed whatever the method's declared
                // visibility.
                m.setAccessible(true);
                verticalGridView = (VerticalGridView) m.invoke(fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return verticalGridView;
    }

    public synchronized boolean isNavigationDrawerOpen() {
        return navigationDrawerOpen;
    }

    /**
     * Replaces the rows area with the given fragment and then updates the orb, the branding view,
     * the header color and the card's selected state to match it.
     */
    public void updateCurrentFragment(Fragment f) {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.rows_fragment, f)
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .commit();
        currentFragment = f;

        if (orbView != null) {
            // The search orb and branding are hidden on the now-playing and settings screens.
            if (currentFragment != null && (currentFragment instanceof NowPlayingRowsFragment || currentFragment instanceof SettingsFragment)) {
                orbView.setVisibility(View.GONE);
                mBrandingView.setVisibility(View.GONE);
            } else {
                orbView.setVisibility(View.VISIBLE);
                mBrandingView.setVisibility(View.VISIBLE);
            }

            boolean isPlaying = false;

            // Each section has a header color: for example, SeriesRowsFragment gives purple. An
            // EmptyFragment takes the color of its own mHomeItemType.
            if (f != null) {
                if (f instanceof MovieRowsFragment) {
                    setColorLeft(R.color.mainRed);
                } else if (f instanceof SeriesRowsFragment) {
                    setColorLeft(R.color.mainPurple);
                } else if (f instanceof MusicRowsFragment) {
                    setColorLeft(R.color.mainBlue);
                } else if (f instanceof NowPlayingRowsFragment) {
                    setColorLeft(R.color.mainGreen);
                    isPlaying = true;
                } else if (f instanceof SettingsFragment) {
                    setColorLeft(R.color.button_search);
                } else if (f instanceof EmptyFragment) {
                    EmptyFragment emptyFragment = (EmptyFragment)f;
                    if (emptyFragment.mHomeItemType == HomeItemType.Movies) {
                        setColorLeft(R.color.mainRed);
                    } else if (emptyFragment.mHomeItemType == HomeItemType.TvShows) {
                        setColorLeft(R.color.mainPurple);
                    } else if (emptyFragment.mHomeItemType == HomeItemType.Musics) {
                        setColorLeft(R.color.mainBlue);
                    }
                }
            }
            // The card is marked selected only while the now-playing section is shown.
            if (mCurrentlyPlayingCard != null)
                mCurrentlyPlayingCard.setSelected(isPlaying);
        }

    }

    /**
     * Animates mHeaderView's background from the last color to the new one over 1 s. ArgbEvaluator
     * interpolates each channel rather than the packed int. The new color is then stored, so the
     * next call starts from it.
     */
    private void setColorLeft(int color) {
        Integer currentColor = getResources().getColor(mLastResColor);
        Integer colorFrom = currentColor;
        Integer colorTo = getResources().getColor(color);

        ObjectAnimator animation = ObjectAnimator.ofInt(mHeaderView, "backgroundColor",
                colorFrom, colorTo);

        animation.setDuration(1000);
        animation.setEvaluator(new ArgbEvaluator());
        animation.start();

        if (orbView != null) {
            // The orb's first color is fixed by a resource id, and its second color follows the
            // header color.
            SearchOrbView.Colors orbColors = new SearchOrbView.Colors(getResources().getColor(2131689638),
                    colorTo);
            orbView.setOrbColors(orbColors);
        }

        mLastResColor = color;
        // The background image is tinted with the same color as the header area.
        mBackgroundView.setColorFilter(colorTo);
    }

    @Override
    public boolean onSearchRequested() {
        startActivity(new Intent(this, SearchActivity.class));
        return true;
    }

    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE wsType, Object result, Map<String, String> params, boolean fromCache) {
        return null;
    }

    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE wsType, Object result, Object toReturn, boolean fromCache) {

    }

    @Override
    public void onFail(DataAccessLayer.WS_TYPE wsType, VolleyError error) {

    }

    @Override
    public void onThreadFinished(DataAccessLayer.WS_TYPE wsType, Map<String, String> params, boolean fromCache) {

    }

    /**
     * Builds the section map on the first call. On later calls with isUpdatingCards set, it adds
     * or removes the now-playing entry at key 0. It commits a fragment transaction only when
     * something new must be shown.
     */
    private void displayFragmentIfNeeded(boolean isUpdatingCards) {
        if (isLoginNeeded)
            return;

        boolean needTransaction = false;

        // The headers fragment is created once and reused across later calls.
        if (headersFragment == null) {
            headersFragment = new CustomHeadersFragment();
        }

        if (fragments == null || isUpdatingCards) {
            if (fragments == null) {
                fragments = new LinkedHashMap<>();
                // The initial layout depends on the music state at that moment: five sections with
                // now-playing first, or four without it.
                if (isMusicActive) {
                    fragments.put(0, new NowPlayingRowsFragment());
                    fragments.put(1, MovieRowsFragment.newInstance(1, this));
                    fragments.put(2, SeriesRowsFragment.newInstance(2, this));
                    fragments.put(3, MusicRowsFragment.newInstance(3, this));
                    fragments.put(4, new SettingsFragment());
                    mCurrentlyPlayingCard.setVisibility(View.VISIBLE);
                    needTransaction = true;
                } else {
                    fragments.put(0, MovieRowsFragment.newInstance(0, this));
                    fragments.put(1, SeriesRowsFragment.newInstance(1, this));
                    fragments.put(2, MusicRowsFragment.newInstance(2, this));
                    fragments.put(3, new SettingsFragment());
                    mCurrentlyPlayingCard.setVisibility(View.GONE);
                    needTransaction = true;
                }
            } else {
                if (isMusicActive) {
                    // Shifts every entry up by one: {0 Movies, 1 Series, 2 Music, 3 Settings}
                    // becomes {0 NowPlaying, 1 Movies, 2 Series, 3 Music, 4 Settings}. The
                    // selected position is then recomputed from the current fragment's type.
                    LinkedHashMap<Integer, Fragment> values = new LinkedHashMap<>(4);
                    values.put(0, new NowPlayingRowsFragment());
                    values.put(1, fragments.get(0));
                    values.put(2, fragments.get(1));
                    values.put(3, fragments.get(2));
                    values.put(4, fragments.get(3));
                    fragments = values;

                    if (currentFragment != null) {
                        if (currentFragment instanceof MovieRowsFragment) {
                            mSelectedPosition = 1;
                        } else if (currentFragment instanceof SeriesRowsFragment) {
                            mSelectedPosition = 2;
                        } else if (currentFragment instanceof MusicRowsFragment) {
                            mSelectedPosition = 3;
                        } else if (currentFragment instanceof SettingsFragment) {
                            mSelectedPosition = 4;
                        }
                    }
                    mCurrentlyPlayingCard.setVisibility(View.VISIBLE);
                } else {
                    // A map with more than four entries still holds the now-playing section at key
                    // 0, which is dropped here while the rest shift down by one.
                    if (fragments.size() > 4) {
                        LinkedHashMap<Integer, Fragment> values = new LinkedHashMap<>(3);
                        values.put(0, fragments.get(1));
                        values.put(1, fragments.get(2));
                        values.put(2, fragments.get(3));
                        values.put(3, fragments.get(4));
                        fragments = values;

                        if (currentFragment != null) {
                            if (currentFragment instanceof MovieRowsFragment) {
                                mSelectedPosition = 0;
                            } else if (currentFragment instanceof SeriesRowsFragment) {
                                mSelectedPosition = 1;
                            } else if (currentFragment instanceof MusicRowsFragment) {
                                mSelectedPosition = 2;
                            } else if (currentFragment instanceof SettingsFragment) {
                                mSelectedPosition = 3;
                            }
                        }
                        mCurrentlyPlayingCard.setVisibility(View.GONE);
                    }
                }
            }
        }
        if (mCurrentlyPlayingCard != null) {
            mCurrentlyPlayingCard.setIsHeader();
        }

        if (currentFragment == null) {
            currentFragment = fragments.get(0);
            needTransaction = true;
        }

        // The frame layout is looked up by a fixed resource id on every call, and its listeners
        // are attached again each time.
        customFrameLayout = (CustomFrameLayout) findViewById(2131821239);
        setupCustomFrameLayout();

        // Reshaping the map alone commits nothing; a transaction happens only on the first build
        // or when no fragment has been shown yet.
        if (!needTransaction) return;
        FragmentTransaction t = getFragmentManager().beginTransaction();
        // The tags let each fragment be found again by name in the fragment manager.
        t.replace(R.id.left_headers_dock, headersFragment, "CustomHeadersFragment")
                .replace(R.id.rows_fragment, currentFragment, "CustomRowsFragment");
        t.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        t.commit();
    }

    /**
     * Slides the search orb in or out. The call is skipped when the orb is already in that state
     * or the drawer is open, then the orb fades to match.
     */
    public void animateSearchBar(boolean show) {
        if (orbView == null) return;

        if (mSearchViewShowing == show || navigationDrawerOpen) return;

        if (orbView.getLayoutParams() == null) {
            return;
        }

        // Shown sits at a 32 dp top margin; hidden is minus 1.5 times the height, so a 60 px orb
        // gets -(60 + 30) = -90.
        int newTopMargin = show ? Utils.convertDpToPixel(this, 32) :
                -(orbView.getHeight() + orbView.getHeight() / 2);

        mSearchViewShowing = show;

        ValueAnimator animator = ValueAnimator.ofInt(newTopMargin);
        animator.setDuration(160);
        ValueAnimator.AnimatorUpdateListener listener = new OrbMarginAnimatorListener(this);
        // The animated value ends at newTopMargin, and OrbMarginAnimatorListener receives each
        // frame's value.
        animator.addUpdateListener(listener);
        animator.start();

        fadeSearchBar(show);
    }

    public void fadeSearchBar(boolean show) {
        if (orbView == null) return;

        if (mSearchViewShowingFade == show) return;

        if (orbView.getLayoutParams() == null) {
            return;
        }

        mSearchViewShowingFade = show;

        // Fades the orb to full or zero opacity over 150 ms. It keeps its own flag, so it can run
        // without a slide.
        ObjectAnimator animator = ObjectAnimator.ofFloat(orbView, "alpha", show ? 1.0f : 0.0f);
        animator.setDuration(150);
        animator.start();
    }

    /**
     * Works like animateSearchBar but for the branding view, with a 40 dp shown margin and no
     * drawer check.
     */
    public void animateBranding(boolean show) {
        if (mBrandingView == null) return;

        if (mBrandingShowing == show) return;

        if (mBrandingView.getLayoutParams() == null) {
            return;
        }

        int newTopMargin = show ? Utils.convertDpToPixel(this, 40) :
                -(mBrandingView.getHeight() + mBrandingView.getHeight() / 2);

        mBrandingShowing = show;

        ValueAnimator animator = ValueAnimator.ofInt(newTopMargin);
        animator.setDuration(160);
        ValueAnimator.AnimatorUpdateListener listener = new BrandingMarginAnimatorListener(this);
        animator.addUpdateListener(listener);
        animator.start();

        fadeBranding(show);
    }

    public void fadeBranding(boolean show) {
        if (mBrandingView == null) return;

        if (mBrandingShowingFade == show) return;

        if (mBrandingView.getLayoutParams() == null) {
            return;
        }

        mBrandingShowingFade = show;

        ObjectAnimator animator = ObjectAnimator.ofFloat(mBrandingView, "alpha", show ? 1.0f : 0.0f);
        animator.setDuration(150);
        animator.start();
    }



    @Override
    public void onDestroy() {
        // Removes the scheduled runnables so none runs after the activity is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacks(Categories);
            mHandler.removeCallbacks(UpdateRecommendations);
            mHandler.removeCallbacks(CheckAPIStatus);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first back press reopens the drawer and focuses the headers grid; only when the
        // drawer is already open does back fall through to the default handling.
        if (!isNavigationDrawerOpen()) {
            toggleHeadersFragment(true);
            if (headersFragment != null) {
                VerticalGridView v = getVerticalGridView(headersFragment);
                if (v != null) {
                    v.requestFocus();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * These runnables are built with this activity when the instance is constructed; onPostCreate
     * posts the first three, and onDestroy removes them.
     */
    private Runnable CheckAPIStatus = new UpdatePopupRunnable(this);

    private Runnable UpdateRecommendations = new StartRecommendationServiceRunnable(this);

    private Runnable Categories = new LoadCategoriesRunnable(this);

    /**
     * Public so it can be posted from outside; this class only creates it.
     */
    public Runnable FadeSearchBar = new FadeSearchBarRunnable(this);

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) { // while the drawer is open, confirm keys move the focus to the rows
        if (navigationDrawerOpen && event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_BUTTON_THUMBL:
                case KeyEvent.KEYCODE_BUTTON_THUMBR:
                case KeyEvent.KEYCODE_BUTTON_A:
                case KeyEvent.KEYCODE_A:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // The event is consumed only when the rows fragment has a view; otherwise it
                    // falls through to normal dispatch.
                    if (currentFragment != null && currentFragment.getView() != null) {
                        // Posting defers the focus move until the current key dispatch has
                        // finished.
                        mHandler.post(FocusToRight);
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private Runnable FocusToRight = new RequestFocusRunnable(this);

    @Override
    public void onFragmentEmpty(int position) {
        if (fragments == null) return;

        Fragment fragmentAtPosition = fragments.get(position);
        if (fragmentAtPosition != null &&
                fragmentAtPosition instanceof EmptyFragment) return;

        HomeItemType type = HomeItemType.Movies;
        if (fragmentAtPosition instanceof SeriesRowsFragment) {
            type = HomeItemType.TvShows;
        } else if (fragmentAtPosition instanceof MusicRowsFragment) {
            type = HomeItemType.Musics;
        }

        EmptyFragment emptyFragment = EmptyFragment.newInstance(type);
        fragments.put(position, emptyFragment);
        // When the emptied section is the one on screen, the headers adapter and selection are
        // refreshed at that position.
        if (fragmentAtPosition == currentFragment) {
            if (headersFragment != null) {
                headersFragment.setHeaderAdapter(position);
                headersFragment.updateSelectedFragment(position);
            }
        }
    }

    @Override
    public void isPlaying(boolean isPlaying) {
        // Refreshes the card with the current track only while music is active and the service has
        // current content.
        if (isMusicActive && mCurrentlyPlayingCard != null && mMusicService.getCurrentContent() != null) {
            mCurrentlyPlayingCard.setContent(mMusicService.getCurrentTrack());
        }
    }
}
