/*
 * Now-playing player for TV show episodes, built on VideoNowPlayerView. It installs a
 * TVShowPlayerViewPagerAdapter, works out the TVShow for the current TVShowContent, and pushes a
 * one-episode list into the pager and the current page's PlayerTVShowView. The show comes from the
 * cast manager's current object when its show id matches, otherwise from the content metadata.
 * When the metadata has no show, the id is looked up in the local database and fetched as
 * WsTypeTVShow, and the answer arrives in onSuccessOnMainThread, which calls refreshData. Source
 * display and next/previous go to the PlayerTVShowView at the pager's current item.
 */
package com.dorlavia.views.widget.nowplaying;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.dorlavia.adapters.TVShowPlayerViewPagerAdapter;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowContent;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.VideoContent;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.utils.MixpanelUtils;
import com.dorlavia.utils.chromecast.ChromeCastSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to display a TvShow/programme
 *
 */
public class TVShowPlayerView extends VideoNowPlayerView implements DataAccessLayerListener, PlayerTVShowView.NowPlayingTVShowListener {
	/**
	 * Hides PlayerView's field of the same name and is assigned in commonInit, which runs inside
	 * the superclass constructor. Giving it an initializer would overwrite that value once this
	 * class's own initialization runs.
	 */
	protected DataAccessLayer mDataAccessLayer;
	protected TVShowContent mTVShowContent;
	/** The TV Show (not only the episode) */
	protected TVShow mTVShow;
	/**
	 * Holds the last next flag passed to shouldShowButton.
	 */
	protected boolean hasNext;

	public TVShowPlayerView(Context context) {
		super(context);
	}

	public TVShowPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TVShowPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void commonInit(Context context) {
		super.commonInit(context);

		// super.commonInit must run first so mViewPager is set; the adapter casts throughout this
		// class depend on this assignment.
		mViewPagerAdapter = new TVShowPlayerViewPagerAdapter(context, this);
		((TVShowPlayerViewPagerAdapter) mViewPagerAdapter).setPlayingTVShowListener(this);
		mViewPager.setAdapter(mViewPagerAdapter);

		mDataAccessLayer = new DataAccessLayer(getContext(), this);
	}

	@Override
	protected void setTotalTime() {
		// A negative position means no current page, and the label is left unchanged.
		if (mTotalTimeTextView != null && mCurrentPosition >= 0) {
			TVShowContent tvShowContent = (TVShowContent) mViewPagerAdapter.getContent(mCurrentPosition);
			if (tvShowContent != null) {
				// The duration is truncated to long before Utils.getDurationMusic formats it.
				String totalTime = Utils.getDurationMusic((long) tvShowContent.getDuration());
				mTotalTimeTextView.setText(totalTime);
			}
		}
	}

	/**
	 * <p>Sets the a new current media content object which also includes the TvShow/Episode info.
	 * (You may find more in {@link PlayerView})</p>
	 * <p>
	 * {@link VideoNowPlayerView#setContent(MediaContent, boolean)}
	 */
	@Override
	public void setContent(MediaContent mediaContent, boolean showImmediately) {
		super.setContent(mediaContent, showImmediately);

		// Assigned after super.setContent has run; a null content skips everything below.
		mTVShowContent = (TVShowContent) mediaContent;

		if (mTVShowContent != null && mTVShowContent.getMediaMetadata() != null) {
			// 0 means no id was found, and no network request is made.
			long mTvShowId = 0;
			//First try to get the show from the content data
			if (mTVShowContent.getMediaMetadata().getTvShow() == null) {
				// With no show in the metadata the id comes from the database, and mTVShow is
				// cleared so the request below fires. refreshData is not called here, so the pager
				// waits for the response.
				mTvShowId = DNDatabaseHelper.sharedInstance(getContext()).getTVShowIdWithContentId(mTVShowContent.getId());
				mTVShow = null;
			} else {
				TVShow show = (TVShow) ChromeCastSingleton.getVideoCastManager(getContext(), true).getCurrentObject();
				// Reuses the cast manager's show object only when its show id matches the
				// content's show.
				if (show != null && show.getShowId() == mTVShowContent.getMediaMetadata().getTvShow().getShowId()) {
					mTVShow = show;
				} else {
					mTvShowId = mTVShowContent.getMediaMetadata().getTvShow().getShowId();
					mTVShow = mTVShowContent.getMediaMetadata().getTvShow();
					// A show with null or no covers takes the episode content's covers.
					if (mTVShow.getCovers() == null || mTVShow.getCovers().size() == 0) {
						mTVShow.setCovers(mTVShowContent.getCovers());
					}
				}
				// mTVShow is non-null on this branch, so the network request below never fires and
				// the pager updates at once.
				refreshData();
			}

			//Then try to refresh th current show values from network
			if (mTvShowId != 0 && mTVShow == null)
				mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeTVShow, getParams(mTvShowId));
		}
	}

	/**
	 * Refresh the data on the components
	 */
	private void refreshData() {
		// The list always holds exactly one episode, the current one, and the adapter content is
		// placed at index 0.
		ArrayList<TVShowEpisode> mTVShowEpisodes = new ArrayList<>();
		mTVShowEpisodes.add(mTVShowContent.getMediaMetadata().getTvShowEpisode());

		((TVShowPlayerViewPagerAdapter) mViewPagerAdapter).setTVShowEpisodes(mTVShowEpisodes, mTVShow);
		((TVShowPlayerViewPagerAdapter) mViewPagerAdapter).setContent(mTVShowContent, 0);

		// The current page's view may not exist yet; notifyDataSetChanged still updates the
		// adapter-backed pages.
		PlayerTVShowView playerTVShowView = (PlayerTVShowView) mViewPagerAdapter.getViewAtIndex(mViewPager, mViewPager.getCurrentItem());
		if (playerTVShowView != null) {
			playerTVShowView.setTVShowContent(mTVShowContent, mTVShow);
			playerTVShowView.setTVShowEpisode(mTVShowContent.getMediaMetadata().getTvShowEpisode(), mTVShow);
		}

		mViewPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Get the refresh parameters for loading data fro the WS
	 */
	private Map<String, String> getParams(long id) {
		Map<String, String> params = new HashMap<>();

		if (mTVShowContent != null && mTVShowContent.getMediaMetadata() != null) {
			// Example: id 42 with season 3 gives tvshow_id "42" and seasons "[3]". Content without
			// metadata gives empty params.
			params.put("tvshow_id", String.valueOf(id));
			if (mTVShowContent.getMediaMetadata().getTvShowEpisode() != null)
				params.put("seasons", "[" + mTVShowContent.getMediaMetadata().getTvShowEpisode().getSeasonNumber() + "]");
		}

		return params;
	}

	/**
	 * On loaded from the backgorund the new tv show
	 */
	@Override
	public Object onSuccessOnBg(DataAccessLayer.WS_TYPE wsType, Object result, Map<String, String> params, boolean hasNetwork) {
		return result;
	}

	/**
	 * On loaded from the UI thread the new tv show
	 */
	@Override
	public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE wsType, Object result, Object object, boolean hasNetwork) {
		// Results received without network are ignored, so mTVShow keeps its earlier value.
		if (wsType == DataAccessLayer.WS_TYPE.WsTypeTVShow && hasNetwork) {
			mTVShow = (TVShow) result;
			refreshData();
		}
	}

	/**
	 * Ignored
	 */
	@Override
	public void onFail(DataAccessLayer.WS_TYPE wsType, VolleyError rbe) {

	}

	/**
	 * Ignored
	 */
	@Override
	public void onThreadFinished(DataAccessLayer.WS_TYPE wsType, Map<String, String> extraData, boolean hasNetwork) {

	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);

		// Pages are marked selected or unselected before the panel can expand.
		handleSources(position);

		// Only a user swipe expands the panel; the flag is reset after every selection, so a
		// programmatic scroll affects that one selection only.
		if (!mProgrammaticScroll && !isPanelExpanded()) {
			expandPanel();
		}

		mProgrammaticScroll = false;
	}

	/**
	 * Selects the page at the given position and unselects its neighbours
	 */
	private void handleSources(int position) {
		// Views may not exist yet, and pages at −1 or past the end may be null, so each call is
		// null-checked.
		if (mViewPagerAdapter == null)
			return;

		TVShowPlayerViewPagerAdapter tvShowWikiPagerAdapter = (TVShowPlayerViewPagerAdapter) mViewPagerAdapter;
		PlayerTVShowView currentPlayerTVShowView = tvShowWikiPagerAdapter.getViewAtIndex(mViewPager, position);
		// The current page's view may not exist yet. Neighbours at position -1 or past
		// the end may be null.
		if (currentPlayerTVShowView != null)
			currentPlayerTVShowView.onPageSelected(mProgrammaticScroll);

		PlayerTVShowView previousPlayerTVShowView = tvShowWikiPagerAdapter.getViewAtIndex(mViewPager, position - 1);
		if (previousPlayerTVShowView != null)
			previousPlayerTVShowView.onPageUnselected();

		PlayerTVShowView nextPlayerTVShowView = tvShowWikiPagerAdapter.getViewAtIndex(mViewPager, position + 1);
		if (nextPlayerTVShowView != null)
			nextPlayerTVShowView.onPageUnselected();
	}

	/**
	 * false when there is no adapter or no view at the current item.
	 */
	public boolean isDisplayingSources() {
		if (mViewPagerAdapter == null)
			return false;

		boolean res = false;
		PlayerTVShowView player = ((TVShowPlayerViewPagerAdapter)mViewPagerAdapter).getViewAtIndex(mViewPager, mViewPager.getCurrentItem());
		if (player != null) {
			res = player.isDisplayingSources();
		}
		return res;
	}

	public void hideSources() {
		if (mViewPagerAdapter == null)
			return;

		PlayerTVShowView player = ((TVShowPlayerViewPagerAdapter)mViewPagerAdapter).getViewAtIndex(mViewPager, mViewPager.getCurrentItem());
		if (player != null) {
			player.hideSources();
		}
	}

	@Override
	protected void onContentChanged(VideoContent videoContent) {
		// Assigned before super so this field already holds the new content while the superclass
		// handles the change.
		mTVShowContent = (TVShowContent) videoContent;
		super.onContentChanged(videoContent);
	}

	@Override
	public void onPanelCollapsed() {
		super.onPanelCollapsed();
	}

	@Override
	public void goNext() {
		// The current page is asked to show its next sources, and the event is tagged even if that
		// view is null.
		if (mViewPagerAdapter == null)
			return;

		PlayerTVShowView player = ((TVShowPlayerViewPagerAdapter)mViewPagerAdapter).getViewAtIndex(mViewPager, mViewPager.getCurrentItem());
		if (player != null) {
			player.showSourcesNext();
		}
		tagNextPrev(true);
	}

	@Override
	public void goPrevious() {
		if (mViewPagerAdapter == null)
			return;

		PlayerTVShowView player = ((TVShowPlayerViewPagerAdapter)mViewPagerAdapter).getViewAtIndex(mViewPager, mViewPager.getCurrentItem());
		if (player != null) {
			player.showSourcesPrevious();
		}
		tagNextPrev(false);
	}

	/**
	 * Sends a "Next Episode" event whose property tells next from previous; a JSONException is
	 * only printed.
	 */
	private void tagNextPrev(boolean next) {
		try {
			JSONObject props = new JSONObject();
			props.put("Next / Previous", next ? "Next" : "Previous");
			MixpanelUtils.getInstance().tagEvent("Next Episode", props);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNewEpisodeRequested(MediaContent mediaContent, TVShowEpisode episode) {
		// A requested episode goes through the full setContent path and is shown at once.
		setContent(mediaContent, true);
	}

	@Override
	public void shouldShowButton(boolean show, boolean next) {
		//Next/Previous
		if (mPreviousButton != null) {
			// INVISIBLE, not GONE, keeps each button's space, so the layout does not shift when it
			// toggles.
			mPreviousButton.setVisibility(show ? VISIBLE : INVISIBLE);
		}
		if (mNextButton != null) {
			mNextButton.setVisibility(next ? VISIBLE : INVISIBLE);
		}
		hasNext = next;
	}

	@Override
	public void onLoadMedia() {
		// The quality button is updated only when the cast manager's current media is a
		// VideoContent.
		MediaContent currentContent = ChromeCastSingleton.getVideoCastManager(getContext(),true).getCurrentMedia();
		if(currentContent != null && currentContent instanceof VideoContent)
			handleQualityButton((VideoContent) ChromeCastSingleton.getVideoCastManager(getContext(),true).getCurrentMedia());
	}

	@Override
	protected void videoMediaFinish() {
		super.videoMediaFinish();
	}
}
