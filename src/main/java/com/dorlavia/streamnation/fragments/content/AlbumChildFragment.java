/*
 * Shows one album as a cover image, play, shuffle and offline buttons, and a list of track cells
 * split by disc headers. The album arrives either as an argument or, given only an id, from a
 * WsTypeAlbum request, while tracks are always fetched page by page through WsTypeAlbumTracks.
 * Both replies reach onSuccessOnMainThread, which merges them in whatever order they arrive and
 * redraws with fillAlbum. Download state read from the database in onSuccessOnBg, plus the
 * progress and status callbacks, drives the offline button and the per-track states. Clicks hand
 * the album and a start position to the hosting SlidingPanelActivity.
 */
package com.dorlavia.streamnation.fragments.content;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.devspark.robototextview.widget.RobotoTextView;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.DownloadContentObject.DownloadParentType;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.model.Tracks;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.download.DownloadHelper.DownloadState;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.SlidingPanelActivity;
import com.dorlavia.streamnation.fragments.content.ContentChildFragment.ContentChildListener;
import com.dorlavia.streamnation.fragments.content.DownloadableContentFragment.GetDownloadedTrack;
import com.dorlavia.streamnation.view.AudioContentCell;
import com.dorlavia.views.LikeButton;
import com.dorlavia.views.widget.DownloadDeleteDialog;
import com.dorlavia.views.widget.FadeInNetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.devspark.robototextview.TypefaceHelper;

public class AlbumChildFragment extends ContentChildFragment implements OnClickListener, DataAccessLayerListener {


	private View mMusicImageContainer;
	private FadeInNetworkImageView mMusicImageView;
	private View mShuffleButton;
	private LinearLayout mSongsContainer;
	/**
	 * Next 1-based page of tracks to request; getParamsTracks reads it and onSuccessOnMainThread
	 * raises it after each full page.
	 */
	private int page = 1;
	private Album mAlbum;

	private long mAlbumId;

	private TextView mButtonPlay;

	private int mLastItemCountFromCache = -1;
	private int mLastItemCountNetwork = -1;
	/**
	 * Sent as per_page and also used as the last-page test: a reply shorter than this ends the
	 * paging.
	 */
	public static final int PER_PAGE = 25;
	/**
	 * Album download state from the database, -1 until onSuccessOnBg reads a stored state; -1
	 * keeps the offline label on the download button.
	 */
	private int mAlbumState = -1;
	/**
	 * Set only once the last track page has arrived.
	 */
	private boolean mIsFullyDownloaded = false;
	/**
	 * Download state per track id; fillAlbum and updateDownloadedTracks look cells up in it, and
	 * an id with no entry yields null.
	 */
	private HashMap<Long, DownloadState> mTrackState = new HashMap<Long, DownloadState>();
	/**
	 * Track pages that came before any album, kept for it.
	 */
	private ArrayList<Track> mTracksBeforeAlbum;
	public AlbumChildFragment() {
		// Empty constructor required for fragment subclasses.
	}

	/**
	 * Passes the whole album, so onViewCreated skips the album request and only pages its tracks.
	 */
	public static AlbumChildFragment newInstance(Album album,
			ContentChildListener onChildCreated, int position) {
		AlbumChildFragment fragment = new AlbumChildFragment();
		Bundle args = new Bundle();
		args.putSerializable("arg_content_object", album);
		fragment.mPosition = position;
		fragment.mChildListener = onChildCreated;
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Passes just the id, and the album is fetched in onViewCreated. The long is boxed by
	 * putSerializable and read back with getLong; position, listener and padding flag are set on
	 * the instance, not in the Bundle.
	 */
	public static AlbumChildFragment newInstance(long mAlbumId,
			ContentChildListener onChildCreated, int position,
			boolean mShouldAddPadding) {
		AlbumChildFragment fragment = new AlbumChildFragment();
		Bundle args = new Bundle();
		args.putSerializable("arg_content_id", mAlbumId);
		fragment.mShouldAddPadding = mShouldAddPadding;
		fragment.mPosition = position;
		fragment.mChildListener = onChildCreated;
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		// mAlbumId must be set before getParams and getParamsTracks run, since both read it while
		// the requests are built.
		mAlbum = (Album) getArguments().get("arg_content_object");
		if (mAlbum == null) {
			mAlbumId = getArguments().getLong("arg_content_id");
			// The album request uses its own DataAccessLayer; the track request below goes through
			// mDataAccessLayer, which later page requests reuse.
			DataAccessLayer dataAccessLayer = new DataAccessLayer(getActivity(), this);
			dataAccessLayer.callGetWs(WS_TYPE.WsTypeAlbum, getParams());
		} else {
			mAlbumId = mAlbum.getId();
			loadImage();

		}
		mDataAccessLayer = new DataAccessLayer(getActivity(), this);
		mDataAccessLayer.callGetWs(WS_TYPE.WsTypeAlbumTracks, getParamsTracks());

		// Computed only while no top padding exists yet, and mScreenSize is assigned only on this
		// path. Portrait example: width 1080, tab height 144 and cell height 200 give 1080 - (144
		// + 3 * 200) = 336; landscape uses half the screen height minus the tab height.
		if (mPaddingTop <= 0) {
			mScreenSize = Utils.getDisplaySize(getActivity());
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

				mPaddingTop = (int) (mScreenSize.x
						- (getResources().getDimension(
								R.dimen.tab_layout_height) + (3 * getResources()
								.getDimension(R.dimen.album_cell_height))));

			} else {
				mPaddingTop = (int) (mScreenSize.y / 2 - getResources()
						.getDimension(R.dimen.tab_layout_height));

			}

		}

		// Draws at once when the album came as an argument; with only an id, fillAlbum returns
		// early and drawing waits for the album reply.
		fillAlbum();

		super.onViewCreated(view, savedInstanceState);

		// Runs after super.onViewCreated and makes the cover area as tall as the screen is wide.
		mMusicImageContainer.getLayoutParams().height = mScreenSize.x;
	}

	private void loadImage() {
		// Runs at most once per fragment: it needs the image view from onCreateView and a
		// non-empty high thumbnail URL, and mIsBgDisplayed then blocks repeats, so a later album
		// reply does not reload the cover.
		if (mMusicImageView != null && !mIsBgDisplayed) {
			String url = ContentUtils.getThumb(mAlbum, "high")
					.getUri();
			if (url != null && url.length() > 0) {
				mMusicImageView.setImageUrl(ContentUtils.getThumb(mAlbum,
						"high").getUri(), CoreNationApp.getInstance()
						.getImageLoader());
				mIsBgDisplayed = true;
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_album, container, false);

		mMusicImageView = (FadeInNetworkImageView) view
				.findViewById(R.id.music_image_view);
		mMusicImageContainer = view.findViewById(R.id.music_image_container);
		mMusicImageView.setForceFade(true);
		mMusicImageView
				.setDefaultImageCenterCrop(R.drawable.default_album_art_default);
	
		mSongsContainer = (LinearLayout) view.findViewById(R.id.songs_container);
		return view;
	}

	@Override
	public void applyMinimunHeight(){
		// Makes the list reach mMinHeight measured from the list's top; e.g. mMinHeight 1500 and
		// top 600 give a minimum of 900.
		if (mSongsContainer != null) {
			mSongsContainer.setMinimumHeight(mMinHeight - mSongsContainer.getTop());
		}
	}
	
	private void fillAlbum() {

		// Without an album or a host activity nothing is drawn; each reply calls this again, so it
		// rebuilds everything from scratch.
		if (mAlbum == null || getActivity() == null) {
			return;
		}
		if (mScrollView.getVisibility() != View.VISIBLE) {
			mScrollView.setVisibility(View.VISIBLE);
		}

		mAlbumId = mAlbum.getId();
		setTitle(mAlbum.getTitle());

		mLikeView = (LikeButton) mScrollView.findViewById(R.id.like_button);

		mButtonPlay = (TextView) mScrollView.findViewById(R.id.button_play);
		// INVISIBLE rather than GONE keeps the buttons' space; they appear only once the album has
		// at least one track.
		mButtonPlay.setVisibility(View.INVISIBLE);
		mButtonPlay.setOnClickListener(AlbumChildFragment.this);

		mShuffleButton = mScrollView.findViewById(R.id.shuffle_button);
		mShuffleButton.setVisibility(View.INVISIBLE);
		mShuffleButton.setOnClickListener(AlbumChildFragment.this);

		mDownloadButton.setVisibility(View.INVISIBLE);
		mDownloadButton.setOnClickListener(AlbumChildFragment.this);

		handleButtonPlayState();

		if (mAlbum.getTracks() != null) {
			// Clears earlier rows so repeated calls do not duplicate tracks.
			mSongsContainer.removeAllViews();
			// Starts at disc 1 so the first disc gets no header: discs 1,1,2,2 give a single Disc
			// 2 header before the third track, while an album whose first track is on disc 2 opens
			// with that header.
			int current = 1;
			for (int i = 0; i < mAlbum.getTracks().size(); i++) {

				// Insert a disc header whenever the disc number changes
				if (current != mAlbum.getTracks().get(i).getDisc()) {
					current = mAlbum.getTracks().get(i).getDisc();
					int padding = (int) getResources().getDimension(
							R.dimen.default_cell_padding);
					int margin = (int) getResources().getDimension(
							R.dimen.default_cell_padding);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					params.topMargin = margin;
					params.bottomMargin = margin;
					Typeface typeFace = TypefaceHelper.getTypeface(
							getActivity(), 4);
					RobotoTextView textView = new RobotoTextView(getActivity());
					textView.setTypeface(typeFace);

					textView.setLayoutParams(params);
					textView.setText(getString(R.string.disc) + " " + current);
					textView.setBackgroundResource(R.drawable.disc_cell);
					textView.setPadding(padding, padding, padding, padding);
					textView.setGravity(Gravity.CENTER);
					mSongsContainer.addView(textView);
					
				}

				AudioContentCell cell = new AudioContentCell(getActivity());
				// The tag is the index in the track list, not the child index that headers shift;
				// onClick passes it to setAlbum as the start position.
				cell.setTag(i);
				cell.setOnClickListener(this);
				cell.setTrack(mAlbum.getTracks().get(i), i);
				if (mTrackState != null) {
					cell.setDownloadState(mTrackState.get(mAlbum.getTracks().get(i).getId()));
				}
				mSongsContainer.addView(cell);
			}

			// An empty track list leaves both buttons hidden and the progress bar showing.
			if (mAlbum.getTracks().size() > 0) {
				mShuffleButton.setVisibility(View.VISIBLE);
				mButtonPlay.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}

		}
	}


	@Override
	public Object onSuccessOnBg(WS_TYPE type, Object response,
			Map<String, String> params, boolean isFromCache) {
		
		// Runs before the main-thread handler; the local album here is the reply, not the field.
		// Per-track states are loaded only when the album has a stored state above -1.
		if (type == WS_TYPE.WsTypeAlbum) {
			if (response != null) {
				
				Album mAlbum = (Album) response;
				mAlbumState = DNDatabaseHelper.sharedInstance(getActivity()).getAlbumState(mAlbum.getId());
				if(mAlbumState > -1){
					mTrackState = DNDatabaseHelper.sharedInstance(getActivity()).getTrackStateForAlbum(mAlbum.getId());
				}
				
			}
		}
		// The reply is passed on unchanged as the result.
		return response;
	}

	@Override
	public void onSuccessOnMainThread(WS_TYPE type, Object response,
			Object result, boolean isFromCache) {
		if (getActivity() == null) {
			return;
		}
		if (type == WS_TYPE.WsTypeAlbum) {
			// A reply without tracks takes them from the current album or, if there is none, from
			// pages that arrived earlier.
			Album album = (Album) response;
			// The local answer carries the stored tracks; the network answer carries none, so it
			// keeps the tracks already received.
			if (album.getTracks() == null) {
				album.setTracks(mAlbum != null ? mAlbum.getTracks() : mTracksBeforeAlbum);
			}
			mAlbum = album;
			mAlbumId = mAlbum.getId();
			loadImage();
			fillAlbum();
		} else if (type == WS_TYPE.WsTypeAlbumTracks) {
			Tracks tracks = (Tracks) response;
			// Merges this page into the album's tracks via Utils.deduplicateLists, or uses it
			// as-is if there are none yet; without an album, pages collect in mTracksBeforeAlbum
			// until the album reply adopts them.
			if(mAlbum != null){
				if(mAlbum.getTracks() != null && tracks != null && tracks.getTracks() != null){
					ArrayList<Track> trackList = (ArrayList<Track>) Utils.deduplicateLists(mAlbum.getTracks(), tracks.getTracks());
					mAlbum.setTracks(trackList);
				}
				else if(tracks != null && tracks.getTracks() !=null && mAlbum.getTracks() == null){
					mAlbum.setTracks(tracks.getTracks());
				}
			}
			else if (tracks != null && tracks.getTracks() != null) {
				mTracksBeforeAlbum = mTracksBeforeAlbum == null ? tracks.getTracks()
						: (ArrayList<Track>) Utils.deduplicateLists(mTracksBeforeAlbum, tracks.getTracks());
			}
			
			// A full page means more tracks may follow
			if (tracks == null || tracks.getTracks() == null
					|| tracks.getTracks().size() < PER_PAGE) {
				// Last page reached: check whether the whole album is stored offline, then draw
				// the merged tracks once. Example: 60 tracks arrive as 25, 25 and 10, so pages 1
				// to 3 are requested and drawing follows page 3; with 50 tracks an empty or
				// missing third page ends it.
				mIsFullyDownloaded = DNDatabaseHelper.sharedInstance(getActivity()).isAlbumDownloaded(mAlbumId);
				fillAlbum();
			} else {

				// Raised before the params are built, so the next request asks for the following
				// page.
				page++;
				mDataAccessLayer.callGetWs(WS_TYPE.WsTypeAlbumTracks,
						getParamsTracks());
			}

			if (tracks != null && tracks.getTracks() != null) {
				mLastItemCountNetwork = tracks.getTracks().size();
			}
		}
		// Runs after every reply type. State 8 is the only one that clears processing and shows
		// the downloaded label; any other stored state keeps the button processing.
		if(mAlbumState > -1){
			mDownloadButton.setProcessing(!(mAlbumState == 8));
			if(mAlbumState == 8){
				mDownloadButton.setBackgroundResource(R.drawable.red_button_selector);
				mDownloadButton.setText(R.string.downloaded);
			}
		}
		else{
			mDownloadButton.setBackgroundResource(R.drawable.red_button_selector);
			mDownloadButton.setText(R.string.offline);	
		}
		
		// Visible only for an owned album with tracks; a full offline copy then overrides the
		// label.
		if(mAlbum !=null && mAlbum.getTracks() != null && mAlbum.isOwner() && mAlbum.getTracks().size() > 0){
			mDownloadButton.setVisibility(View.VISIBLE);		
			
			if(mIsFullyDownloaded){
				mDownloadButton.setBackgroundResource(R.drawable.red_button_selector);
				mDownloadButton.setText(R.string.downloaded);	
				mDownloadButton.setVisibility(View.VISIBLE);
			}
		}
		
	}

	@Override
	public void onFail(WS_TYPE type, VolleyError error) {

	}
	
	@Override
	public void onThreadFinished(WS_TYPE type, Map<String, String> params,
			boolean hasDataFromCache) {
	}

	/**
	 * The album request needs only the id.
	 */
	private Map<String, String> getParams() {

		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("album_id", String.valueOf(mAlbumId));
		return params;
	}

	/**
	 * Reads page and mAlbumId at call time.
	 */
	private Map<String, String> getParamsTracks() {

		HashMap<String, String> params = new HashMap<String, String>(3);
		params.put("album_id", String.valueOf(mAlbumId));
		params.put("per_page", String.valueOf(PER_PAGE));
		params.put("page", String.valueOf(page));
		return params;
	}

	@Override
	public void onClick(View v) {
		// Outside a SlidingPanelActivity this does nothing, but super.onClick below still runs for
		// every click.
		if(getActivity() != null && getActivity() instanceof SlidingPanelActivity){
			SlidingPanelActivity activity = ((SlidingPanelActivity)getActivity());
			
			if (v.getId() == R.id.button_play) {
				// If this album is already in the player, toggle it and read the state back for
				// the label; otherwise start it from track 0.
				if (activity.isCurrentlyPlaying(mAlbum.getId())) {
					activity.playPause();
					if (activity.isCurrentlyPlaying(mAlbumId) && activity.isPlaying()) {
						mButtonPlay.setText(R.string.pause);
					} else {
						mButtonPlay.setText(R.string.play);
					}
				} else {
					activity.setAlbum(mAlbum, 0, false);				
					mButtonPlay.setText(R.string.pause);
				}
			} else if (v.getId() == R.id.shuffle_button) {
				// Shuffle passes -1 as the start position.
				activity.setAlbum(mAlbum, -1, false);
				mButtonPlay.setText(R.string.pause);
			} else if (v.getId() == R.id.download_button) { // OFFLINE button
				// Read from the database at click time, not from mAlbumState: -1 starts a download
				// of the whole album, and any other value opens the dialog for the existing
				// download.
				int status = DNDatabaseHelper.sharedInstance(getActivity()).getAlbumState(mAlbumId);
				if(status == -1){ // Album is not being downloaded

					DownloadHelper.sharedInstance().downloadAlbum(mAlbum);
					
				}
				else{
					DownloadDeleteDialog dialog = new DownloadDeleteDialog(getActivity());
					dialog.show(mAlbumId, getActivity(),  status, mTitle, DownloadParentType.Album, AlbumChildFragment.this);
					
				}
				
			} else if (v instanceof AudioContentCell) {
				// Index of the track in the album's list, set in fillAlbum.
				Integer trackPosition = (Integer) v.getTag();
				activity.setAlbum(mAlbum, trackPosition,
						false);
				mButtonPlay.setText(R.string.pause);

			}
		}
		super.onClick(v);
	}
	

	/**
	 * Also called from fillAlbum; returns early until the play button is bound.
	 */
	public void handleButtonPlayState() {
		if(getActivity() == null || !(getActivity() instanceof SlidingPanelActivity) || mButtonPlay == null){
			return;
		}
		
		SlidingPanelActivity activity = ((SlidingPanelActivity)getActivity());
		if (activity.isCurrentlyPlaying(mAlbumId) && activity.isPlaying()) {
			mButtonPlay.setText(R.string.pause);
		} else {
			mButtonPlay.setText(R.string.play);
		}

	}



	@Override
	public void onPercentageChanged(long id, int percent) {
		if(getActivity() == null) {
			return;
		}
		
		// Ignores progress for other ids; each update starts a new GetDownloadedTrack task on the
		// shared thread pool for this album.
		if (mAlbum != null && mDownloadButton != null && mAlbum.getId() == id) {
			mDownloadButton.setPercentChanged(percent);

			GetDownloadedTrack task = new GetDownloadedTrack(this, DownloadParentType.Album);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[]{id});
		}
	}

	@Override
	public void onStatusChanged(long id, int status) {
		if(getActivity() == null) {
			return;
		}
		
		// Matches against mAlbumId and, like progress, starts a GetDownloadedTrack task for each
		// change.
		if (mAlbum != null && mDownloadButton != null && id == mAlbumId) {
			

			mDownloadButton.onStatusChanged(getActivity(), id, status, mAlbum);
			GetDownloadedTrack task = new GetDownloadedTrack(this, DownloadParentType.Album);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[]{mAlbumId});
		}
	}
	
	@Override
	protected void updateDownloadedTracks(HashMap<Long, DownloadState> mTrackState) {
		// Before the list exists the new map is dropped; otherwise it is kept, so the next
		// fillAlbum uses it too.
		if(mSongsContainer == null) {
			return;
		}
		this.mTrackState = mTrackState;
		for (int i = 0; i < mSongsContainer.getChildCount(); i++) {
			View views = mSongsContainer.getChildAt(i);
			// Skips disc headers, which are not AudioContentCell, and matches cells by track id
			// rather than position.
			if (views instanceof AudioContentCell) {
				AudioContentCell cell = (AudioContentCell) views;
				cell.setDownloadState(this.mTrackState.get(cell.getTrackId()));
			}

		}
		
	}

}
