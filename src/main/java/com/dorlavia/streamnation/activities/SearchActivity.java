package com.dorlavia.streamnation.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.CoreNationApp.MusicViewType;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.model.AutocompleteMovies;
import com.dorlavia.data.model.AutocompleteMusic;
import com.dorlavia.data.model.AutocompleteResponse;
import com.dorlavia.data.model.AutocompleteShows;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.Track;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.adapters.AutocompleteRecyclerAdapter.AutocompleteDisplay;
import com.dorlavia.streamnation.adapters.AutocompleteRecyclerAdapter.AutocompleteType;
import com.dorlavia.streamnation.fragments.AutocompleteSearchFragment;
import com.dorlavia.streamnation.fragments.SearchFragment;
import com.dorlavia.streamnation.fragments.dialog.AutocompleteDialogFragment;
import com.dorlavia.utils.Connectivity;
import com.dorlavia.utils.MixpanelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SearchFocusClearRunnable;
import unnamed.SearchQueryRunnable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Class responsible for showing the auto suggestion from the webservice to help the user find what he's looking for
 * and then query all the end points on the webservice to retrieve the full results
 */
public class SearchActivity extends SlidingPanelActivity implements SearchView.OnCloseListener, SearchView.OnQueryTextListener, DataAccessLayerListener,
		AutocompleteSearchFragment.AutocompleteInterface, SearchFragment.SearchFragmentInterface, AutocompleteDialogFragment.AutocompleteDialogListener
{
	private static boolean isTablet          = false;
	/* views */
	public  SearchView  mSearchView;
	private AutocompleteSearchFragment  mAutocompleteSearchFragment;
	private AutocompleteDialogFragment  mAutocompleteDialogFragment;
	private Toolbar     mToolbar;
	public  SearchFragment      mSearchFragment;
	private TextView    mTitleView;

	public  String              mLastSearch;
	public  boolean             mSearchFragmentAdded;
	public  HomeItemType        mHomeItemType;
	public  AutocompleteType    mAutocompleteType;
	private AutocompleteDisplay mAutocompleteDisplay;
	/* variables */
	private Handler             mHandler;
	/* data layer */
	private DataAccessLayer     mDataAccessLayerAutocomplete;
	/* first search to inform mixpanel */
	private boolean mFirstSearch;
	/* runnables run directly or posted on the handler */
	private Runnable LaunchQuery = new SearchQueryRunnable(this);
	private Runnable ClearFocus = new SearchFocusClearRunnable(this);

	/*
	 * Life cycle methods
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// isTablet is static and reset from resources on every create. It decides whether
		// suggestions show in the dialog fragment (tablet) or the inline fragment (phone).
		isTablet = getResources().getBoolean(R.bool.is_tablet);

		/* views from xml*/
		mToolbar = (Toolbar) findViewById(R.id.toolbar_locker);
		mSearchView = (SearchView) findViewById(R.id.searchview_locker);

		/* when the search icon is in the toolbar */
		final View searchIcon = mToolbar.findViewById(R.id.action_search);
		if(searchIcon != null)
		{
			searchIcon.setVisibility(View.GONE);
		}
		mTitleView = (TextView) mToolbar.findViewById(R.id.textview_toolbar_title);

		/* add SearchFragment in advance to be available when need to add it to the layout*/
		mSearchFragment = new SearchFragment();
		// The fragment is added at creation under the tag "mSearchFragment", so it is attached
		// before any query runs. The interface is set right after the commit is queued.
		getSupportFragmentManager().beginTransaction().add(R.id.framelayout_search_content, mSearchFragment, "mSearchFragment").commitAllowingStateLoss();
		mSearchFragment.setSearchFragmentInterface(this);

		/* customize the toolbar */
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		/* get the type of the object (movies, shows or music) */
		mAutocompleteType = (AutocompleteType) getIntent().getSerializableExtra("search_type");
		mHomeItemType = (HomeItemType) getIntent().getSerializableExtra("arg_home_type");

		/* create the autocomplete type and the toolbar text depending on the search type*/
		if(mAutocompleteType == null && mHomeItemType != null)
		{
			if(mHomeItemType == HomeItemType.Movies)
			{
				if(mTitleView != null)
				{
					mTitleView.setText(R.string.title_movies);
				}
				mAutocompleteType = AutocompleteType.AutocompleteMovie;
			}
			else if(mHomeItemType == HomeItemType.TvShows)
			{
				if(mTitleView != null)
				{
					mTitleView.setText(R.string.title_shows);
				}
				mAutocompleteType = AutocompleteType.AutocompleteShow;
			}
			else if(mHomeItemType == HomeItemType.Musics)
			{
				if(mTitleView != null)
				{
					mTitleView.setText(R.string.title_music);
				}
				mAutocompleteType = AutocompleteType.AutocompleteSong;
			}
		}

		/* when coming directly from autocomplete this will contain the autocomplete item to start the query instead of the search box*/
		mAutocompleteDisplay = (AutocompleteDisplay) getIntent().getSerializableExtra("search_autocomplete_object");

		mHandler = new Handler();
		mFirstSearch = true;

		try
		{
			JSONObject superProperties = new JSONObject();
			superProperties.put("Super-Origin", MixpanelUtils.getSectionForHomeType(HomeActivity.sHomeItemType));
			superProperties.put("Super-Category", "Search");

			MixpanelUtils.getInstance().registerSuperProperties(superProperties);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		if(isTablet)
		{
			// Only one of the two suggestion fragments is created, and the other stays null.
			// onItemClick relies on this to choose where to look up an episode.
			mAutocompleteDialogFragment = AutocompleteDialogFragment.newInstance(false);
			mAutocompleteDialogFragment.setAutocompleteDialogListener(this);
			mAutocompleteDialogFragment.setAutocompleteInterface(this);
		}
		else
		{
			mAutocompleteSearchFragment = new AutocompleteSearchFragment();
			mAutocompleteSearchFragment.setAutocompleteInterface(this);
		}

		if(mSearchView != null)
		{
			/* set the typeface in Roboto Light*/
			try
			{
				Typeface typeFace = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");
				SearchView.SearchAutoComplete editText = (SearchView.SearchAutoComplete) findViewById(R.id.search_src_text);
				editText.setTypeface(typeFace);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			mSearchView.setIconified(false);
			mSearchView.setOnQueryTextListener(this);
			mSearchView.setOnCloseListener(this);
			if(mAutocompleteType == AutocompleteType.AutocompleteMovie)
			{
				mSearchView.setQueryHint(getString(R.string.title_movies));
			}
			else if(mAutocompleteType == AutocompleteType.AutocompleteShow)
			{
				mSearchView.setQueryHint(getString(R.string.title_shows));
			}
			else if(mAutocompleteType == AutocompleteType.AutocompleteSong)
			{
				mSearchView.setQueryHint(getString(R.string.title_music));
			}
		}

		/* query from Global Search bar */
		String searchQuery = getIntent().getStringExtra("search_query");
		/* quick search from another part of the application */
		if(searchQuery != null)
		{
			// Passing true submits the text, which runs onQueryTextSubmit as though the user
			// pressed search.
			mSearchView.setQuery(searchQuery, true);
		}
		/* quick search from autocomplete but where user's typing */
		else if(mAutocompleteDisplay != null)
		{
			if(isTablet)
			{
				// Detaching the listener keeps setQuery from calling onQueryTextChange. That call
				// would clear the results and request suggestions for the same text.
				mSearchView.setOnQueryTextListener(null);
			}

			// The text is set before launchQuery because on phone the listener stays attached. The
			// clearResults triggered by this text change then runs before the query starts, not
			// after it.
			mSearchView.setQuery(mAutocompleteDisplay.plainText, false);
			mSearchFragment.launchQuery(mAutocompleteDisplay, mHomeItemType);
			mSearchFragmentAdded = true;

			// ClearFocus runs at once and again 500 ms later, so focus taken back in the meantime
			// is cleared as well.
			ClearFocus.run();
			mHandler.postDelayed(ClearFocus, 500);

			if(isTablet)
			{
				mSearchView.setOnQueryTextListener(this);
			}
		}
	}

	/**
	 * Interface method called when the user is pressing the top right 'search' button of the keyboard
	 * @param query the actual text written by the user
	 * @return true if the query has been handled by the listener
	 */
	@Override
	public boolean onQueryTextSubmit(String query)
	{
		/* if we have work to do depending on small or large screen, we do it first */
		FragmentManager fragmentManager = getSupportFragmentManager();
		if(isTablet)
		{
			if(fragmentManager != null)
			{
				/* remove the Tablet dialog listing the auto suggestion */
				fragmentManager.popBackStack("AutocompleteDialogFragment", 1);
			}
		}
		else
		{
			if(fragmentManager != null)
			{
				if(mSearchFragment != null && !mSearchFragment.isAdded())
				{
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(R.id.framelayout_search_content, mSearchFragment, "mSearchFragment");
					transaction.setCustomAnimations(R.anim.fadein_search, R.anim.fadeout_search);
					transaction.commitAllowingStateLoss();
				}
			}
			if(fragmentManager != null)
			{
				fragmentManager.popBackStack("mAutocompleteSearchFragment", 1);
			}
		}
		// send the query to the server
		mHandler.removeCallbacks(LaunchQuery);
		LaunchQuery.run();
		// remove the focus from the search field
		if(mSearchView != null)
		{
			mSearchView.clearFocus();
		}
		// The delayed run clears focus again if the field takes it back within 500 ms.
		mHandler.postDelayed(ClearFocus, 500);
		// The event is tagged once per activity instance, on its first submitted search.
		if(mFirstSearch)
		{
			mFirstSearch = false;
			MixpanelUtils.getInstance().tagEvent("Search Request");
		}
		return true;
	}

	/**
	 * Interface method called when the text in the field is updated
	 * @param newText the actual text written by the user
	 * @return true if the new query has been handled by the listener
	 */
	@Override
	public boolean onQueryTextChange(String newText)
	{
		// always clear the result of the main search
		clearResults();

		/* no need to change the search fragment */

		if(newText == null || (newText.length() == 0 && !(mLastSearch != null && mLastSearch.equalsIgnoreCase(newText))))
		{
			// An empty query takes this branch only once in a row. onTouchOutside sets the text to
			// "", which calls back in here with mLastSearch already "", so the nested call skips
			// this branch and no loop follows. Texts of 1 or 2 characters fall through both
			// branches and only clear results.
			mLastSearch = newText;
			onTouchOutside();
			mHandler.removeCallbacks(LaunchQuery);
		}
		else if(newText != null && newText.length() > 2)
		{
			mLastSearch = newText;
			if(mDataAccessLayerAutocomplete == null)
			{
				mDataAccessLayerAutocomplete = new DataAccessLayer(getApplicationContext(), this);
			}
			// A request goes out only for these three home types; with any other value, including
			// null, no suggestions are requested. Cancelling the pending request of the same type
			// first leaves only the latest text in flight.
			if(mHomeItemType == HomeItemType.Movies)
			{
				mDataAccessLayerAutocomplete.cancelRequest(WS_TYPE.WsTypeAutocompleteMovies);
				mDataAccessLayerAutocomplete.callGetWs(WS_TYPE.WsTypeAutocompleteMovies, getParams(newText));
			}
			else if(mHomeItemType == HomeItemType.TvShows)
			{
				mDataAccessLayerAutocomplete.cancelRequest(WS_TYPE.WsTypeAutocompleteShows);
				mDataAccessLayerAutocomplete.callGetWs(WS_TYPE.WsTypeAutocompleteShows, getParams(newText));
			}
			else if(mHomeItemType == HomeItemType.Musics)
			{

				mDataAccessLayerAutocomplete.cancelRequest(WS_TYPE.WsTypeAutocompleteMusic);
				mDataAccessLayerAutocomplete.callGetWs(WS_TYPE.WsTypeAutocompleteMusic, getParams(newText));
			}
		}

		// Returning false leaves the SearchView's default handling in place.
		return false;
	}

	private void clearResults()
	{
		if(mSearchFragment != null)
		{
			// Resetting this flag lets the phone suggestion fragment be added again for new text.
			mSearchFragmentAdded = false;
			mSearchFragment.clearResults();
		}
	}

	/**
	 * Called when the search field is closed
	 */
	@Override
	public boolean onClose()
	{
		// Returning true tells SearchView the close was handled, so its default close behaviour
		// does not run.
		return true;
	}

	/**
	 * Called when the toolbar home button is clicked
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == android.R.id.home)
		{
			// Focus is cleared before finishing. The item still goes on to the superclass.
			ClearFocus.run();
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called when finished to delete the autocomplete including stacks
	 */
	private void removeAutoCompleteFragment()
	{
		final FragmentManager fragmentManager = getSupportFragmentManager();
		if(fragmentManager != null)
		{
			// This pops whatever entry is on top of the back stack, whichever fragment that is.
			fragmentManager.popBackStackImmediate();
		}
	}

	/**
	 * Called when the user click on the overlay
	 */
	@Override
	public void onTouchOutside()
	{
		removeAutoCompleteFragment();
		if(mSearchView != null)
		{
			mSearchView.setQuery("", false);
		}
	}

	/**
	 * Returns the parameters to query the web service with
	 * @param newText the text written by the user
	 * @return the parameters to be sent to the webservice
	 */
	public Map<String, String> getParams(final String newText)
	{
		Map<String, String> params = new HashMap<String, String>();
		// onSuccessOnBg reads "query" back from this map to match responses against the current
		// text.
		params.put("query", newText);
		params.put("cover", "mobile");
		params.put("size", "3");
		return params;
	}

	/**
	 * Interface method called when the user click on an auto suggestion
	 * @param autocompleteDisplay the clicked suggestion
	 */
	@Override
	public void onItemClick(AutocompleteDisplay autocompleteDisplay)
	{
		final long[] idArray = new long[]{
				autocompleteDisplay.id
		};

		/* Main HomeItemType */
		HomeItemType homeItemType = null;
		// Episodes map to TvShows. Album, artist, playlist and song map to Musics. Any other type
		// leaves homeItemType null and runs a full search with the suggestion's text.
		if(autocompleteDisplay.autocompleteType == AutocompleteType.AutocompleteShow || autocompleteDisplay.autocompleteType == AutocompleteType
				.AutocompleteEpisode)
		{
			homeItemType = HomeItemType.TvShows;
		}
		else if(autocompleteDisplay.autocompleteType == AutocompleteType.AutocompleteMovie)
		{
			homeItemType = HomeItemType.Movies;
		}
		else if(autocompleteDisplay.autocompleteType == AutocompleteType.AutocompleteAlbum || autocompleteDisplay.autocompleteType == AutocompleteType
				.AutocompleteArtist || autocompleteDisplay.autocompleteType == AutocompleteType.AutocompletePlaylist || autocompleteDisplay.autocompleteType ==
				AutocompleteType.AutocompleteSong)
		{
			homeItemType = HomeItemType.Musics;
		}

		if(homeItemType != null)
		{
			/* episode need to launch the episode directly*/
			if(autocompleteDisplay.autocompleteType == AutocompleteType.AutocompleteEpisode)
			{
				TVShowEpisode episode = null;
				if(mAutocompleteDialogFragment != null)
				{
					// The episode comes from whichever suggestion fragment exists. If it is not
					// found, nothing is launched.
					episode = mAutocompleteDialogFragment.getEpisodeWithId(autocompleteDisplay.id);
				}
				else if(mAutocompleteSearchFragment != null)
				{
					episode = mAutocompleteSearchFragment.getEpisodeWithId(autocompleteDisplay.id);
				}
				if(episode != null)
				{
					final Intent episodeResultIntent = ContentActivity.getIntentShowEpisode(getApplicationContext(), episode.getShowId(), episode.getSeasonNumber(),
																							episode.getEpisodeNumber());
					startActivity(episodeResultIntent);
				}
			}
			else if(homeItemType == HomeItemType.Musics)
			{
				MusicViewType musicViewType = null;
				if(autocompleteDisplay.autocompleteType == AutocompleteType.AutocompleteAlbum)
				{
					musicViewType = MusicViewType.MusicAlbum;
				}
				else if(autocompleteDisplay.autocompleteType == AutocompleteType.AutocompleteArtist)
				{
					musicViewType = MusicViewType.MusicArtist;
				}
				else if(autocompleteDisplay.autocompleteType == AutocompleteType.AutocompletePlaylist)
				{
					musicViewType = MusicViewType.MusicPlaylist;
				}

				if(musicViewType != null)
				{
					/* launch result directly */
					final Intent intent = ContentActivity.getIntent(getApplicationContext(), idArray, 0, musicViewType);
					startActivity(intent);
				}
				else
				{
					/* listen the song */
					Track track = null;
					// When the lookup gives null, the method returns early and focus is not cleared.
					if(mAutocompleteDialogFragment != null)
					{
						track = mAutocompleteDialogFragment.getTrack(idArray[0]);
					}
					else if(mAutocompleteSearchFragment != null)
					{
						track = mAutocompleteSearchFragment.getTrack(idArray[0]);
					}

					if(track == null)
					{
						return;
					}

					ArrayList<Track> trackList = new ArrayList<Track>(1);
					trackList.add(track);
					setAudioTracks(trackList, 0);


                    try {
                        JSONObject properties = new JSONObject();

                        properties.put("Type", "Song");
                        properties.put("Network", Connectivity.getTagValue(getApplicationContext()));
                        properties.put("Shared", track.isOwned() ? "Own" : "From Friend");

                        MixpanelUtils.getInstance().tagEvent("Play Music", properties);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}
			}
			else
			{
				/* launch result directly */
				final Intent intent = ContentActivity.getIntent(getApplicationContext(), idArray, 0, homeItemType);
				startActivity(intent);
			}
		}
		else
		{
			/* launch query from the Search Fragment and put the text in the Search View */
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.popBackStackImmediate();

			mAutocompleteDisplay = autocompleteDisplay;

			/* reset the listener to avoid double query*/
			mSearchView.setOnQueryTextListener(null);
			mSearchView.setQuery(mAutocompleteDisplay.plainText, false);
			mSearchFragment.launchQuery(mAutocompleteDisplay, mHomeItemType);

			// This keeps later suggestion responses from adding the phone suggestion fragment back
			// over the results.
			mSearchFragmentAdded = true;
			mSearchView.setOnQueryTextListener(this);
		}

		ClearFocus.run();
	}

	/**
	 * Called when the user is scrolling in the lists
	 */
	@Override
	public void onScroll()
	{
		ClearFocus.run();
	}

	/**
	 * Interface method method called after a successful fetch from the web service called from @onQueryChange
	 * @param wsType the webservice type
	 * @param object the object from the webservice
	 * @param params the parameters used ot fetch them
	 * @param finished provides a way to know whether the thread has done updating the disk cache or not
	 * @return the object to be passed to the onSuccessOnMainThread, could another object as the one provided by the web service, or null, in which case
	 * the callback will not be called
	 */
	@Override
	public Object onSuccessOnBg(final WS_TYPE wsType, final Object object, final Map<String, String> params, final boolean finished)
	{
		final String newQuery = params.get("query");
		/* check the result is valid */
		if(mLastSearch != null && !mLastSearch.equalsIgnoreCase(newQuery))
		{
			return null;
		}
		else
		{
			return object;
		}
	}

	/**
	 * Interface method called after a successful fetch from the web service
	 * @param wsType         the webservice type
	 * @param object         the object from the webservice
	 * @param extraParams    object passed throw the params of the data access layer call
	 * @param threadFinished provides a way to know whether the thread has done updating the disk cache or not
	 */
	@Override
	public void onSuccessOnMainThread(final WS_TYPE wsType, final Object object, final Object extraParams, final boolean threadFinished)
	{
		if(this != null && !isFinishing())
		{
			if(object != null && (object instanceof AutocompleteMovies || object instanceof AutocompleteShows || object instanceof AutocompleteMusic))
			{
				final FragmentManager fragmentManager = getSupportFragmentManager();
				final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.fadein_search, R.anim.fadeout_search);
				if(isTablet)
				{
					AutocompleteResponse autocompleteResponse = (AutocompleteResponse) object;
					// An empty tablet response removes the top back stack entry instead of showing
					// an empty dialog.
					if(autocompleteResponse.isEmpty())
					{
						removeAutoCompleteFragment();
					}
					else
					{
						// The dialog is added only once, with a back stack name that popBackStack
						// uses later to remove it.
						if(!mAutocompleteDialogFragment.isAdded())
						{
							fragmentTransaction.add(R.id.framelayout_search_content, mAutocompleteDialogFragment, "AutocompleteDialogFragment");
							fragmentTransaction.addToBackStack("AutocompleteDialogFragment");
						}

						// Data is shown only if the response's query still matches the text. The
						// transaction is committed either way.
						if(autocompleteResponse.getQuery() != null && autocompleteResponse.getQuery().equalsIgnoreCase(mLastSearch))
						{
							mAutocompleteDialogFragment.setObject(object, mAutocompleteType, mHomeItemType, mLastSearch);
						}
					}
				}
				else
				{
					AutocompleteResponse autocompleteResponse = (AutocompleteResponse) object;
					if(autocompleteResponse.getQuery() != null && autocompleteResponse.getQuery().equalsIgnoreCase(mLastSearch))
					{
						// mSearchFragmentAdded blocks re-adding suggestions after a chosen
						// suggestion launched a full search. clearResults resets it on the next
						// text change.
						if(!mAutocompleteSearchFragment.isAdded() && !mSearchFragmentAdded)
						{
							fragmentTransaction.add(R.id.framelayout_search_content, mAutocompleteSearchFragment, "mAutocompleteSearchFragment");
							fragmentTransaction.addToBackStack("mAutocompleteSearchFragment");
						}
						mAutocompleteSearchFragment.setObject(object, mHomeItemType, mLastSearch);
					}
				}
				fragmentTransaction.commitAllowingStateLoss();
			}
			else if(object == null && (wsType == WS_TYPE.WsTypeAutocompleteMovies || wsType == WS_TYPE.WsTypeAutocompleteShows || wsType == WS_TYPE
					.WsTypeAutocompleteMusic))
			{
				onTouchOutside();
			}
		}
	}

	/**
	 * Interface method called after a failed fetch from the web service
	 * @param wsType the webservice type
	 * @param error  returned error for more information
	 */
	@Override
	public void onFail(final WS_TYPE wsType, final VolleyError error)
	{
	}

	/**
	 * Interface method called after the thread has been finished (update local cache) may be long to get called after @onSuccessOnMainThread if the
	 * webservice returns a large list
	 * @param wsType the webservice type
	 */
	@Override
	public void onThreadFinished(final WS_TYPE wsType, final Map<String, String> params, final boolean threadFinished)
	{
	}

	@Override
	public void	onSearchFinished (Object searchResult)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		if(fragmentManager != null && mSearchFragment != null && mSearchFragment.isAdded())
		{
			// Suggestions are popped only when the finished search matches the current text, so
			// results for older text never hide newer suggestions.
			if(mSearchFragment.getSearchQuery() != null && mSearchFragment.getSearchQuery().equalsIgnoreCase(mLastSearch))
			{
				if(isTablet)
				{
					fragmentManager.popBackStack("AutocompleteDialogFragment", 1);
				}
				else
				{
					fragmentManager.popBackStack("mAutocompleteSearchFragment", 1);
				}
			}
		}
	}
}
