/*
 * Hosts the home screen's tabbed pager, whose sliding tab strip hides and returns as child pages
 * scroll. A ViewPager uses the nested state adapter, which builds one child fragment per tab based
 * on the selected category filter. Child pages report scroll amounts through moveTabView. That
 * method adds up movement in one direction and, past the thresholds, calls showBars or hideBars to
 * animate the strip and the activity's action bar. Page selection updates the static current page
 * and HomeActivity.sHomeItemType, saves the index in UserSession, refreshes the title and menu,
 * and logs an analytics event. The host must implement TabRootFragmentInterface and is cast to
 * HomeActivity.
 */
package com.dorlavia.streamnation.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dorlavia.CoreNationApp.FilterScreen;
import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.adapters.SmartFragmentStatePagerAdapter;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.utils.CategoryUtils;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.FilterActivity;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.activities.SearchActivity;
import com.dorlavia.streamnation.fragments.music.AlbumListFragment;
import com.dorlavia.streamnation.fragments.music.AlbumTabletGridFragment;
import com.dorlavia.streamnation.fragments.music.ArtistListFragment;
import com.dorlavia.streamnation.fragments.music.ArtistTabletGridFragment;
import com.dorlavia.streamnation.fragments.music.PlaylistListFragment;
import com.dorlavia.streamnation.fragments.music.PlaylistTabletGridFragment;
import com.dorlavia.streamnation.fragments.music.TrackListFragment;
import com.dorlavia.streamnation.fragments.music.UnrecognizedListFragment;
import com.dorlavia.streamnation.fragments.settings.SettingsFragment;
import com.dorlavia.utils.MixpanelUtils;
import com.dorlavia.views.PagerSlidingTabStrip;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TabRootBarRunnable;
import unnamed.TabRootPageRunnable;

public class TabRootFragment extends Fragment implements ViewPager.OnPageChangeListener, TabChildFragment.TabChildFragmentListener {

	public static final String ARG_OBJECT_TYPE = "object_type";
	public static final String ARG_POSITION = "item_position";
	public static final String ARG_LAST_SUBSECTION = "item_subsection";

	public ViewPager mViewPager;
	/**
	 * Static, so it survives recreation; restored from UserSession in onCreateView and mapped to a
	 * tab by getFilterCategory and getHomeItemType.
	 */
	public static int mCurrentPage = 0;
    public boolean mIsBarShowing = true;
    private boolean mWasShowingForPanel = false;
	/**
	 * Static so the static nested adapter can read it; its length is the page count.
	 */
	static String[] mTabsTitle;
	static boolean isTablet;
	private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Reset to false in onViewCreated, set true by onPageSelected and by getItem when it builds a
     * pages 0–2 fragment.
     */
    static boolean mPageSelected = false;
    public static boolean sIsProgramaticMove = false;

	private Handler mAnimationHandler;

	// Quick return pattern
	private float mConsecutivePixels;
    /**
     * The previous call's dispY, read by the next call to keep showing bars during a sustained
     * positive move.
     */
    private float mPreviousMoveInPixel;
	private float mQuickReturnTolerance;
    /**
     * A single move beyond this shows or hides at once; e.g. if min_scroll_fast resolves to 10 px,
     * the threshold is 30 px.
     */
    private float mQuickReturnFastScroll;
	/**
	 * Header height, used as the upper clamp for the tab position in moveTabView.
	 */
	private float mInitialTabPosition;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	/**
	 * On tablets a wrapping container view, on phones the strip itself; all show and hide
	 * animations target this view.
	 */
	public View mPagerSlidingTabStripContainer;

	// For callback to activity
	private TabRootFragmentInterface mTabRootFragmentInterface;

	public TabRootFragment() {

	}

	public static TabRootFragment newInstance() {
		return new TabRootFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tab_root, container, false);

		isTablet = getResources().getBoolean(R.bool.is_tablet);
		// Must be restored before onSectionAttached below reports it to the host.
		mCurrentPage = UserSession.sharedInstance().getLastIndex(getActivity());

		mAnimationHandler = new Handler();
		mTabsTitle = getResources().getStringArray(R.array.home_page_title);

		// Create the adapter that will return a fragment for each of the primary sections
		// of the app.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), this);

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Space between 2 pages
		mViewPager.setPageMargin((int) getResources().getDimension(R.dimen.pager_margin));
		mViewPager.setOnPageChangeListener(this);

		mPagerSlidingTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.sliding_tabs);
		mPagerSlidingTabStrip.setViewPager(mViewPager);
		mPagerSlidingTabStrip.setOnPageChangeListener(this);

		if (isTablet)
			mPagerSlidingTabStripContainer = rootView.findViewById(R.id.sliding_tabs_container);	
		else
			mPagerSlidingTabStripContainer = mPagerSlidingTabStrip;

		// Tells the host which section is current.
		mTabRootFragmentInterface.onSectionAttached(mCurrentPage);

		// Getting pixels for scroll listener
		mQuickReturnTolerance = getResources().getDimension(R.dimen.min_scroll_tolerance);
        mQuickReturnFastScroll = 3 * getResources().getDimension(R.dimen.min_scroll_fast);
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mInitialTabPosition = getResources().getDimension(R.dimen.header_height);
		mPagerSlidingTabStripContainer.bringToFront();

		// Run the page runnable after a short delay
		new Handler().postDelayed(new TabRootPageRunnable(this), 100);

		// Page 0 is tagged directly here; other pages are tagged through onPageSelected.
		if (mCurrentPage == 0)
			tagPage();
		mPageSelected = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A failed cast is swallowed and leaves the interface null; setTitle checks for null.
		try {
			mTabRootFragmentInterface = (TabRootFragmentInterface) activity;
		}
		catch (Exception e) {
			// Host activity does not implement the interface
		}
	}

	@Override
	public void onDetach() {
		mTabRootFragmentInterface = null;
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// If filters changed for this tab, notifyDataSetChanged rebuilds every page, because
		// getItemPosition returns POSITION_NONE. The flag is then cleared, so the rebuild happens
		// once per change.
		HomeActivity.sHomeItemType = getHomeItemType(mCurrentPage);
		if (FilterUtils.sharedInstance().needRefresh(HomeActivity.sHomeItemType)) {
			if (mSectionsPagerAdapter != null)
			mSectionsPagerAdapter.notifyDataSetChanged();

			if (getActivity() != null)
				getActivity().invalidateOptionsMenu();

			FilterUtils.sharedInstance().setNeedRefresh(HomeActivity.sHomeItemType, false);
		}
		setTitle();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (mSectionsPagerAdapter != null)
			mSectionsPagerAdapter.notifyDataSetChanged();

		// After state restore, the system recreates child fragments without their listener, so
		// each TabChildFragment is pointed back at this fragment.
		if (savedInstanceState != null) {
			List<Fragment> fragments = getChildFragmentManager().getFragments();
			if (fragments != null) {
				for (int i = 0; i < fragments.size(); i++) {
		    		Fragment fragment = fragments.get(i);
		    		if (fragment != null && fragment instanceof TabChildFragment)
		    			((TabChildFragment)fragments.get(i)).mTabChildFragmentListener = this;
		    	}
			}
		}
		super.onActivityCreated(savedInstanceState);
	}

	public FilterScreen getFilterScreen() {
		return FilterScreen.FilterScreenLibrary;
	}

	/**
	 * Static method to get Category of every tab of Catalog page: Movies, Tv Shows, Musics, Photos.
	 *
	 * @param page mCurrentPage.
	 * @return Category of @param: string of category.
	 */
	public static String getFilterCategory(int page) {
		// Pages 0–3 map to category keys; page 4 (settings) and any other value give null.
		return page == 0 ? "movies" : page == 1 ? "shows" : page == 2 ? "musics" :
				page == 3 ? "photos" : null;
	}

	public static HomeItemType getHomeItemType(int page) {
		// Out-of-range pages fall back to Movies.
		return page == 0 ? HomeItemType.Movies : page == 1 ? HomeItemType.TvShows : page == 2 ? HomeItemType.Musics :
				page == 3 ? HomeItemType.Photos : page == 4 ? HomeItemType.Settings : HomeItemType.Movies;
	}

	@Override
	public void moveTabView(float amount, int page) {
		if (getActivity() == null)
			return;

		// dispY is the negated scroll amount; positive values lead toward showing bars, negative
		// toward hiding.
		float dispY = -amount;
		// Example: with a tolerance of 10, amounts -4, -4, -4 give sums 4, 8, 12, so only the
		// third passes the tolerance. A following amount of +2 resets the sum to 0 without adding
		// to it.
		if ((dispY > 0 && mConsecutivePixels >= 0)
				||
				(dispY < 0 && mConsecutivePixels <= 0))
			mConsecutivePixels += dispY;
		else
			mConsecutivePixels = 0;

		// With a positive tolerance, any negative sum or a positive sum above the tolerance enters
		// the block.
		if ((mConsecutivePixels < mQuickReturnTolerance && mConsecutivePixels < 0)
				|| (mConsecutivePixels > mQuickReturnTolerance && mConsecutivePixels > 0)) {
			if (mPagerSlidingTabStripContainer != null) {

				float tabPosition = dispY;

				// Clamp to the fully hidden position and hide the bars
				if (dispY < -mQuickReturnTolerance && dispY < -mPagerSlidingTabStripContainer.getHeight())
				{
					tabPosition = -mPagerSlidingTabStripContainer.getHeight();
					if (page == mCurrentPage)
						hideBars(false);
				}

				// Shows the bars on a positive move that follows a positive move, or that exceeds
				// the tolerance, but only while below the header and with the action bar hidden.
				// Otherwise the position is capped at the header height.
				if ((((dispY > 0)
						&&
						(mPreviousMoveInPixel > 0))
						||
						((dispY > mQuickReturnTolerance)
						&&
						(dispY > 0)))
						&& tabPosition < mInitialTabPosition
						&& !isShowingActionBar())
				{
					showBars(page);
				}
				else if (tabPosition > mInitialTabPosition)
					tabPosition = mInitialTabPosition;

				// Fast downward reveal: shown regardless of the accumulated sum.
				if ((dispY > 0)
						&&
						(dispY > mQuickReturnFastScroll))
				{
					showBars(page);
				}

				// Fast hide applies only to the visible page, so off-screen pages can't hide the
				// shared strip.
				if ((dispY < 0)
						&&
						(dispY < -mQuickReturnFastScroll)
						&&
						page == mCurrentPage)
				{
					hideBars(false);
				}


				if (tabPosition == mInitialTabPosition && !isShowingActionBar())
				{
					showBars(page);
				}
			}
		}
        mPreviousMoveInPixel = dispY;
	}

	@Override
	public void showBars(int page) {
		// Acts only for the visible page and only when the bars are hidden, so repeated calls
		// don't restart the animation.
		if (getActivity() != null && page == mCurrentPage && !mIsBarShowing) {

			if (!isShowingActionBar())
				showActionBar();

			mPagerSlidingTabStripContainer.clearAnimation();
			mPagerSlidingTabStripContainer.bringToFront();
			mPagerSlidingTabStripContainer.setVisibility(View.VISIBLE);

			Animation animDown = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_tabs_down);

			// Fill-after keeps the strip at the animation's end position instead of snapping back.
			animDown.setFillAfter(true);			
			
			// Removing first leaves at most one copy of the runnable queued at a time.
			if (mAnimationHandler != null)
				mAnimationHandler.removeCallbacks(OnAnimationEnd);
			
			mAnimationHandler.post(OnAnimationEnd);
			mPagerSlidingTabStripContainer.startAnimation(animDown);
			mIsBarShowing = true;
		}
	}
	/**
	 * Posted when a show or hide animation starts; removed and set to null in onDestroy.
	 */
	private Runnable OnAnimationEnd = new TabRootBarRunnable(this);

	@Override
	public void onChildCreated(int homeItemType) {
		// Do nothing
	}

	private void hideBars(boolean shortDuration) {
		if (mIsBarShowing) {
			mPagerSlidingTabStripContainer.clearAnimation();
			mPagerSlidingTabStripContainer.bringToFront();

			Animation animUp = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_tabs_up);

			// Short mode uses a quarter of the system short animation time; e.g. 200 ms becomes 50
			// ms.
			if (shortDuration)
				animUp.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime) / 4);

			animUp.setFillAfter(true);
			
			if (mAnimationHandler != null)
				mAnimationHandler.removeCallbacks(OnAnimationEnd);
			
			mAnimationHandler.post(OnAnimationEnd);

			mPagerSlidingTabStripContainer.startAnimation(animUp);

			mIsBarShowing = false;
		}
	}
	
	public void showBarFromPanelIfNeeded() {
		// Restores the bars only if hideBarFromPanelIfNeeded hid them earlier.
		if (mWasShowingForPanel) {
			mWasShowingForPanel = false;
			showBars(mCurrentPage);
		}
	}
	
	public void hideBarFromPanelIfNeeded(boolean shouldHideHeader) {
		if (mIsBarShowing) {
			// Records that the bars were visible before the panel hid them.
			mWasShowingForPanel = mIsBarShowing;
			hideBars(shouldHideHeader);
		}
	}

	public boolean isShowingActionBar() {
		// False when detached; requires the host to be a HomeActivity.
		return getActivity() != null ? ((HomeActivity)getActivity()).isShowingActionBar() : false;
	}

	public void showActionBar() {
		if (getActivity() != null)
			((HomeActivity)getActivity()).showActionBar();
	}

	public void hideActionBar() {
		if (getActivity() != null)
			((HomeActivity)getActivity()).hideActionBar();
	}

	private void setTitle() {
		if (mTabRootFragmentInterface != null) {
			// No selected filter gives the app name. Otherwise the filter name is shown, with the
			// title visible except on Photos and Settings.
			Filter filterSelected = CategoryUtils.sharedInstance().getSelectedFilter(getFilterCategory(mCurrentPage));
			if (filterSelected == null)
				mTabRootFragmentInterface.setTitle(getString(R.string.app_name), false);
			else
				mTabRootFragmentInterface.setTitle(filterSelected.getFilterName(), HomeActivity.sHomeItemType != HomeItemType.Photos &&
						HomeActivity.sHomeItemType != HomeItemType.Settings);
		}
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int page) {
		if (getActivity() != null && mSectionsPagerAdapter != null) {

			mCurrentPage = page;
			// The strip state follows the action bar, since the previous page may have hidden it.
			mIsBarShowing = isShowingActionBar();
			HomeActivity.sHomeItemType = getHomeItemType(mCurrentPage);
			getActivity().invalidateOptionsMenu();
			setTitle();

			// Saves the new index so onCreateView can restore it.
			UserSession.sharedInstance().setLastIndex(getActivity(), mCurrentPage, page);

			// The photos page always brings hidden bars back. Other pages do so only when their
			// child fragment reports it is at the top.
			if (!mIsBarShowing && mCurrentPage == 3)
				showBars(mCurrentPage);
			else if (!mIsBarShowing && mSectionsPagerAdapter != null && mSectionsPagerAdapter.getRegisteredFragment(mCurrentPage) != null) {
				Fragment fragment = mSectionsPagerAdapter.getRegisteredFragment(mCurrentPage);
				if (fragment instanceof TabChildFragment) {
					if (((TabChildFragment)fragment).isOnTop())
						showBars(mCurrentPage);
				}
			}
			

			tagPage();
			mPageSelected = true;
		}
	}

	private void tagPage() {
		// Super properties have their own try block, so a JSON failure there still lets the "Home
		// click" event be tagged.
		try {
			String section = MixpanelUtils.getSectionForHomeType(HomeActivity.sHomeItemType);
			Filter filterCurrent = CategoryUtils.sharedInstance().getSelectedFilter(FilterUtils.sharedInstance().getCategoryTypeForHomeItemType(HomeActivity.sHomeItemType));

			try {
				// Super properties
				JSONObject superProperties = new JSONObject();
				superProperties.put("Super-Origin", section);
				if (filterCurrent != null)
					superProperties.put("Super-Category", filterCurrent.getTagName());
				MixpanelUtils.getInstance().registerSuperProperties(superProperties);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

			// Property section
			JSONObject property = new JSONObject();
			property.put("Section", section);

			// Property swipe
			if (mPagerSlidingTabStrip != null)
				property.put("Swipe", mPagerSlidingTabStrip.isChangeFromTap() ? "Tap" :"Swipe");

			MixpanelUtils.getInstance().tagEvent("Home click", property);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is rebuilt from scratch on each invalidate. It stays empty when no filter is
		// selected, and on Photos without the files endpoint.
		menu.clear();

		Filter filterSelected = CategoryUtils.sharedInstance().getSelectedFilter(getFilterCategory(mCurrentPage));
		if (filterSelected != null) {
			// The files endpoint always gets its own menu, before the home-type check.
			if (filterSelected.getEndpointName().equalsIgnoreCase("files"))
				inflater.inflate(R.menu.utorrent, menu);
			else if (HomeActivity.sHomeItemType == HomeItemType.TvShows || HomeActivity.sHomeItemType == HomeItemType.Movies 
					|| HomeActivity.sHomeItemType == HomeItemType.Musics) {
				inflater.inflate(R.menu.tabroot, menu);

				// Initialize the search view
				final MenuItem searchItem = menu.findItem(R.id.search);
				if (searchItem != null) {
					final SearchView searchView = (SearchView) searchItem.getActionView();
					if (searchView != null) {
						// Shows the search field expanded instead of as an icon.
						searchView.setIconifiedByDefault(false);
					}
				}
			}
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		// Both actions pass the current home type; only the filter screen also gets the library
		// screen type.
		if (item.getItemId() == R.id.filter) {
			Intent intent = new Intent(getActivity(), FilterActivity.class);
			intent.putExtra("arg_home_type", HomeActivity.sHomeItemType);
			intent.putExtra("arg_filter_screen", FilterScreen.FilterScreenLibrary);
			startActivity(intent);
		} else if (item.getItemId() == R.id.search) {
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			intent.putExtra("arg_home_type", HomeActivity.sHomeItemType);
			startActivity(intent);
		} else
			result = super.onOptionsItemSelected(item);

		return result;
	}

	/**
	 * A pager adapter that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public static class SectionsPagerAdapter extends SmartFragmentStatePagerAdapter {

		/**
		 * Weak, so the adapter doesn't keep the fragment alive; get() may return null, and that
		 * value is passed to children unchanged.
		 */
		WeakReference<TabChildFragment.TabChildFragmentListener> mWeakListener;
		
		public SectionsPagerAdapter(FragmentManager fm, TabChildFragment.TabChildFragmentListener listener) {
			super(fm);
			mWeakListener = new WeakReference<TabChildFragment.TabChildFragmentListener>(listener);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			Fragment frag = null;
			// Looks up the filter for this position, not the current page, so each page is built
			// from its own category.
			Filter filterSelected = CategoryUtils.sharedInstance().getSelectedFilter(getFilterCategory(position));
			
			// Movies and TV shows: files endpoint gives a collection, "cover_missing" type gives
			// the unrecognized grid, anything else gives the default grid.
			if (position == 0) {
				if (filterSelected != null) {
					if (filterSelected.getEndpointName().equalsIgnoreCase("files")) {
						frag = CollectionFragment.newInstance(HomeItemType.Movies, mWeakListener.get(), null, position);
					} else if (filterSelected.getFilterType() != null && filterSelected.getFilterType().equalsIgnoreCase("cover_missing")) {
						frag = UnrecognizedGridViewFragment.newInstance(HomeItemType.Movies, mWeakListener.get(), position);
					}
				}
				// Movie Fragment
				if (frag == null)
					frag = MovieGridViewFragment.newInstance(HomeItemType.Movies, mWeakListener.get(), position);
				
			} else if (position == 1) {
				if (filterSelected != null) {
					if (filterSelected.getEndpointName().equalsIgnoreCase("files")) {
						frag = CollectionFragment.newInstance(HomeItemType.TvShows, mWeakListener.get(), null, position);
					} else if (filterSelected.getFilterType() != null && filterSelected.getFilterType().equalsIgnoreCase("cover_missing")) {
						frag = UnrecognizedGridViewFragment.newInstance(HomeItemType.TvShows, mWeakListener.get(), position);
					} 
				}
				// Tv Shows Fragment
				if (frag == null)
					frag = TVShowGridViewFragment.newInstance(HomeItemType.TvShows, mWeakListener.get(), position);
				
			} else if (position == 2) {
				// Music: no filter or "albums" gives the album view. For example, "artists" gives
				// ArtistListFragment on a phone and the tablet grid on a tablet. An unknown
				// endpoint falls back to a collection.
				if (filterSelected != null && !filterSelected.getEndpointName().equalsIgnoreCase("albums")) {
					if (filterSelected.getEndpointName().equalsIgnoreCase("artists")) {
						if (isTablet)
							frag = ArtistTabletGridFragment.newInstance(HomeItemType.Musics, mWeakListener.get(), position);
						else
							frag = ArtistListFragment.newInstance(HomeItemType.Musics, mWeakListener.get(), position);
					}
					else if (filterSelected.getEndpointName().equalsIgnoreCase("playlists")) {
						if (isTablet)
							frag = PlaylistTabletGridFragment.newInstance(HomeItemType.Musics, mWeakListener.get(), position);
						else
							frag = PlaylistListFragment.newInstance(HomeItemType.Musics, mWeakListener.get(), position);
					}
					else if (filterSelected.getEndpointName().equalsIgnoreCase("tracks")) {
						frag = TrackListFragment.newInstance(HomeItemType.Musics, mWeakListener.get(), position);
					} else if (filterSelected.getFilterType() != null && filterSelected.getFilterType().equalsIgnoreCase("cover_missing")) {
						frag = UnrecognizedListFragment.newInstance(HomeItemType.Musics, mWeakListener.get(), position);
					} else
						frag = CollectionFragment.newInstance(HomeItemType.Musics, mWeakListener.get(), null, position);
				} else {
					// Album Fragment
					if (isTablet)
						frag = AlbumTabletGridFragment.newInstance(HomeItemType.Musics, mWeakListener.get(), position);
					else
						frag = AlbumListFragment.newInstance(HomeItemType.Musics, mWeakListener.get(), position);
				}
			} else if (position == 3) {
				// Photos and settings return directly, skipping the mPageSelected update below.
				if (filterSelected != null && filterSelected.getEndpointName().equalsIgnoreCase("files"))
					frag = CollectionFragment.newInstance(HomeItemType.Photos, mWeakListener.get(), null, position);
				else// Photo Fragment
					return new PhotoStreamFragment();
			} else// Settings
                return new SettingsFragment();
			
			if (!mPageSelected)
				mPageSelected = true;
			
			return frag;
		}

        @Override
        public int getItemPosition(Object object) {
            // Makes the pager drop and rebuild every page on notifyDataSetChanged, so filter
            // changes take effect.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
		public int getCount() {
			// Zero pages until onCreateView has loaded the titles.
			return mTabsTitle == null ? 0 : mTabsTitle.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Indexes the array directly, so position must be below getCount().
			return mTabsTitle[position];
		}
	}

	@Override
	public void onDestroy() {
		// Clears the adapter's fragment registry and breaks its link back to this fragment.
		if (mSectionsPagerAdapter != null) {
			mSectionsPagerAdapter.clear();
			mSectionsPagerAdapter.mWeakListener = null;
			mSectionsPagerAdapter = null;
		}
		mPagerSlidingTabStrip = null;
		mPagerSlidingTabStripContainer = null;
		mTabRootFragmentInterface = null;
		mViewPager = null;
		
		if (mAnimationHandler != null) {
			// Removes the pending runnable before dropping the handler, so it can't run after
			// destruction.
			mAnimationHandler.removeCallbacks(OnAnimationEnd);
			mAnimationHandler = null;
		}
		
		OnAnimationEnd = null;
		
		super.onDestroy();
	}

	/**
	 * Callback interface for the host activity
	 */
	public interface TabRootFragmentInterface {
		public void onSectionAttached(int number);

		public void setTitle(String title, boolean showTitle);
	}
}
