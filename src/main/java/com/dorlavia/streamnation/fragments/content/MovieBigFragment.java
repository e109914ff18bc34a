/*
 * Shows a movie's detail screen. A Movie is first taken from saved state or the fragment
 * arguments, so the backdrop and cover can show at once, and then the movie is requested by id
 * through the data access layer. The background callback looks up any matching download record
 * into mDownloadContentObject. The main-thread callback stores the returned Movie, upgrades the
 * images and calls fillMovie to fill the cast, trailers, download button, sources, like and
 * watched views. Button clicks change mMovie locally, send the change through DataActionsLayer and
 * redraw; playing either opens a completed local download or shows the sources dialog.
 */
package com.dorlavia.streamnation.fragments.content;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.DataActionsLayer;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.model.DownloadContentObject.DownloadParentType;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.download.DownloadHelper.DownloadState;
import com.dorlavia.fragment.SourcesDialogFragment;
import com.dorlavia.fragment.SourcesDialogFragment.SourceDialogInterface;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.ExoPlayerActivity;
import com.dorlavia.streamnation.activities.SlidingPanelActivity;
import com.dorlavia.streamnation.adapters.StringGridAdapter;
import com.dorlavia.streamnation.adapters.TrailerGridAdapter;
import com.dorlavia.streamnation.view.ContentViewHeader;
import com.dorlavia.utils.chromecast.ChromeCastSingleton;
import com.dorlavia.utils.chromecast.ChromeCastVideoProvider;
import com.dorlavia.views.LikeButton;
import com.dorlavia.views.widget.DownloadButton;
import com.dorlavia.views.widget.DownloadDeleteDialog;
import com.dorlavia.views.widget.ExpandableHeightGridView;
import com.dorlavia.views.widget.SourceVideo.SourceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MovieBigFragment extends ContentChildUniversalFragment implements DataAccessLayerListener, SourceDialogInterface{

    /**
     * Movie id sent as the "movie_id" request parameter; it comes from the "arg_content_id"
     * argument when no Movie object is known, otherwise from the Movie itself.
     */
    private long mMovieId;
   
	
	protected ImageView mBackgroundImageView;
	private NetworkImageView mCoverImageView;
	private ContentViewHeader mContentViewHeader;
	private TextView mDescTextView;
	private ExpandableHeightGridView mStarringGridView;
	private ExpandableHeightGridView mTrailerGridView;
	private TextView mWatchedButton;
	private TextView mStarringTitle;
	private TextView mTrailerTitle;
	private TextView mMoviePlayCover;
	private TextView mMovieStartOver;
	private StringGridAdapter mStringGridAdapter;
	private TextView mStarringTv;
	private TrailerGridAdapter mTrailerGridAdapter;

	private ProgressBar mProgressResume;
	private TextView mRemainingTextView;
	private View mResumeBg;
	/**
	 * Set once the cover URL from the initial Movie has been requested, so the server response
	 * does not load the cover a second time.
	 */
	private boolean mCoverImageRequested;

	//Source dialog
	private SourcesDialogFragment mDialogFragment;

	//Data
	protected Movie mMovie;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving mMovie keeps the latest copy, which onSuccessOnMainThread may have replaced, so a
		// recreated fragment restores it instead of the original argument object.
		outState.putSerializable("mMovie", mMovie);
		super.onSaveInstanceState(outState);
	}

	protected int getLayoutId() {
		return R.layout.fragment_movie;
	}
	
	public void inflateViews(View root, Bundle savedInstanceState) {

		mLikeView = (LikeButton) root.findViewById(R.id.like_button);
		mDownloadButton = (DownloadButton) root.findViewById(R.id.download_button);

		mBackgroundImageView = (ImageView) root.findViewById(R.id.background);
		mCoverImageView = (NetworkImageView) root.findViewById(R.id.cover);

		mContentViewHeader = (ContentViewHeader) root.findViewById(R.id.content_view_header);

		mDescTextView = (TextView) root.findViewById(R.id.desc_text_view);
		mWatchedButton = (TextView) root.findViewById(R.id.watched_button);

		mStarringTitle = (TextView) root.findViewById(R.id.starring_title);
		mStarringTv = (TextView)root.findViewById(R.id.starring_list);
		mTrailerTitle = (TextView) root.findViewById(R.id.trailer_title);
		mMoviePlayCover = (TextView) root.findViewById(R.id.play_button);



		mStarringGridView = (ExpandableHeightGridView) root.findViewById(R.id.starring_gridview);
		mTrailerGridView = (ExpandableHeightGridView) root.findViewById(R.id.trailers_gridview);
		mResumeBg = root.findViewById(R.id.resume_bg);

		// Source Dialog creation
		
		mDialogFragment = SourcesDialogFragment.newInstance(this,getActivity());

		// Saved state wins over the "arg_content_object" argument; if neither holds a Movie,
		// mMovie stays null and onViewCreated falls back to the id argument.
		if(savedInstanceState!=null && savedInstanceState.getSerializable("mMovie")!=null)
		{
			mMovie = (Movie)savedInstanceState.getSerializable("mMovie");
		}
		else
		{
			mMovie = (Movie)getArguments().get("arg_content_object");
		}

        mProgressResume = (ProgressBar)root.findViewById(R.id.resume_progress);
		mProgressResume.getProgressDrawable().setColorFilter(getResources().getColor(R.color.water_melon), PorterDuff.Mode.SRC_IN);
		mRemainingTextView = (TextView)root.findViewById(R.id.resume_remaining);

		mMovieStartOver = (TextView)root.findViewById(R.id.start_over_button);
		// Android TV uses a different placeholder, used both while the cover loads and when
		// loading fails.
		if(CoreNationApp.isAndroidTV()){
			mCoverImageView.setDefaultImageResId(R.drawable.background_login);
			mCoverImageView.setErrorImageResId(R.drawable.background_login);
		}else{
			mCoverImageView.setDefaultImageResId(R.drawable.placeholder_filmdetail);
			mCoverImageView.setErrorImageResId(R.drawable.placeholder_filmdetail);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		//Memory: object or from ID
		if(mMovie==null)
		{
			// No Movie object, so only the id argument is available to build the request.
			mMovieId = getArguments().getLong("arg_content_id");
		}
		else
			mMovieId = mMovie.getMovieId();

		// An explicit "arg_backdrop" argument takes precedence over the Movie's own backdrop.
		String picture = getArguments().getString("arg_backdrop");
		if(picture==null && mMovie!=null)
			picture = mMovie.getBackdrop();

		// Set the header image
		if (picture != null) {
			setImageBackground(picture, mBackgroundImageView);
		}

		// Reset so the cover lookup uses only mMovie.getCover(), not the backdrop string left from
		// above.
		picture = null;
		if(picture==null && mMovie!=null)
			picture = mMovie.getCover();

		// Set the header Cover image
		if (picture != null) {
			mCoverImageRequested = true;
			mCoverImageView.setImageUrl(picture, CoreNationApp.getInstance().getImageLoader());
		}

		//Data access layer
		mDataAccessLayer = new DataAccessLayer(getActivity(),this);
		// A single parameter, so the map is sized for one entry; for example, id 42 is sent as
		// movie_id "42".
		Map<String, String> params = new HashMap<String, String>(1);
		params.put("movie_id",String.valueOf(mMovieId));

		// The call returns without waiting; results arrive first in onSuccessOnBg and then in
		// onSuccessOnMainThread.
		mDataAccessLayer.callGetWs(WS_TYPE.WsTypeMovie, params);

		//Grid Views creation
		if(mStarringGridView!=null){
			mStringGridAdapter = new StringGridAdapter(getActivity().getApplicationContext());
			mStarringGridView.setExpanded(true);
			mStarringGridView.setAdapter(mStringGridAdapter);
		}
		if(mTrailerGridView!=null)
		{
			mTrailerGridAdapter = new TrailerGridAdapter(getActivity());
			mTrailerGridView.setExpanded(true);
			mTrailerGridView.setAdapter(mTrailerGridAdapter);
			// The trailer adapter also acts as the item click listener, so trailer taps are
			// handled inside it.
			mTrailerGridView.setOnItemClickListener(mTrailerGridAdapter);
		}
		mMoviePlayCover.setOnClickListener(this);
		mMovieStartOver.setOnClickListener(this);


		// Whether bottom padding is added depends on the "arg_content_showbanner" argument.
		setShouldAddPadding(getArguments().getBoolean("arg_content_showbanner"));

	}

	@Override
	public boolean hideSources() {
		return false;
	}
	@Override
	protected void setTitle(String theTitle)
	{
        if (MovieBigFragment.this == null || getView() == null)
			return;

		// Stops quietly when the view is gone, since the title view is looked up through
		// getView(); the text is the alltracks string followed by the name in quotes.
		TextView title = (TextView) getView().findViewById(R.id.title_tv);

		if (title != null)
			title.setText(getString(R.string.alltracks)+" \""+theTitle+"\"");
	}


	@Override
	protected void showSources(SourceType sourceType, DownloadParentType downloadParentType, boolean startOver)
	{
		// The dialog always gets DownloadParentType.Movie, whatever value is passed in; the
		// isAdded check keeps it from being shown twice.
		mDialogFragment.showSources(sourceType, DownloadParentType.Movie, startOver);
		if(!mDialogFragment.isAdded())
			mDialogFragment.show(getChildFragmentManager(), "SourcesDialogFragment");
	}

	@Override
	protected void showDeleteContent(DownloadContentObject downloadContentObject)
	{
		DownloadDeleteDialog deleteDialog = new DownloadDeleteDialog(getActivity());
		// Reads mMovie's name, so mMovie must be set by the time a delete is offered.
		deleteDialog.show(downloadContentObject, getActivity(), mMovie.getName(),this);
	}

	@Override
	protected void updateDownloadedTracks(HashMap<Long, DownloadState> fileTypeHashMap)
	{

	}

	@Override
	public void setShouldAddPadding(boolean addPadding) {
		// Works only when the value changes; the dimension is cast to int, which drops any
		// fraction.
		if (mShouldAddPadding != addPadding) {
			mShouldAddPadding = addPadding;
			int paddingBottom = mShouldAddPadding ? (int) getResources().getDimension(R.dimen.detail_container_margin_top) : 0;
			modifyPaddingBottom(paddingBottom);
		}
	}

	private void modifyPaddingBottom(int paddingBottom)
	{

		// Padding can only be applied while the fragment is attached and has a view; otherwise the
		// call does nothing.
		if (getActivity() == null || getView() == null)
			return;

		View content = getView().findViewById(R.id.movie_content);

		if (content != null) {
			// Apply the bottom padding.
			content.setPadding(content.getPaddingLeft(),
					content.getPaddingTop(),
					content.getPaddingRight(),
					paddingBottom);
		}

	}

	@Override
	public Object onSuccessOnBg(WS_TYPE callType, Object object, Map<String, String> params, boolean isCachedResult)
	{
		// Runs on a background thread, so the database lookup stays off the UI thread; its result
		// goes into the shared mDownloadContentObject read later by fillMovie and playContent.
		if (callType == WS_TYPE.WsTypeMovie && object!=null && getActivity() != null) {
			Movie movie = (Movie)object;
			mDownloadContentObject = DNDatabaseHelper.sharedInstance(getActivity().getApplicationContext()).getCorrespondingDownloadForMovie(movie.getMovieId());
		}
		// The object is passed on unchanged to the main-thread callback.
		return object;
	}

	@Override
	public void onSuccessOnMainThread(WS_TYPE callType, Object object, Object objectFromOnSuccess, boolean isCachedResult)
	{
		if(getActivity()==null)
			return;
		
		if (callType == WS_TYPE.WsTypeMovie && object!=null) {
			// mMovie is replaced before the view check, so even without a view the newer data is
			// kept for onSaveInstanceState.
			mMovie = (Movie)object;
			if (getView() == null)
				return;

			// Backdrop fallback chain: the full-profile thumbnail URI, then the plain backdrop,
			// then the cover; an empty string counts as missing at each step.
			String area = ContentUtils.getThumb(mMovie.getBackdrops(), ContentUtils.getProfileFull()).getUri();

			if (area == null || area.length() == 0)
				area = mMovie.getBackdrop();

			//Backdrop
			if (area == null || area.length() == 0)
				area = mMovie.getCover();
			if (area != null && area.length() > 0) {
				
				setImageBackground(area, mBackgroundImageView);
			}

			//Cover
			if (!mCoverImageRequested) {
				String cover = ContentUtils.getThumb(mMovie.getCovers(), ContentUtils.getProfileFull()).getUri();
				if (cover == null || cover.length() == 0)
					cover = mMovie.getCover();

				if (cover != null) {
					
					mCoverImageView.setImageUrl(cover, CoreNationApp.getInstance().getImageLoader());
				}
			}
			fillMovie();
		} 
	}



	@Override
	public void onFail(WS_TYPE callType, VolleyError error) {
	}

	@Override
	public void onThreadFinished(WS_TYPE callType, Map<String, String> params, boolean isCachedResult) {
	}

	/**--------------------------- Filling Views ------------------------**/

	private void fillMovie() {
		if (mMovie != null && getActivity()!=null) {

			if(mStringGridAdapter !=null){
				// With a cast of "A", "B" and "C", the text fallback builds "A, B, C", since a
				// separator is added after every name except the last.
				mStringGridAdapter.setStrings(mMovie.getCastPeopleString(),false,false);
			}
			else if(mStarringTv!=null)
			{
				String stringValue = "";
				for( int i = 0 ; i < mMovie.getCastPeople().size() ; i++){
					stringValue += mMovie.getCastPeople().get(i).getName();
					if(i<mMovie.getCastPeople().size()-1)
						stringValue += ", ";
				}
				mStarringTv.setText(stringValue);
			}

			// The starring title is shown only when the cast list is non-null and non-empty.
			if(mMovie.getCastPeople()!=null && mMovie.getCastPeople().size() > 0){
				mStarringTitle.setVisibility(View.VISIBLE);
			}
			else
			{
				mStarringTitle.setVisibility(View.GONE);
			}
			
			// Trailer data and title visibility are handled only when the trailer grid was found.
			if(mTrailerGridAdapter != null){
				mTrailerGridAdapter.setYoutubeIds(mMovie.getTrailers(),mMovie.getName());

				if( mMovie.getTrailers()!=null && mMovie.getTrailers().size() > 0){
					mTrailerTitle.setVisibility(View.VISIBLE);
				}
				else
				{
					mTrailerTitle.setVisibility(View.GONE);
				}	
			}
			if(mDownloadContentObject!=null)
			{
				// state 8: download completed
				mDownloadButton.setProcessing(!(mDownloadContentObject.getState()==8));
				// Any state other than completed leaves the button processing and keeps its
				// current text.
				if(mDownloadContentObject.getState()==8)
				{
					mDownloadButton.setBackgroundResource(R.drawable.download);
					mDownloadButton.setText(R.string.downloaded);
				}
			}
			else
			{
				mDownloadButton.setBackgroundResource(R.drawable.download);
				mDownloadButton.setText(R.string.download);
			}
			// Gives the movie's media contents to the sources dialog so it can list and download
			// them.
			handleSources(mMovie.getMediaContents(),mMovie);

			mMovieId = mMovie.getMovieId();

			setTitle(mMovie.getName());

			mDescTextView.setText(mMovie.getOverview());

			handleLikeStatus(mMovie.isLiked(), mMovie);
			mLikeView.setOnClickListener(this);

			mWatchedButton.setText(mMovie.isWatched() ? R.string.marked_as_watched : R.string.mark_as_watched);
			mWatchedButton.setOnClickListener(this);

			mContentViewHeader.setMovie(mMovie);

			// The loading indicator is hidden only once the Movie reports itself as a complete
			// object.
			if(mProgressBar!=null&&mProgressBar.getVisibility()!=View.GONE&&mMovie!=null&&mMovie.isCompleteObject()){mProgressBar.setVisibility(View.GONE);}

			handleWatchStatus();

		}
	}

	private void handleWatchStatus() {
		// The tint is reset to the default colour first, because the watched branch switches it to
		// green.
		mProgressResume.getProgressDrawable().setColorFilter(getResources().getColor(R.color.water_melon), PorterDuff.Mode.SRC_IN);
		// Three cases: paused but not watched shows the resume bar and start-over button; watched
		// shows a full green bar with the finish text; otherwise the resume views are hidden. For
		// example, duration 6000 and pausedAt 1500 gives max 6000, progress 1500 and remaining
		// 4500, formatted by Utils.getDurationMovie.
		if ((mMovie.getPausedAt() > 0) && !mMovie.isWatched()) {

			mProgressResume.setMax((int)mMovie.getDuration());
			mProgressResume.setProgress(mMovie.getPausedAt());
			long remaining = ((long)mMovie.getDuration() - mMovie.getPausedAt());
			mRemainingTextView.setText(getString(R.string.remaining, Utils.getDurationMovie((int) remaining)));
			mProgressResume.setVisibility(View.VISIBLE);
			mRemainingTextView.setVisibility(View.VISIBLE);
			mResumeBg.setVisibility(View.VISIBLE);
			mMovieStartOver.setVisibility(View.VISIBLE);

		} else {
			mMovieStartOver.setVisibility(View.GONE);
			if (mMovie.isWatched()) {
				mProgressResume.getProgressDrawable().setColorFilter(getResources().getColor(R.color.georgia_green), PorterDuff.Mode.SRC_IN);
				mProgressResume.setVisibility(View.VISIBLE);
				mRemainingTextView.setVisibility(View.VISIBLE);
				mResumeBg.setVisibility(View.VISIBLE);

				mRemainingTextView.setText(getString(R.string.finish));
				mProgressResume.setProgress((int)mMovie.getDuration());

			} else {
				mRemainingTextView.setVisibility(View.GONE);
				mProgressResume.setVisibility(View.GONE);
				mResumeBg.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		// Drops these view and adapter references once the view is destroyed, so they are not held
		// by the fragment.
		mBackgroundImageView = null;
		mCoverImageView = null;
		mContentViewHeader = null;
		mDescTextView = null;
		mStarringTitle = null;
		mWatchedButton = null;
		mMoviePlayCover = null;
		mStarringGridView = null;
		mStringGridAdapter = null;
		mTrailerGridView = null;
		mTrailerGridAdapter = null;
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.play_button) {
			playContent(false);
		}
		else if(v.getId() == R.id.start_over_button)
		{
			playContent(true);
		}
		else if (v.getId() == R.id.watched_button) {
			// Watched and like change the local Movie first, send the new value through
			// DataActionsLayer and then redraw, without waiting for a reply.
			mMovie.setWatched(!mMovie.isWatched());

			DataActionsLayer.putMovie(watchMovieParams(mMovie.getMovieId(), mMovie.isWatched()), getActivity());
			mWatchedButton.setText(mMovie.isWatched() ? R.string.marked_as_watched : R.string.mark_as_watched);

			handleWatchStatus();
		} else if (v.getId() == R.id.like_button) {
			if(mMovie.isLiked())
			{	
				mMovie.setLiked(false);
				// The like count changes by one each way, so the screen matches the toggle without
				// a refresh.
				mMovie.setLikeCount(mMovie.getLikeCount() - 1 );
			}
			else
			{
				mMovie.setLiked(true);
				mMovie.setLikeCount(mMovie.getLikeCount() + 1 );
			}
			DataActionsLayer.putMovie(likeMovieParams(mMovie.getMovieId(), mMovie.isLiked()), getActivity());
			handleLikeStatus(mMovie.isLiked(), mMovie);
		} 
		// Every click is also passed to the superclass, including ids not handled here.
		super.onClick(v);
	}


	/**--------------------------- Sources Handling ----------------------**/

	public void playContent(final boolean startOver) 
	{
		if (mMovie == null)
			return;
		// Start over plays from 0; otherwise playback starts from the stored pausedAt position.
		final int startPosition = startOver ? 0 : mMovie.getPausedAt();
		
		// state 8: download completed, play the local file
		if(mDownloadContentObject!=null&&mDownloadContentObject.getState()==8)
		{
			Content content = DNDatabaseHelper.sharedInstance(getActivity()).getContent(mDownloadContentObject.getContentId());
			if(content!=null&&content instanceof MediaContent)
			{
				// Before the local file is played, subtitles are cleared on both Chromecast
				// objects, and any playback in the sliding panel is paused and its contents
				// cleared.
				if(getActivity()!=null&getActivity() instanceof SlidingPanelActivity)
				{
					ChromeCastVideoProvider.setCurrentSubtitle(null);
					ChromeCastSingleton.getVideoCastManager(getActivity()).setSubtitle(null);
					SlidingPanelActivity activity = (SlidingPanelActivity)getActivity();
					if(activity.isPlaying())
					{
						activity.playPause();
					}
					activity.clearContents();
				}
				// The player gets the downloaded MediaContent, the Movie and the chosen start
				// position.
				Intent playerIntent = ExoPlayerActivity.getPlayerIntent(getActivity(), (MediaContent)content, mMovie, null, true, null, null, null, startPosition);
				getActivity().startActivity(playerIntent);
			}
		}
		else
		{
			// As in showSources, the isAdded check avoids showing the same dialog twice.
			mDialogFragment.showSources(mLastType, DownloadParentType.Movie, startOver);
			if (!mDialogFragment.isAdded())mDialogFragment.show(getChildFragmentManager(), "SourcesDialogFragment");
		}
	}

	public void handleSources(ArrayList<? extends MediaContent> sources, Object parentObject) {
		// All downloads from this dialog are tagged as belonging to a movie.
		mDialogFragment.handleSources(getActivity(),null, mDownloadService, sources, parentObject, null, false, this, DownloadParentType.Movie);
	}

	@Override
	public void sourcesDialogCreated() {
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onPercentageChanged(long containerId, int percentage) {

		// Download progress is forwarded to the three-argument overload with the movie's content
		// ids, only while attached and when those ids are known.
		if(getActivity()!=null&&mMovie!=null&&mMovie.getContentIds()!=null)
			onPercentageChanged(containerId, percentage, mMovie.getContentIds());
	}

	@Override
	public void onStatusChanged(long containerId, int status) {
		
		// Status changes follow the same rule as progress: forwarded only with an activity and
		// known content ids.
		if(getActivity()!=null&&mMovie!=null&&mMovie.getContentIds()!=null)
			onStatusChanged(containerId, status, mMovie.getContentIds());
	}
	
	@Override
	public void onContainerIdFullyLoaded(long contentId) 
	{
		
	}
}
