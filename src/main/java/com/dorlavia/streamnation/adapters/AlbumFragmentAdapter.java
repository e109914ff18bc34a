/*
 * Supplies pager pages for one artist. Page 0 is the artist details fragment, and page p for p ≥ 1
 * is the fragment for album p − 1. setAlbums replaces the artist and notifies a data change. The
 * pager then asks getItemPosition about each live fragment, which keeps fragments that already
 * hold data and has the rest rebuilt. The selection and padding setters take effect only when
 * pages are next created.
 */
package com.dorlavia.streamnation.adapters;

import androidx.fragment.app.Fragment;

import com.dorlavia.adapters.SmartSupportFragmentStatePagerAdapter;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.streamnation.fragments.content.ArtistDetailsFragment;
import com.dorlavia.streamnation.fragments.content.tablet.AlbumTabletFragment;
import androidx.fragment.app.FragmentManager;


public class AlbumFragmentAdapter extends SmartSupportFragmentStatePagerAdapter {
	private Artist mArtist;
	private boolean mFromCache;

	private int mSelected;
	private boolean mShowPaddingBottom;
	private long mContainerIdPlaying;
	private boolean mIsPlaying;

	public AlbumFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Notifying makes the pager call getItemPosition on every live fragment.
	 */
	public void setAlbums(Artist artist, boolean fromCache) {
		mArtist = artist;
		mFromCache = fromCache;
		notifyDataSetChanged();
	}

	public void setSelected(int selected) {
		mSelected = selected;
	}

	public void setShouldAddPadding(boolean showPaddingBottom) {
		mShowPaddingBottom = showPaddingBottom;
	}

	public void setContainerIdPlaying(long mContainerIdPlaying) {
		this.mContainerIdPlaying = mContainerIdPlaying;
	}

	public void setIsPlaying(boolean isPlaying) {
		this.mIsPlaying = isPlaying;
	}

	@Override
	public Fragment getItem(int position) {

		if (position == 0) {
			return ArtistDetailsFragment.newInstance(mArtist, mFromCache, mShowPaddingBottom);
		}
		else {
			// mSelected is compared with the pager position, so selecting the first album means
			// mSelected equals 1.
			return AlbumTabletFragment.newInstance(mArtist.getAlbums().get(position - 1), mArtist, mShowPaddingBottom, mSelected == position);
		}
	}

	@Override
	public int getCount() {
		// One page for the artist plus one per album: 3 albums give 4 pages. A missing artist or a
		// null album list gives 0 pages.
		return mArtist != null && mArtist.getAlbums() != null ? mArtist.getAlbums().size() + 1 : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		if (object != null) {
			if (object instanceof AlbumTabletFragment) {

				AlbumTabletFragment albumFragment = (AlbumTabletFragment) object;
				if (albumFragment.getAlbum() != null) {
					Album newAlbum = getAlbum(albumFragment.getAlbum().getId());
					// An album fragment is kept if it already has tracks, or if the new data has
					// no tracks for that album id. Only a fragment without tracks whose album now
					// has tracks is rebuilt.
					if ((albumFragment.getAlbum().getTracks() != null && albumFragment.getAlbum().getTracks().size() > 0) ||
							(newAlbum == null || newAlbum.getTracks() == null || newAlbum.getTracks().size() == 0)) {
						return POSITION_UNCHANGED;
					}
				}
			}
			else if (object instanceof ArtistDetailsFragment) {

				ArtistDetailsFragment artistFragment = (ArtistDetailsFragment) object;
				// The details page is kept once its artist has a non-empty description; otherwise
				// it is recreated with the new artist.
				if (artistFragment.getArtist() != null && artistFragment.getArtist().getDescription() != null &&
						artistFragment.getArtist().getDescription().length() > 0) {
					return POSITION_UNCHANGED;
				}
			}
		}
		// Everything else, including album fragments without an album, is dropped and recreated.
		return POSITION_NONE;
	}

	/**
	 * Linear search by id through the current artist's albums; returns null when the id is absent
	 * or the list is empty.
	 */
	private Album getAlbum(long id) {
		if (mArtist != null && mArtist.getAlbums() != null && mArtist.getAlbums().size() > 0) {
			for (Album album : mArtist.getAlbums()) {
				if (album != null && album.getId() == id) {
					return album;
				}
			}
		}
		return null;
	}
}
