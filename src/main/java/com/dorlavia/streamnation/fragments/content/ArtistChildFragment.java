/*
 * Shows an artist as a square cover image, an HTML description and a list of album cells separated
 * by thin lines. Given an id, it first requests the artist; a network artist reply then starts
 * paging albums through WsTypeArtistAlbums. Each album page is merged into the artist's list and
 * redrawn by fillInfos, which rebuilds the list from scratch and then hands on to the parent
 * class. One shared OnCellClickListener receives every album click.
 */
package com.dorlavia.streamnation.fragments.content;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Albums;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.fragments.content.ContentChildFragment.ContentChildListener;
import com.dorlavia.streamnation.view.AlbumCell;
import com.dorlavia.views.widget.FadeInNetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ArtistAlbumClickListener;

public class ArtistChildFragment extends TabLikeChildFragment implements DataAccessLayerListener {

	private long mArtistId;
	private View mMusicImageContainer;
	private FadeInNetworkImageView mMusicImageView;
	/**
	 * Next 1-based album page, raised after each full page.
	 */
	private int page = 1;
	/**
	 * A page of exactly this size triggers another request.
	 */
	public static final int PER_PAGE = 25;

	public Artist mArtist;

	public ArtistChildFragment() {
		// Empty constructor required for fragment subclasses.
	}

	/**
	 * Only the id goes into the arguments, so onViewCreated finds no artist object and requests
	 * it.
	 */
	public static ArtistChildFragment newInstance(long mArtistId,
			ContentChildListener onChildCreated, int position,
			boolean mShouldAddPadding) {
		ArtistChildFragment fragment = new ArtistChildFragment();
		Bundle args = new Bundle();
		args.putSerializable("arg_content_id", mArtistId);
		fragment.mPosition = position;
		fragment.mChildListener = onChildCreated;
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.fragment_artist,
				container, false);

		mMusicImageView = (FadeInNetworkImageView) fragmentView
				.findViewById(R.id.music_image_view);
		mMusicImageView.setForceFade(true);
		// Zero resource ids leave no placeholder or error image, so nothing shows until a cover
		// loads.
		mMusicImageView.setDefaultImageResId(0);
		mMusicImageView.setErrorImageResId(0);
		mMusicImageView.setImageResource(0);
		mMusicImageContainer = fragmentView
				.findViewById(R.id.music_image_container);

		mBottomView = fragmentView.findViewById(R.id.bottom_view);

		mSecondContainer = fragmentView
				.findViewById(R.id.second_container);
		mFirstContainer = fragmentView
				.findViewById(R.id.first_container);

		mShouldBlackOnScroll = true;
		return fragmentView;
	}

	private void loadImage() {
		// Needs the view, an artist with a cover URL, and no earlier load.
		if (mMusicImageView != null && !mIsBgDisplayed && mArtist != null
				&& mArtist.getCover() != null) {
			mMusicImageView.setImageUrl(mArtist.getCover(), CoreNationApp
					.getInstance().getImageLoader());
			mIsBgDisplayed = true;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// With an artist object its albums are paged at once; otherwise the artist is fetched and
		// album paging waits for its network reply.
		mArtist = (Artist) getArguments().get("arg_content_object");
		if (mArtist == null) {
			mArtistId = getArguments().getLong("arg_content_id");
			mDataAccessLayer = new DataAccessLayer(getActivity(), this);
			mDataAccessLayer.callGetWs(WS_TYPE.WsTypeArtist, getParams());
		} else {
			loadImage();
			mDataAccessLayer = new DataAccessLayer(getActivity(), this);
			mDataAccessLayer.callGetWs(WS_TYPE.WsTypeArtistAlbums,
					getAlbumsParams());
		}

		super.onViewCreated(view, savedInstanceState);

		// Runs after super.onViewCreated and makes the cover area as tall as the screen is wide.
		mMusicImageContainer.getLayoutParams().height = mScreenSize.x;

	}

	private void displayDesc() {
		// Requires mArtist to be set; null or empty text clears the view.
		if (mArtist.getDescription() != null
				&& mArtist.getDescription().length() > 0) {
			mDescTextView.setText(Html.fromHtml(mArtist.getDescription()));
		} else {
			mDescTextView.setText("");
		}
	}

	@Override
	protected void fillInfos(boolean wasCreated) {
		// A redraw with wasCreated false is skipped once content is shown, and cached replies pass
		// false.
		if (mAlreadyDisplayed && !wasCreated) {
			return;
		}
		if (mArtist == null || getActivity() == null) {
			return;
		}
		mArtistId = mArtist.getId();
		setTitle(mArtist.getName());

		displayDesc();
		mDescParagraph.setVisibility(View.GONE);

		View tracksTitle = mScrollView.findViewById(R.id.second_title);
		tracksTitle.setVisibility(View.GONE);
		LinearLayout containerAlbums = (LinearLayout) mFirstContainer;
		containerAlbums.removeAllViews();
		// A separator goes before every album cell, the first included, so n albums add 2n views;
		// each cell's tag is the album's index.
		for (int i = 0; i < mArtist.getAlbums().size(); i++) {
			View separator = new View(getActivity());
			separator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.album_cell_separator)));
			separator.setBackgroundResource(R.color.white_opacity_more);
			containerAlbums.addView(separator);
	
			AlbumCell cell = new AlbumCell(getActivity());
			cell.setOnClickListener(OnCellClickListener);
			cell.setClickable(true);
			cell.setTag(i);
			cell.setAlbum(mArtist.getAlbums().get(i));
			containerAlbums.addView(cell);
		}
		// Fades the list in only on first display, while it is still GONE.
		if (mScrollView != null
				&& mScrollView.getVisibility() == View.GONE) {
			mScrollView.startAnimation(mFadeIn);
			mScrollView.setVisibility(View.VISIBLE);

		}

		super.fillInfos(wasCreated);

	}

	@Override
	public Object onSuccessOnBg(WS_TYPE type, Object response,
			Map<String, String> params, boolean isFromCache) {
		return response;
	}

	@Override
	public void onSuccessOnMainThread(WS_TYPE type, Object response,
			Object result, boolean isFromCache) {
		if (getActivity() == null) {
			return;
		}
		if (type == WS_TYPE.WsTypeArtist) {
			Artist artist = (Artist) response;
			// True unless both the old and new artists list the same number of albums: a first
			// reply, or 10 cached albums followed by 12, redraws, while 10 followed by 10 does
			// not.
			boolean wasAlbumsAddedOrUpdated = !((mArtist != null && mArtist
					.getAlbums() != null) && (mArtist.getAlbums().size() == artist
					.getAlbums().size()));

			mArtist = artist;
			mArtistId = mArtist.getId();

			if (wasAlbumsAddedOrUpdated) {
				mProgressBar.setVisibility(View.GONE);
				fillInfos(!isFromCache);
			}
			// The description is refreshed on every artist reply, even when the list is not
			// redrawn.
			this.displayDesc();
			
			if (!mIsBgDisplayed) {
				loadImage();
			}
			// Album paging starts only after a network reply, so a cached artist alone loads no
			// album pages.
			if (!isFromCache) {
				mDataAccessLayer.callGetWs(WS_TYPE.WsTypeArtistAlbums,
						getAlbumsParams());
			}
		} else if (type == WS_TYPE.WsTypeArtistAlbums && mArtist != null && response != null) {

			Albums albums = (Albums) response;
			if(albums.getAlbums() != null){
				// Merges this page into the albums already held via Utils.deduplicateLists, then
				// redraws.
				ArrayList<Album> filteredAlbums = (ArrayList<Album>) Utils.deduplicateLists(mArtist.getAlbums(), albums.getAlbums());
				mArtist.setAlbums(filteredAlbums);
				fillInfos(!isFromCache);
				
				// A full page means more albums may follow
				if (albums != null && albums.getAlbums() != null && albums.getAlbums().size() == PER_PAGE) {
					// Example: 30 albums arrive as 25 then 5, so page 2 is the last request.
					page++;
					mDataAccessLayer.callGetWs(WS_TYPE.WsTypeArtistAlbums, getAlbumsParams());
				}
			}
			
		}
	}

	/**
	 * Nothing handled; a failed page ends paging.
	 */
	@Override
	public void onFail(WS_TYPE type, VolleyError error) {

	}

	@Override
	public void onThreadFinished(WS_TYPE type, Map<String, String> params,
			boolean hasDataFromCache) {

	}

	private Map<String, String> getParams() {

		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("artist_id", String.valueOf(mArtistId));

		return params;
	}

	/**
	 * Reads page and mArtistId at call time.
	 */
	private Map<String, String> getAlbumsParams() {

		HashMap<String, String> params = new HashMap<String, String>(3);
		params.put("artist_id", String.valueOf(mArtistId));
		params.put("page", String.valueOf(page));
		params.put("per_page", String.valueOf(PER_PAGE));

		return params;
	}

	/**
	 * Built with this fragment when the instance is constructed; fillInfos gives it to every album
	 * cell.
	 */
	private OnClickListener OnCellClickListener = new ArtistAlbumClickListener(this);
}
