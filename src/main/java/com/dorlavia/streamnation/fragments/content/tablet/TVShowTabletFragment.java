/*
 * Shows a TV show on a tablet as a row of season headers kept in step with a pager of episode
 * pages. The show comes either from the arguments or from a request by id through DataAccessLayer.
 * Seasons are then requested one at a time as pages are reached, and mSeasonState records each
 * season's request. onSuccessOnBg merges each response into mTVShow, onSuccessOnMainThread decides
 * whether to scroll to a target episode and whether the pager may be shown, and setTvShow pushes
 * the show into both adapters. On Android TV, playing an episode cross-fades the pager out and a
 * sources panel in; hideSources reverses this.
 */
package com.dorlavia.streamnation.fragments.content.tablet;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView.OnItemTouchListener;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.model.DownloadContentObject.DownloadParentType;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.TVShowSeason;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.download.DownloadHelper.DownloadState;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.ExoPlayerActivity;
import com.dorlavia.streamnation.activities.SlidingPanelActivity;
import com.dorlavia.streamnation.adapters.ContentTabletHeaderRecyclerAdapter;
import com.dorlavia.streamnation.adapters.ContentTabletHeaderRecyclerAdapter.HeaderRecyclerInterface;
import com.dorlavia.streamnation.adapters.EpisodeFragmentAdapter;
import com.dorlavia.streamnation.adapters.EpisodeFragmentAdapter.EpisodeAdapterListener;
import com.dorlavia.streamnation.fragments.content.ContentChildFragment.ContentChildListener;
import com.dorlavia.streamnation.fragments.content.EpisodeFragment;
import com.dorlavia.streamnation.fragments.content.ShowDetailsFragment;
import com.dorlavia.streamnation.view.EpisodeCell.OnEpisodeClickListener;
import com.dorlavia.utils.chromecast.ChromeCastSingleton;
import com.dorlavia.utils.chromecast.ChromeCastVideoProvider;
import com.dorlavia.views.widget.SourceVideo.SourceType;
import com.dorlavia.views.widget.SourcesScrollView;
import com.dorlavia.views.widget.SourcesScrollView.SourcesScrollViewInterface;

import java.util.HashMap;
import java.util.Map;

import unnamed.TVShowTabletChildFocusListener;
import unnamed.TVShowTabletFocusSearchListener;
import unnamed.ToSourcesAnimationListener;
import unnamed.ToContentAnimationListener;
import unnamed.TVShowItemClickRunnable;

public class TVShowTabletFragment extends ContentTabTabletFragment implements
                                                                   OnItemTouchListener,
                                                                   DataAccessLayerListener,
                                                                   HeaderRecyclerInterface,
                                                                   EpisodeAdapterListener,
                                                                   OnEpisodeClickListener,
                                                                   SourcesScrollViewInterface
{

  /**
   * Whether this container is visible (anything but GONE) is how setTvShow and hideSources tell
   * that the sources panel is showing.
   */
  public LinearLayout mSourcesContainer;
  public SourcesScrollView mSourcesScrollView;

  private TVShowSeason mTVShowSeason;

  public ContentTabletHeaderRecyclerAdapter mSeasonsRecyclerAdapter;
  private EpisodeFragmentAdapter mEpisodeFragmentAdapter;

  private TVShow mTVShow;
  /**
   * Used for every show and season request; it is read from the arguments when no show object was
   * passed, otherwise taken from the show.
   */
  private long mTvShowId;

  /**
   * Season and episode to scroll to. -1 means none was requested; in that case they may be filled
   * from the show's resume point.
   */
  private int mScrollSeasonNumber;
  private int mScrollEpisodeNumber;

  /**
   * Stays true until the target episode has a pager position above 0, so each later season
   * response retries the scroll.
   */
  private boolean mShouldScrollToRequested = false;

  /**
   * Per season: no entry or null means a request may be made, false means a request was sent, true
   * means a non-cached response arrived. onFail puts null back so the season can be requested
   * again.
   */
  private HashMap<Integer, Boolean> mSeasonState = new HashMap<>();

  private TVShowEpisode mEpisode;
  private DisplayMetrics mMetrics;
  private Animation mFadeIn;
  private Animation mFadeOut;

  /**
   * Kept so the next focus change can cancel the pending delayed click before posting a new one.
   */
  private TVShowItemClickRunnable mOnItemClick;

  public static TVShowTabletFragment newInstance(TVShow tvShow,
                                                 ContentChildListener parentFragment,
                                                 int mPosition)
  {
    TVShowTabletFragment fragment = new TVShowTabletFragment();

    Bundle args = new Bundle();
    args.putSerializable("arg_content_object", tvShow);
    fragment.mPosition = mPosition;
    fragment.mChildListener = parentFragment;
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The banner flag is read again in onViewCreated and passed to setShouldAddPadding.
   */
  public static TVShowTabletFragment newInstance(long id,
                                                 ContentChildListener parentFragment,
                                                 int mPosition,
                                                 boolean showPadding)
  {
    TVShowTabletFragment fragment = new TVShowTabletFragment();

    Bundle args = new Bundle();
    args.putSerializable("arg_content_id", id);
    args.putBoolean("arg_content_showbanner", showPadding);
    fragment.mPosition = mPosition;
    fragment.mChildListener = parentFragment;
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // onViewCreated restores from this bundle only when the saved show is non-null; otherwise it
    // falls back to the arguments.
    outState.putSerializable("mTVShow", mTVShow);
    outState.putSerializable("mEpisode", mEpisode);
    outState.putSerializable("mTVShowSeason", mTVShowSeason);
    outState.putSerializable("mShouldScrollToRequested", mShouldScrollToRequested);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    mImageViewWidth = (int) getResources().getDimension(2131427355);

    // Each of these two animations is used for both directions in displaySources, so their
    // listeners are reset on every switch.
    mFadeIn = AnimationUtils.loadAnimation(getActivity(), 2130968589);
    mFadeOut = AnimationUtils.loadAnimation(getActivity(), 2130968590);
  }

  @Override
  public void onViewCreated(View view,
                            @Nullable Bundle savedInstanceState)
  {

    mMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

    // -1 defaults mean the launching intent asked for no specific episode.
    if (getActivity() != null && getActivity().getIntent() != null)
    {
      mScrollSeasonNumber = getActivity().getIntent().getIntExtra("arg_episode_season_num", -1);
      mScrollEpisodeNumber = getActivity().getIntent().getIntExtra("arg_episode_ep_num", -1);
    }

    if (savedInstanceState != null && savedInstanceState.getSerializable("mTVShow") != null)
    {
      mTVShow = (TVShow) savedInstanceState.getSerializable("mTVShow");
      mEpisode = (TVShowEpisode) savedInstanceState.getSerializable("mEpisode");
      mTVShowSeason = (TVShowSeason) savedInstanceState.getSerializable("mTVShowSeason");
      mShouldScrollToRequested = savedInstanceState.getBoolean("mShouldScrollToRequested");
    }
    else
    {
      // This is null when the id-based factory was used; the null case is handled further down.
      mTVShow = (TVShow) getArguments().get("arg_content_object");
    }

    mSourcesContainer = (LinearLayout) view.findViewById(R.id.facebook_sources_container);

    mSourcesScrollView = (SourcesScrollView) view.findViewById(R.id.sources_scroll_view);
    if (mSourcesScrollView != null)
    {
      mSourcesScrollView.setScrollViewInterface(this);
    }

    mSeasonsRecyclerAdapter = new ContentTabletHeaderRecyclerAdapter(getActivity()
                                                                         .getApplicationContext(),
                                                                     this);

    mEpisodeFragmentAdapter = new EpisodeFragmentAdapter(
    getChildFragmentManager());

    mEpisodeFragmentAdapter.setOnEpisodeClickListener(this);

    mDataAccessLayer = new DataAccessLayer(getActivity().getApplicationContext(), this);
    mViewPager.setAdapter(mEpisodeFragmentAdapter);
    mRecyclerView.setAdapter(mSeasonsRecyclerAdapter);

    // Everything stays hidden until setTvShow decides the pager may be shown.
    mViewPager.setVisibility(View.INVISIBLE);
    mRecyclerView.setVisibility(View.INVISIBLE);
    mContentViewHeader.setVisibility(View.INVISIBLE);

    // Called even when mTVShow is still null; the header is set again once the show response
    // arrives.
    mContentViewHeader.setTvShow(mTVShow);

    // Without a show object, the show is fetched by id with season -1. With one, its id is kept
    // and its content is displayed at once.
    if (mTVShow == null)
    {
      mTvShowId = getArguments().getLong("arg_content_id");
      mDataAccessLayer.callGetWs(WS_TYPE.WsTypeTVShow, getShowParams(mTvShowId, -1));
    }
    else
    {
      mTvShowId = mTVShow.getShowId();
      // Background priority: the first fanart, then the backdrop, then the cover passed through
      // getThumb.
      if (mTVShow.getFanarts() != null && mTVShow.getFanarts().size() > 0)
      {
        setImageBackground(ContentUtils.getThumb(mTVShow.getFanarts(), ContentUtils.getProfileFull()).getUri(),
                           mBackgroundImageView);
      }
      else if (mTVShow.getBackdrop() != null)
      {
        setImageBackground(mTVShow.getBackdrop(), mBackgroundImageView);
      }
      else if (mTVShow.getCover() != null)
      {
        setImageBackground(ContentUtils.getThumb(mTVShow.getCover(), ContentUtils.getProfileFull()).getUri(),
                           mBackgroundImageView);
      }
      setTvShow(true);
    }

    // Bundle.getBoolean returns false when the key is absent, so the object-based factory gets no
    // padding.
    setShouldAddPadding(getArguments().getBoolean("arg_content_showbanner"));

    mCustomRelativeLayout.setOnChildFocusListener(new TVShowTabletChildFocusListener(this));
    mCustomRelativeLayout.setOnFocusSearchListener(new TVShowTabletFocusSearchListener(this));

    // The parent's onViewCreated runs last, after the adapters and listeners above are set up.
    super.onViewCreated(view, savedInstanceState);
  }

  private void loadSeason(int seasonNumber)
  {
    mDataAccessLayer.callGetWs(WS_TYPE.WsTypeTVShowSeason, getShowParams(mTvShowId, seasonNumber));
  }

  //region EpisodesAdapterInterface

  @Override
  public void setShouldAddPadding(boolean addPadding)
  {
    // The flag is stored on the adapter for pages it creates later. The loop applies it to the
    // pages already registered.
    mEpisodeFragmentAdapter.setShouldAddPadding(addPadding);
    SparseArray<Fragment> fragments = mEpisodeFragmentAdapter.getAllRegisteredFragments();
    for (int i = 0; i < fragments.size(); i++)
    {
      Fragment fragment = fragments.get(fragments.keyAt(i));
      setShouldAddPadding(fragment, addPadding);
    }

  }

  private void setShouldAddPadding(Fragment fragment,
                                   boolean addPadding)
  {
    // Only episode and show-detail pages take the flag; any other fragment type is skipped.
    if (fragment != null)
    {
      if (fragment instanceof EpisodeFragment)
      {
        ((EpisodeFragment) fragment).setShowPaddingBottom(addPadding);
      }
      else if (fragment instanceof ShowDetailsFragment)
      {
        ((ShowDetailsFragment) fragment).setShowPaddingBottom(addPadding);
      }
    }
  }

  //endregion

  //region ContentFragment

  @Override
  protected void setTitle(String title)
  {

  }

  @Override
  protected void showSources(SourceType sourceType,
                             DownloadParentType downloadParentType,
                             boolean download)
  {

  }

  @Override
  protected void showDeleteContent(DownloadContentObject object)
  {

  }

  @Override
  protected void updateDownloadedTracks(HashMap<Long, DownloadState> downloadedTracks)
  {

  }

  //endregion

  //region DataAccessLayerListener

  @Override
  public Object onSuccessOnBg(WS_TYPE wsType,
                              Object object,
                              Map<String, String> params,
                              boolean shouldCache)
  {
    // When a show response arrives and the current show has a resume point (season above 0 or
    // paused time above 0), its season, episode, duration and pause time are copied onto the new
    // object so the response does not drop them.
    if (object != null && object instanceof TVShow)
    {
      if (mTVShow != null && (mTVShow.getSeasonNumber() > 0 || mTVShow.getPausedAt() > 0))
      {
        ((TVShow) object).setSeasonNumber(mTVShow.getSeasonNumber());
        ((TVShow) object).setEpisodeNumber(mTVShow.getEpisodeNumber());
        ((TVShow) object).setDuration(mTVShow.getDuration());
        ((TVShow) object).setPausedAt(mTVShow.getPausedAt());
      }
      mTVShow = (TVShow) object;
    }
    else if (object != null && object instanceof TVShowSeason)
    {
      TVShowSeason season = (TVShowSeason) object;
      // we receive a season
      if (mTVShow != null)
      {
        // If the show has no season list yet, one is built from its episode counts so the new
        // season can be merged into it.
        if (mTVShow.getTVShowSeason() == null)
        {
          mTVShow.setTVShowSeason(TVShow.getSeasonsWithHashMap(mTVShow.getEpisodesCounts()));
        }
        // Finds the last entry with the same season number, removes it, and appends the new season
        // at the end. Example: seasons 1, 2, 3 with season 2 arriving become 1, 3, 2.
        int index = -1;
        int i = 0;
        for (TVShowSeason s : mTVShow.getTVShowSeason())
        {
          if (s != null && s.getSeasonNumber() == season.getSeasonNumber())
          {
            index = i;
          }
          i++;
        }

        if (index >= 0)
        {
          mTVShow.getTVShowSeason().remove(index);
        }

        mTVShow.getTVShowSeason().add(season);
      }
      // A cached result leaves the state at false, so the season is not requested again while the
      // network answer is still awaited.
      if (!shouldCache)
      {
        mSeasonState.put(((TVShowSeason) object).getSeasonNumber(), true);
      }
    }

    return object;
  }

  @Override
  public void onSuccessOnMainThread(WS_TYPE wsType,
                                    Object object,
                                    Object object2,
                                    boolean shouldCache)
  {
    // Responses that arrive after the fragment has left its activity are dropped.
    if (getActivity() == null)
    {
      return;
    }

    boolean showPager = true;

    // A season response with no object changes nothing here.
    if (wsType == WS_TYPE.WsTypeTVShow || (wsType == WS_TYPE.WsTypeTVShowSeason && object != null))
    {

      // With no target from the intent, the show's resume point is used. Example: a show paused at
      // season 2, episode 5 gives targets 2 and 5.
      if (mScrollSeasonNumber == -1 && mScrollEpisodeNumber == -1 && mTVShow != null)
      {
        mScrollSeasonNumber = mTVShow.getSeasonNumber();
        mScrollEpisodeNumber = mTVShow.getEpisodeNumber();
      }

      // Only a non-cached show response requests the target season. The season number may still be
      // -1 here. Only a season number above 0 arms the scroll.
      if (wsType == WS_TYPE.WsTypeTVShow && !shouldCache)
      {
        loadSeason(mScrollSeasonNumber);
        if (mScrollSeasonNumber > 0)
        {
          // We should scroll to the requested episode
          mShouldScrollToRequested = true;
        }
      }

      if (mShouldScrollToRequested)
      {
        // A position above 0 means the target episode is already in the pager: the scroll flag is
        // cleared, and the pager jumps there unless the user has already moved. Otherwise the
        // first page is selected and the pager stays hidden until a later response.
        mEpisodeFragmentAdapter.setCurrentEpisode(mScrollSeasonNumber, mScrollEpisodeNumber);
        int positionForEpisodes = mEpisodeFragmentAdapter.positionFor(mScrollSeasonNumber,
                                                                      mScrollEpisodeNumber);

        if (positionForEpisodes > 0)
        {
          mShouldScrollToRequested = false;
          if (!mHasMoved)
          {
            setCurrentItem(positionForEpisodes);
          }

        }
        else
        {
          if (!mHasMoved)
          {
            onPageChanged(0);
          }
          showPager = false;
        }
      }
      else if (!mHasMoved)
      {
        // With no scroll pending, the first page is selected. The pager is hidden unless the
        // target season is exactly 0, so a value of -1 also hides it.
        if (mScrollSeasonNumber != 0)
        {
          showPager = false;
        }
        onPageChanged(0);
      }

      // Same background priority as onViewCreated, except that the cover URI is used directly. The
      // header is refreshed with the newly fetched show.
      if (wsType == WS_TYPE.WsTypeTVShow)
      {
        if (mTVShow.getFanarts() != null && mTVShow.getFanarts().size() > 0)
        {
          setImageBackground(ContentUtils.getThumb(mTVShow.getFanarts(), ContentUtils.getProfileFull()).getUri(),
                             mBackgroundImageView);
        }
        else if (mTVShow.getBackdrop() != null)
        {
          setImageBackground(mTVShow.getBackdrop(), mBackgroundImageView);
        }
        else if (mTVShow.getCover() != null)
        {
          setImageBackground(mTVShow.getCover(), mBackgroundImageView);
        }

        mContentViewHeader.setTvShow(mTVShow);
      }

      setTvShow(showPager);
    }
  }

  /**
   * Refreshes the season header texts, selecting the season of the current page, and gives the
   * show to the episode adapter. The pager is revealed when asked for, or when a pending scroll
   * target already has a position above 0. It stays hidden while the sources panel is visible.
   */
  private void setTvShow(boolean showPager)
  {
    if (mTVShow != null && getActivity() != null)
    {
      // We have the tv show and a new season
      if (mSeasonsRecyclerAdapter != null)
      {
        mSeasonsRecyclerAdapter.setTexts(mTVShow.getSeasonNumbersStrings(getActivity()),
                                         getSeasonPosition(mSelectedPage));
      }

      if (mEpisodeFragmentAdapter != null)
      {
        mEpisodeFragmentAdapter.setTVShowEpisodes(mTVShow, this, true);
      }

      boolean posibleScroll = mShouldScrollToRequested && mEpisodeFragmentAdapter.positionFor(
      mScrollSeasonNumber,
      mScrollEpisodeNumber) > 0;

      if (posibleScroll)
      {
        showPager = true;
      }

      if (showPager)
      {
        mProgressBar.setVisibility(View.GONE);
      }

      boolean toSources = mSourcesContainer != null && mSourcesContainer.getVisibility() != View.GONE;

      if (showPager && (!toSources))
      {
        mViewPager.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mContentViewHeader.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onFail(WS_TYPE ws_type,
                     VolleyError volleyError)
  {
    // When the failed request carried a "seasons" parameter, that season's state is reset to null
    // so shouldLoadSeason will request it again. The value must parse as an integer.
    if (volleyError != null)
    {
      if (volleyError.mParams != null && volleyError.mParams.get("seasons") != null)
      {
        Integer seasonNumber = Integer.parseInt(volleyError.mParams.get("seasons"));
        mSeasonState.put(seasonNumber, null);
      }
    }
  }

  @Override
  public void onThreadFinished(WS_TYPE wsType,
                               Map<String, String> params,
                               boolean fromCache)
  {

  }

  //endregion

  //region SourcesScrollViewInterface

  @Override
  public void onShowSources()
  {

  }

  @Override
  public void onHideSources()
  {

  }

  @Override
  public void setSourcesTitle(String title)
  {

  }

  @Override
  public void onContainerIdFullyLoaded(long id)
  {

  }

  //endregion

  //region HeaderRecyclerInterface

  @Override
  public void onItemClick(int position)
  {
    // On Android TV, clicking the header that is already selected does nothing. Elsewhere a click
    // always jumps to the first page of that season.
    if (CoreNationApp.isAndroidTV())
    {
      if (position != mSeasonsRecyclerAdapter.getSelected())
      {
        setCurrentItem(getItemPositionForHeaderPosition(position));
      }
    }
    else
    {
      setCurrentItem(getItemPositionForHeaderPosition(position));
    }
  }

  /**
   * On Android TV, when the pager has focus, the episode page now showing is told it was selected.
   * Then the page is mapped to its season header. When setSelected returns true, or on page 0,
   * that season is requested if needed and the header row is scrolled to it.
   */
  @Override
  protected void onPageChanged(int position)
  {
    if (mSeasonsRecyclerAdapter != null)
    {
      if (CoreNationApp.isAndroidTV())
      {
        if (mEpisodeFragmentAdapter != null)
        {
          if (mViewPager.hasFocus())
          {
            Fragment fragment = mEpisodeFragmentAdapter.getRegisteredFragment(position);
            if (fragment != null && fragment instanceof EpisodeFragment)
            {
              ((EpisodeFragment) fragment).onSelected();
            }
          }
        }
      }

      int seasonPosition = getSeasonPosition(position);
      if (mSeasonsRecyclerAdapter.setSelected(seasonPosition) || position == 0)
      {
        if (mEpisodeFragmentAdapter != null)
        {
          int seasonNumber = mEpisodeFragmentAdapter.getSeasonNumberForPosition(position);
          shouldLoadSeason(seasonNumber);
        }

        int offset = 0;

        // If not landscape, center the selected season
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
        {
          // Portrait offset example: a header 200 wide plus a dimension of 40 gives -240; half of
          // that, -120, is passed to scrollToPositionWithOffset.
          offset = (int) -(mSeasonsRecyclerAdapter.getWidthForView(
          seasonPosition) + getResources().getDimension(2131427673));
          mLinearLayoutManager.scrollToPositionWithOffset(
          seasonPosition, offset / 2);
        }
        // else landscape, smooth scroll to it
        else
        {
          mLinearLayoutManager.smoothScrollToPosition(mRecyclerView, null, seasonPosition);
        }
      }

    }
  }

  /**
   * Falls back to header 0 while the episode adapter does not exist.
   */
  private int getSeasonPosition(int position)
  {
    int seasonPosition = 0;
    if (mEpisodeFragmentAdapter != null)
    {
      seasonPosition = mEpisodeFragmentAdapter.getSeasonPositionForPosition(position);
    }
    return seasonPosition;
  }

  private int getItemPositionForHeaderPosition(int position)
  {
    int itemPosition = 0;
    if (mEpisodeFragmentAdapter != null)
    {
      itemPosition = mEpisodeFragmentAdapter.getItemPositionForHeaderPosition(position);
    }
    return itemPosition;
  }

  //endregion

  //region Class Particularities

  @Override
  public void shouldLoadSeason(int seasonNumber)
  {
    // Only a null or missing state starts a request. A separate DataAccessLayer is used for it.
    // Marking the season false stops repeat requests until a failure resets it.
    if (mSeasonState.get(seasonNumber) == null)
    {
      DataAccessLayer dataAccessLayer = new DataAccessLayer(getActivity(), this);
      dataAccessLayer.callGetWs(WS_TYPE.WsTypeTVShowSeason,
                                getShowParams(mTvShowId, seasonNumber));

      // Mark the season as requested so it is not requested again
      mSeasonState.put(seasonNumber, false);
    }
  }

  //endregion

  //region OnEpisodeClickListener

  @Override
  public void onPlayEpisodeClick(TVShowEpisode episode,
                                 boolean isDownloaded)
  {
    // This overload acts only on Android TV, where it opens the sources panel.
    if (CoreNationApp.isAndroidTV())
    {
      handleSources(mTVShow, episode, isDownloaded);
    }
  }

  @Override
  public void onPlayEpisodeClick(TVShowEpisode episode,
                                 long currentEpisode,
                                 boolean isDownloaded)
  {
    if (CoreNationApp.isAndroidTV())
    {
      handleSources(mTVShow, episode, isDownloaded);
    }
    else
    {
      // Off Android TV, the episode is looked up in the local database by currentEpisode, and only
      // a MediaContent result is played. Inside SlidingPanelActivity, the cast subtitle is
      // cleared, playback is paused if running, and contents are cleared before the player starts
      // at the saved pause position.
      Content content = DNDatabaseHelper.sharedInstance(getActivity()).getContent(currentEpisode);
      if (content != null && content instanceof MediaContent)
      {
        if (getActivity() != null && getActivity() instanceof SlidingPanelActivity)
        {
          ChromeCastVideoProvider.setCurrentSubtitle(null);
          ChromeCastSingleton.getVideoCastManager(getActivity()).setSubtitle(null);

          SlidingPanelActivity activity = (SlidingPanelActivity) getActivity();
          if (activity.isPlaying())
          {
            activity.playPause();
          }

          activity.clearContents();
        }

        Intent mediaIntent = ExoPlayerActivity.getPlayerIntent(
        getActivity(),
        (MediaContent) content,
        mTVShow,
        episode,
        true,
        null,
        null,
        null,
        ((MediaContent) content).getPausedAt());
        getActivity().startActivity(mediaIntent);
      }
    }
  }

  @Override
  public void onDownloadEpisodeClick(TVShowEpisode episode)
  {

  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallow)
  {

  }

  @Override
  public void onFocusChanged(int mCurrentPosition)
  {
    // Debounces focus changes: any pending runnable is cancelled and a new one posted after 1000
    // ms, so only a focus change that stays put for a second fires.
    if (mOnItemClick != null)
    {
      mHandler.removeCallbacks(mOnItemClick);
    }
    mOnItemClick = new TVShowItemClickRunnable(this, mCurrentPosition);
    mHandler.postDelayed(mOnItemClick, 1000);
  }

  //endregion

  //region Sources management

  protected void handleSources(Object content,
                               TVShowEpisode episode,
                               boolean isDownloaded)
  {
    // Needs both the sources scroll view and the root view. The title becomes a string followed by
    // the quoted full episode name, and the content and episode are passed to the scroll view
    // before the panel is shown.
    if (mSourcesScrollView != null && getView() != null)
    {
      TextView tvTitle = (TextView) getView().findViewById(R.id.facebook_sources_title);
      if (tvTitle != null)
      {
        tvTitle.setText(getString(2131296469) + " " + "\"" +
                        TVShowEpisode.getFullEpisodeName(mTVShow, episode) + "\"");
      }

      mSourcesScrollView.handleSources(getActivity(),
                                       null,
                                       mDownloadService,
                                       null,
                                       content,
                                       episode,
                                       false,
                                       this,
                                       DownloadParentType.TVShow);

      displaySources(true, isDownloaded);
    }
  }

  private void displaySources(boolean show,
                              boolean isDownloaded)
  {
    // The scroll view is refreshed each time, but the fade runs only when the container is not
    // already visible. The fade-in listener is cleared so a listener left from the opposite switch
    // does not fire.
    if (show)
    {
      if (mSourcesScrollView != null)
      {
        mSourcesScrollView.showSources(mLastType, DownloadParentType.TVShow, isDownloaded);
      }
      if (mSourcesContainer.getVisibility() != View.VISIBLE)
      {
        // do not let the content pager visible
        mFadeIn.setAnimationListener(null);
        mSourcesContainer.startAnimation(mFadeIn);
        mSourcesContainer.setVisibility(View.VISIBLE);

        mViewPager.startAnimation(mFadeOut);
        mRecyclerView.startAnimation(mFadeOut);
        mContentViewHeader.startAnimation(mFadeOut);
        mFadeOut.setAnimationListener(new ToSourcesAnimationListener(this));
      }
    }
    else
    {
      // Only when the container is not GONE: the content views are made visible first so they can
      // fade in while the container fades out.
      if (mSourcesContainer.getVisibility() != View.GONE)
      {
        mFadeOut.setAnimationListener(null);
        mSourcesContainer.startAnimation(mFadeOut);

        mViewPager.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mContentViewHeader.setVisibility(View.VISIBLE);

        mViewPager.startAnimation(mFadeIn);
        mRecyclerView.startAnimation(mFadeIn);
        mContentViewHeader.startAnimation(mFadeIn);
        mFadeIn.setAnimationListener(new ToContentAnimationListener(this));
      }
    }
  }

  //endregion

  @Override
  public boolean hideSources()
  {
    // Returns true only when the sources panel was showing and a hide was started.
    boolean disableSources = false;
    if (mSourcesContainer != null && mSourcesContainer.getVisibility() != View.GONE)
    {
      displaySources(false, false);
      disableSources = true;
    }
    return disableSources;
  }

}
