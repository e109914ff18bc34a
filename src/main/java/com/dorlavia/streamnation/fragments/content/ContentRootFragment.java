/*
 * Hosts a swipeable pager of detail pages, one per content id, and picks a movie, TV show, album,
 * artist or playlist page for each position from the type in its arguments and from whether the
 * device is a tablet. The static factories pack the item, id array, start position, banner flag
 * and type into arguments. onCreateView reads them back, builds the adapter over the ids and jumps
 * to the start position. Child pages send titles and movie details back through the listener
 * interface, and only the page on screen may change the action bar. Banner panel callbacks set a
 * static flag and the padding on the current page and its neighbours, and page views are sent as
 * analytics events.
 */
package com.dorlavia.streamnation.fragments.content;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.CoreNationApp.MusicViewType;
import com.dorlavia.adapters.SmartSupportFragmentStatePagerAdapter;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.fragments.content.tablet.ArtistTabletFragment;
import com.dorlavia.streamnation.fragments.content.tablet.MovieTabletFragment;
import com.dorlavia.streamnation.fragments.content.tablet.TVShowTabletFragment;
import com.dorlavia.streamnation.view.ContentViewHeader;
import com.dorlavia.utils.Connectivity;
import com.dorlavia.utils.MixpanelUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.fragment.app.FragmentManager;


public class ContentRootFragment extends CustomActionbarFragment
        implements ViewPager.OnPageChangeListener, ContentChildFragment.ContentChildListener {

    /**
     * One pager page per id. It stays null when the arguments carry no ids, which gives an empty
     * pager.
     */
    long[] mIds;
    private ViewPager mViewPager;
    private ContentPagerAdapter mContentPagerAdapter;
    private HomeItemType mHomeItemType;
    private MusicViewType mMusicViewType;
    /**
     * Index of the page on screen. onPageSelected keeps it current and onSaveInstanceState stores
     * it, so a recreated fragment returns to the same page.
     */
    private int mPosition;
    /**
     * Static so the static nested ContentPagerAdapter can read them while building pages. Every
     * instance of this fragment shares them, so the last value written wins.
     */
    static boolean mIsTablet, mIsBannerShowing;

    /**
     * Music variant: the MusicViewType goes under its own key, which onCreateView checks first and
     * which forces the home type to Musics.
     */
    public static ContentRootFragment newInstance(Object item, MusicViewType type, long[] ids, int position, boolean showBanner) {

        ContentRootFragment contentRootFragment = new ContentRootFragment();

        Bundle bundle = getBundleArgs(item, ids, position, showBanner);
        bundle.putSerializable("arg_music_type", type);

        contentRootFragment.setArguments(bundle);

        return contentRootFragment;
    }

    public static ContentRootFragment newInstance(Object item, HomeItemType type, long[] ids, int position, boolean showBanner) {

        ContentRootFragment contentRootFragment = new ContentRootFragment();

        Bundle bundle = getBundleArgs(item, ids, position, showBanner);
        bundle.putSerializable("arg_content_type", type);

        contentRootFragment.setArguments(bundle);
        return contentRootFragment;
    }

    /**
     * The item is cast to Serializable, so a non-serializable object throws ClassCastException
     * here. A null item or null ids are simply left out. The position is stored as a boxed
     * Integer, which getInt still reads back.
     */
    private static Bundle getBundleArgs(Object mediaItem, long[] ids, int position, boolean showBanner) {

        Bundle bundle = new Bundle();

        if (mediaItem != null)
            bundle.putSerializable("arg_content_object", (Serializable) mediaItem);
        bundle.putSerializable("arg_content_position", position);

        if (ids != null)
            bundle.putSerializable("arg_content_ids", ids);

        bundle.putBoolean("arg_content_showbanner", showBanner);
        return bundle;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same key name as the arguments, so onCreateView reads the position under one
        // name from either bundle.
        outState.putInt("arg_content_position", mPosition);

        if (mTitleTextView != null && mTitleTextView.getText() != null) {
            outState.putString("arg_content_title", mTitleTextView.getText().toString());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_root_media_content, container, false);

        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);

        // Must be set before the adapter exists, because getItem reads this static to choose
        // between tablet and phone pages.
        mIsTablet = getResources().getBoolean(R.bool.is_tablet);

        // A present music type takes priority over any content type in the arguments.
        mMusicViewType = (MusicViewType) getArguments().get("arg_music_type");

        if (mMusicViewType != null) {
            mHomeItemType = HomeItemType.Musics;
        } else {
            mHomeItemType = (HomeItemType) getArguments().get("arg_content_type");
        }

        // The static flag is only overwritten when the key is present; otherwise the value from an
        // earlier instance or panel callback stays.
        if (getArguments().containsKey("arg_content_showbanner"))
            mIsBannerShowing = getArguments().getBoolean("arg_content_showbanner", false);

        //The ids are only read when they were passed in
        if (getArguments().containsKey("arg_content_ids")) {
            mIds = getArguments().getLongArray("arg_content_ids");
        }


        //Restore the position and title when recreated
        if (savedInstanceState == null) {

            mPosition = getArguments().getInt("arg_content_position");

        } else {

            mPosition = savedInstanceState.getInt("arg_content_position");
            String title = savedInstanceState.getString("arg_content_title");

            if (title != null) {
                // The title view is only bound in the parent's onViewCreated, which is why
                // onViewCreated below applies the saved title again.
                setTitle(title, mPosition);
            }
        }

        // The listener is held weakly so the adapter does not keep this fragment alive; getItem
        // yields null once the reference is empty.
        mContentPagerAdapter = new ContentPagerAdapter(getChildFragmentManager(), mHomeItemType, mMusicViewType, mIds, new WeakReference<ContentChildFragment.ContentChildListener>(this));

        mViewPager.setAdapter(mContentPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        // Must follow setAdapter, since the pager can only move to a position the adapter reports.
        mViewPager.setCurrentItem(mPosition);

        // Tags the first page view by its type; later swipes are tagged from onPageSelected
        // instead.
        if (mHomeItemType == HomeItemType.Movies) {

            tagEvent("Movie");

        } else if (mHomeItemType == HomeItemType.TvShows) {

            tagEvent("Show");

        } else if (mHomeItemType == HomeItemType.Musics) {

            if (mMusicViewType == MusicViewType.MusicAlbum) {

                tagEvent("Album");

            } else if (mMusicViewType == MusicViewType.MusicArtist) {

                tagEvent("Artist");

            } else if (mMusicViewType == MusicViewType.MusicPlaylist) {

                tagEvent("Playlist");

            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super binds the title, subtitle and close views, so the saved title below has a view to
        // land in.
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {

            String title = savedInstanceState.getString("arg_content_title");

            if (title != null) {
                setTitle(title, mPosition);
            }


            // After recreation the child fragments belong to the old instance, so the current page
            // and its neighbours are linked to this new one.
            if (mContentPagerAdapter != null && mContentPagerAdapter.getCount() > 0) {

                for (ContentChildUniversalFragment fragment : getFragments(mViewPager.getCurrentItem())) {
                    if (fragment != null) {
                        fragment.setChildListener(this);
                    }
                }
            }

            // A second pass over every restored child covers pages the adapter has not registered
            // yet.
            List<Fragment> fragmentList = getChildFragmentManager().getFragments();

            if (fragmentList != null && !fragmentList.isEmpty()) {
                for (Fragment fragment : fragmentList) {
                    if (fragment != null && fragment instanceof ContentChildUniversalFragment) {
                        ((ContentChildUniversalFragment) fragment).setChildListener(this);
                    }
                }
            }
        }
    }

    @Override
    public void setTitle(String title, int position) {

        // The pager keeps pages beside the current one alive as well, so titles from pages that
        // are not on screen are ignored.
        if (mTitleTextView != null)
            if (mViewPager != null && mViewPager.getCurrentItem() == position) {

                mTitleTextView.setText(title);

            }
    }

    /**
     * A null movie hides the subtitle row. Otherwise the row is filled from the movie: year, then
     * duration joined as "<year>  |  <duration>", or the duration alone when there is no year
     * text.
     */
    @Override
    public void setSubtitle(Movie movie, int position) {

        if (mActionBarSubtitle != null)
            if (mViewPager != null && mViewPager.getCurrentItem() == position) {

                if (movie == null) {
                    mActionBarSubtitle.setVisibility(View.GONE);
                } else {

                    View starImageView = mActionBarSubtitle.findViewById(R.id.media_subtitle_star_ImageView);
                    TextView ratingTextView = (TextView) mActionBarSubtitle.findViewById(R.id.media_subtitle_rating_TextView);
                    ImageView mpaaImageView = (ImageView) mActionBarSubtitle.findViewById(R.id.media_subtitle_mpaa_ImageView);

                    TextView subTitle = (TextView) mActionBarSubtitle.findViewById(R.id.media_subTitle_TextView);
                    TextView description = (TextView) mActionBarSubtitle.findViewById(R.id.media_description_TextView);

                    String subtitle_text = ContentViewHeader.getYearFromDate(movie.getReleaseDate());

                    String duration_text = Utils.getDurationMovie((long) movie.getDuration());

                    if (duration_text != null && duration_text.length() > 0) {

                        if (subtitle_text != null && subtitle_text.length() > 0)
                            subtitle_text += "  |  " + duration_text;
                        else
                            subtitle_text = duration_text;

                    }

                    // With a positive rating the star and "<rating> IMDb" show. Otherwise the text
                    // is emptied so the separator step below adds nothing.
                    if (movie.getRating() > 0) {

                        starImageView.setVisibility(View.VISIBLE);
                        ratingTextView.setText(movie.getRating() + " IMDb");
                        ratingTextView.setVisibility(View.VISIBLE);
                    } else {
                        starImageView.setVisibility(View.GONE);
                        ratingTextView.setText("");
                        ratingTextView.setVisibility(View.GONE);
                    }

                    // The result is used as a drawable resource id; zero or less means there is no
                    // badge to show.
                    int mpaaDrawable = ContentUtils.getMpaaRating(movie.getMpaaRating());

                    if (mpaaDrawable > 0) {

                        mpaaImageView.setImageResource(mpaaDrawable);
                        mpaaImageView.setVisibility(View.VISIBLE);
                    } else {
                        // The "  |  " separator is only appended when a rating text exists and no
                        // badge is shown.
                        if (ratingTextView.getText() != null && ratingTextView.getText().length() > 0)
                            ratingTextView.setText(ratingTextView.getText() + "  |  ");
                        mpaaImageView.setVisibility(View.GONE);

                    }

                    // Sets the title directly rather than through setTitle; the position check
                    // above already holds.
                    mTitleTextView.setText(movie.getName());
                    subTitle.setText(subtitle_text);
                    description.setText(ContentViewHeader.getGenres(movie.getGenres()));

                    mActionBarSubtitle.setVisibility(View.VISIBLE);
                }
            }
    }

    @Override
    public void onCloseClicked() {

        // Close first dismisses an open sources view on the current page. Only when nothing was
        // hidden does it fall back to the parent's back action.
        if (!hideSource())
            super.onCloseClicked();
    }

    /**
     * Phone only: on tablets it returns false, so close and back proceed normally. It returns what
     * the current child's hideSources reports.
     */
    protected boolean hideSource() {

        if (mContentPagerAdapter != null && !mIsTablet) {

            ContentChildFragment currentFragment = (ContentChildFragment) mContentPagerAdapter.getRegisteredFragment(mViewPager.getCurrentItem());

            if (currentFragment != null && currentFragment.isShowingSource()) {
                return currentFragment.hideSources();
            }
        }

        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Recorded before the tablet check, so the saved position is also correct on tablets.
        mPosition = position;

        // On tablets a swipe neither updates the bar nor sends an event.
        if (mContentPagerAdapter != null && !mIsTablet) {
            Fragment fragment = mContentPagerAdapter.getRegisteredFragment(position);

            if (fragment != null) {

                ContentChildFragment currentFragment = (ContentChildFragment) fragment;

                setTitle(currentFragment.getTitle(), position);
                setSubtitle(currentFragment.getMovie(), position);

                if(currentFragment instanceof MovieChildFragment){

                    tagEvent("Movie");

                }else if (currentFragment instanceof TVShowChildFragment){

                    tagEvent("Show");

                }else if (currentFragment instanceof AlbumChildFragment){

                    tagEvent("Album");

                }else if (currentFragment instanceof ArtistChildFragment){

                    tagEvent("Artist");

                }else if (currentFragment instanceof PlaylistChildFragment){

                    tagEvent("Playlist");

                }
            }
        }
    }
    /**
     * Sends the content type and the network tag value. It is skipped when the fragment has no
     * activity, and a JSON error is printed and the event dropped.
     */
    private void tagEvent(String mediaTypeTag){

        if (getActivity() != null) {

            try {

                JSONObject info = new JSONObject();
                info.put("Content", mediaTypeTag);
                info.put("Network", Connectivity.getTagValue(getActivity()));

                MixpanelUtils.getInstance().tagEvent("Content Overlay View", info);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Returns true only when the back press was used up by hiding sources.
     */
    public boolean onBackPressed() {
        return hideSource();
    }

    @Override
    public void onDestroy() {

        // Drops the adapter and view references so the destroyed view hierarchy is not held; the
        // parent also clears its own fields.
        if (mContentPagerAdapter != null) {
            mContentPagerAdapter = null;
        }

        mTitleTextView = null;
        mViewPager = null;

        super.onDestroy();
    }

    /**
     * Collapsed and anchored both mark the banner as showing and add padding to the loaded pages
     * around the current one. Pages created later read the static flag through getItem.
     */
    public void onPanelCollapsed(View view) {

        mIsBannerShowing = true;

        if (mViewPager != null)
            for (ContentChildUniversalFragment fragment : getFragments(mViewPager.getCurrentItem())) {
                if (fragment != null) {
                    fragment.setShouldAddPadding(true);
                }
            }
    }

    /**
     * Only the flag changes here; padding on existing pages is left as it was.
     */
    public void onPanelExpanded(View view) {
        mIsBannerShowing = true;
    }

    public void onPanelAnchored(View view) {

        mIsBannerShowing = true;

        if (mViewPager != null)
            for (ContentChildUniversalFragment fragment : getFragments(mViewPager.getCurrentItem())) {
                if (fragment != null) {
                    fragment.setShouldAddPadding(true);
                }
            }
    }

    /**
     * Hiding the banner clears the flag and removes the padding from the current page and its
     * neighbours.
     */
    public void onPanelHidden(View view) {

        mIsBannerShowing = false;

        if (mViewPager != null)
            for (ContentChildUniversalFragment fragment : getFragments(mViewPager.getCurrentItem())) {
                if (fragment != null) {
                    fragment.setShouldAddPadding(false);
                }
            }

    }

    /**
     * Gathers the pages at position - 1, position and position + 1 from the adapter. Null results
     * are skipped, so the list holds zero to three pages.
     */
    private ArrayList<ContentChildUniversalFragment> getFragments(int position) {

        ArrayList<ContentChildUniversalFragment> fragmentArrayList = new ArrayList<>(3);

        if (mContentPagerAdapter != null) {

            ContentChildUniversalFragment fragment = (ContentChildUniversalFragment) mContentPagerAdapter.getRegisteredFragment(position - 1);

            if (fragment != null)
                fragmentArrayList.add(fragment);


            fragment = (ContentChildUniversalFragment) mContentPagerAdapter.getRegisteredFragment(position);

            if (fragment != null)
                fragmentArrayList.add(fragment);


            fragment = (ContentChildUniversalFragment) mContentPagerAdapter.getRegisteredFragment(position + 1);

            if (fragment != null)
                fragmentArrayList.add(fragment);
        }

        return fragmentArrayList;
    }

    /**
     * One page per id. It is static and nested, so it reads the outer class's static tablet and
     * banner flags instead of fields of the fragment.
     */
    public static class ContentPagerAdapter extends SmartSupportFragmentStatePagerAdapter {

        private WeakReference<ContentChildFragment.ContentChildListener> mWeakContentChildListener;

        private HomeItemType mHomeItemType;

        private MusicViewType mMusicViewType;
        private long[] mIds;

        public ContentPagerAdapter(FragmentManager fm, HomeItemType type, MusicViewType musicType, long[] ids, WeakReference<ContentChildFragment.ContentChildListener> contentChildListener) {

            super(fm);
            mHomeItemType = type;
            mMusicViewType = musicType;
            mWeakContentChildListener = contentChildListener;
            mIds = ids;


        }

        /*
        * Return the Fragment associated with a specified position.
        */
        @Override
        public Fragment getItem(int position) {

            ContentChildUniversalFragment child = null;

            // Once the listener reference is empty, no page is built and null is returned.
            if (mWeakContentChildListener != null && mWeakContentChildListener.get() != null) {
                if (mHomeItemType == HomeItemType.Movies) {
                    child = mIsTablet ? MovieTabletFragment.newInstance(mIds[position], mWeakContentChildListener.get(), position, mIsBannerShowing) : MovieChildFragment.newInstance(mIds[position], mWeakContentChildListener.get(), position, mIsBannerShowing);
                } else if (mHomeItemType == HomeItemType.TvShows) {
                    child = mIsTablet ? TVShowTabletFragment.newInstance(mIds[position], mWeakContentChildListener.get(), position, mIsBannerShowing) : TVShowChildFragment.newInstance(mIds[position], mWeakContentChildListener.get(), position, mIsBannerShowing);
                } else if (mHomeItemType == HomeItemType.Musics) {

                    // On tablets album ids open ArtistTabletFragment's id-only factory and artist
                    // ids its (null, id) factory. Playlists use the phone page on both kinds of
                    // device. Any other music type falls back to a TV show page.
                    if (mMusicViewType == MusicViewType.MusicAlbum) {
                        child = mIsTablet ? ArtistTabletFragment.newInstance(mIds[position], mIsBannerShowing) : AlbumChildFragment.newInstance(mIds[position], mWeakContentChildListener.get(), position, mIsBannerShowing);
                    } else if (mMusicViewType == MusicViewType.MusicArtist) {
                        child = mIsTablet ? ArtistTabletFragment.newInstance(null, mIds[position], mIsBannerShowing) : ArtistChildFragment.newInstance(mIds[position], mWeakContentChildListener.get(), position, mIsBannerShowing);
                    } else if (mMusicViewType == MusicViewType.MusicPlaylist) {
                        child = PlaylistChildFragment.newInstance(mIds[position], mWeakContentChildListener.get(), position, mIsBannerShowing);
                    } else
                        child = TVShowChildFragment.newInstance(mIds[position], mWeakContentChildListener.get(), position, mIsBannerShowing);
                }
            }

            return child;
        }


        /*
        * Return the number of views available.
        */

        @Override
        public int getCount() {
            // Null ids give zero pages.
            return mIds == null ? 0 : mIds.length;
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every data-set change drop all pages and rebuild them through
            // getItem.
            return POSITION_NONE;
        }

        /**
         * Also empties the listener reference, so later getItem calls return null.
         */
        @Override
        public void clear() {

            super.clear();

            if (mWeakContentChildListener != null) {
                mWeakContentChildListener.clear();
                mWeakContentChildListener = null;
            }
        }


    }
}
