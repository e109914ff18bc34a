/*
 * Shows artists as list rows using the same layout and view-holder recycling as albums. Each row
 * has a cover image, the name, a subtitle of album and track counts, a not-owned icon and a
 * download-state icon. setArtists keeps the given list, and addArtists appends, copying the input
 * on first use. Neither method calls notifyDataSetChanged.
 */
package com.dorlavia.streamnation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.Artist;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.adapters.utils.ItemListViewHolder;
import com.dorlavia.views.widget.TouchableImageView;

import java.util.ArrayList;

public class ArtistListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<Artist> mArtists = null;
	/**
	 * Fixed row height in pixels. It also decides whether the subtitle includes the track count.
	 */
	private int mItemHeight;
	private Context mContext;

	public ArtistListAdapter(Context context, int itemHeight) {
		mLayoutInflater	    = LayoutInflater.from(context);
		mContext            = context;
		mItemHeight		    = itemHeight;
	}

	public ArrayList<Artist> getArtists() {
		return mArtists;
	}

	public void setArtists(ArrayList<Artist> artists) {
		mArtists = artists;
	}

	public void addArtists(ArrayList<Artist> newArtists) {
		if( mArtists == null) {
			// The first add copies the input; after setArtists the caller's own list receives the
			// appends.
			mArtists = new ArrayList<>(newArtists);
		}
		else {
			mArtists.addAll(newArtists);
		}
	}


	@Override
	public int getCount() {
		return mArtists == null ? 0 : mArtists.size();
	}

	@Override
	public Artist getItem(int position) {
		return mArtists != null &&  mArtists.size() >= position ? mArtists.get(position): null;
	}

	@Override
	public long getItemId(int position) {
		return  mArtists != null &&  mArtists.size() >= position ? mArtists.get(position).getId() : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemListViewHolder viewHolder;
		// For a new row, the layout is inflated, the fixed height applied, and the views cached in
		// the tag for reuse.
		if( convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.view_item_list, parent, false);
			if( mItemHeight>0) {
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
			}
			viewHolder = new ItemListViewHolder();
			viewHolder.imageView = (TouchableImageView) convertView.findViewById(R.id.courier_image);
			viewHolder.imageView.setDefaultImageCenterCrop(R.drawable.placeholder_agenda);
			viewHolder.imageView.setErrorImageResId(R.drawable.placeholder_agenda);
			viewHolder.title            = (TextView) convertView.findViewById(R.id.middle_title);
			viewHolder.subtitle         = (TextView) convertView.findViewById(R.id.bottom_title);
            viewHolder.friend           = (TextView) convertView.findViewById(R.id.friend_owner_name);
			viewHolder.offlineAvailable = convertView.findViewById(R.id.icon_download_completed_container);
            viewHolder.fromFriend       = convertView.findViewById(R.id.icon_from_friend);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemListViewHolder) convertView.getTag();
		}

		Artist artist = getItem(position);
		if( artist != null ) {

			// The cover URL is loaded through the app's shared image loader.
			viewHolder.imageView.setImageUrl(artist.getCover(), CoreNationApp.getInstance().getImageLoader());

			viewHolder.title.setText(artist.getName());

			// The subtitle starts empty, so an artist with no albums and no tracks gets a blank
			// subtitle, which also clears a recycled row.
			String subTitle = "";

            if( artist.getAlbumCount() > 0 ) {
                // The plural form is chosen by count, so 1 album and 3 albums use different
                // strings.
                subTitle = mContext.getResources().getQuantityString(R.plurals.detail_album_count, artist.getAlbumCount(), artist.getAlbumCount());
            }

            if( artist.getTrackCount() > 0 ) {
                // Track count is only shown when no fixed item height is set
                if( mItemHeight <= 0 ) {
                    // With no fixed height, 2 albums and 10 tracks give the album text, a space,
                    // then the track text.
                    subTitle += " " + mContext.getResources().getQuantityString(R.plurals.detail_tracks_count, artist.getTrackCount(), artist.getTrackCount());
                }
            }

			viewHolder.subtitle.setText(subTitle);

			if(!artist.isOwner()){
				viewHolder.fromFriend.setVisibility(View.VISIBLE);
			}
			else {
				viewHolder.fromFriend.setVisibility(View.GONE);
			}

			// A null or Unknown state hides the icon. Downloaded shows the completed icon, and any
			// other state shows the downloading icon.
			if( artist.getDownloadState() != null && artist.getDownloadState()!= DownloadHelper.DownloadState.Unknown ) {

				if( artist.getDownloadState() == DownloadHelper.DownloadState.Downloaded ) {
					viewHolder.offlineAvailable.setBackgroundResource(R.drawable.icon_downloaded);
				}
				else {
					viewHolder.offlineAvailable.setBackgroundResource(R.drawable.icon_downloading);
				}
				viewHolder.offlineAvailable.setVisibility(View.VISIBLE);
			}
			else {
				viewHolder.offlineAvailable.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
