/*
 * Shows albums as list rows with a thumbnail, title, artist name, a not-owned icon, a
 * download-state icon and the names of friends who own the album. setAlbums keeps the list it is
 * given, and addAlbums appends to it, copying the input on first use. Neither method calls
 * notifyDataSetChanged, so callers must. Rows are recycled through an ItemListViewHolder stored as
 * the view's tag. On phones the thumbnail gets an AlbumPlayClickListener built with this adapter
 * and the row position.
 */
package com.dorlavia.streamnation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.User;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.adapters.utils.ItemListViewHolder;
import com.dorlavia.views.widget.TouchableImageView;

import java.util.ArrayList;

import unnamed.AlbumPlayClickListener;

public class AlbumListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<Album> mAlbums = null;
	/**
	 * Fixed row height in pixels; 0 or less keeps the layout's own height.
	 */
	private int mItemHeight;
	private Context mContext;
    private boolean isTablet;

    public AlbumListInterface mAlbumListInterface;

	public AlbumListAdapter(Context context, int itemHeight, AlbumListInterface albumListInterface) {
		mLayoutInflater	    = LayoutInflater.from(context);
		mItemHeight		    = itemHeight;
		mContext            = context;
        isTablet            = context.getResources().getBoolean(R.bool.isTablet);
        mAlbumListInterface = albumListInterface;
	}

	public ArrayList<Album> getAlbums() {
		return mAlbums;
	}

	public void setAlbums(ArrayList<Album> albums) {
		mAlbums = albums;
	}

	public void addAlbums(ArrayList<Album> newAlbums) {
		if( mAlbums == null) {
			// The first add copies the input, so later appends leave the caller's list untouched.
			// After setAlbums the caller's own list is shared and receives the appends.
			mAlbums = new ArrayList<>(newAlbums);
		}
		else {
			mAlbums.addAll(newAlbums);
		}
	}

	@Override
	public int getCount() {
		return mAlbums == null ? 0 : mAlbums.size();
	}

	@Override
	public Album getItem(int position) {
		// A position past the end returns null instead of throwing.
		return mAlbums != null &&  mAlbums.size() > position ? mAlbums.get(position): null;
	}

	@Override
	public long getItemId(int position) {
		return  mAlbums != null &&  mAlbums.size() >= position ? mAlbums.get(position).getId() : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemListViewHolder viewHolder;
		// For a new row, the layout is inflated, the fixed height applied, and the child views
		// looked up once and cached in the tag.
		if( convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.view_item_list, parent, false);
			if( mItemHeight>0) {
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
			}
			viewHolder = new ItemListViewHolder();
			viewHolder.imageView        = (TouchableImageView) convertView.findViewById(R.id.courier_image);
            viewHolder.imageView.setOriginalScaleType(ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_CROP);
			viewHolder.imageView.setErrorImageResId(R.drawable.placeholder_agenda);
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

		Album album = getItem(position);
		// A row is rebound on every call, so a recycled row showing the same album gets its
		// current icons, friend text and position.
		if( album != null ) {
			viewHolder.id = album.getId();
			// The thumbnail is chosen by ContentUtils and loaded through the app's shared image
			// loader.
			viewHolder.imageView.setImageUrl(ContentUtils.getThumbForList(album).getUri(), CoreNationApp.getInstance().getImageLoader());
			viewHolder.title.setText(album.getTitle());

            if( album.getArtist() != null && album.getArtist().getName() != null ) {
                viewHolder.subtitle.setText(album.getArtist().getName());
            }
            else {
                // Cleared so that a recycled row does not keep the previous album's artist name.
                viewHolder.subtitle.setText("");
            }

            // The from-friend icon shows for every album the user does not own.
            if(!album.isOwner()){
                viewHolder.fromFriend.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.fromFriend.setVisibility(View.GONE);
            }

            // A null or Unknown state hides the icon. Downloaded shows the completed icon, and any
            // other state shows the downloading icon.
            if( album.getDownloadState() != null && album.getDownloadState()!= DownloadHelper.DownloadState.Unknown ) {

                if( album.getDownloadState() == DownloadHelper.DownloadState.Downloaded ) {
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

            if( viewHolder.friend != null ) {
                boolean hasFriends = false;
                // Friend text appears only when the id array is non-empty and ContentUtils treats
                // it as friend content.
                if( album.getFriendOwnerIds() != null && album.getFriendOwnerIds().length > 0 &&
                    ContentUtils.isFriendContent(album.getFriendOwnerIds())) {
                    hasFriends = true;
                    String friendNames = "";

                    for(int i=0; i<album.getFriendOwnerIds().length; i++){
                        User friend = UserSession.sharedInstance().getUser(album.getFriendOwnerIds()[i]);
                        // Each friend adds the lowercased item_from string, a space and the
                        // friend's name, joined by commas. Two friends give "<from> A, <from> B".
                        friendNames += (mContext.getString(R.string.item_from) + " ").toLowerCase() + ContentUtils.getUserName(friend);

                        if(i < album.getFriendOwnerIds().length-1){
                            friendNames += ", ";
                        }
                    }

                    viewHolder.friend.setText(friendNames);
                }
                // When there are no friends, the old text stays but the view is hidden.
                viewHolder.friend.setVisibility(hasFriends ? View.VISIBLE : View.GONE);
            }


            if( !isTablet ) {
                // A new listener is created on each bind, so a recycled row carries its current
                // position.
                viewHolder.imageView.setOnClickListener(new AlbumPlayClickListener(this, position));
            }
        }


		return convertView;
	}

	/**
	 * Implemented by the creator, passed to the constructor and kept in the public
	 * mAlbumListInterface field.
	 */
	public interface AlbumListInterface {
	    void playAlbum(int album);
	}
}
