/*
 * Grid adapter for a photo timeline whose grouped data sits in a TimelineHashMapContainer. Every
 * notifyDataSetChanged flattens that container into mAllContents, and getCount, getItem and
 * getView index that flat list by position. The header count and the size of each header come from
 * the container. While mIsLoadingMore is set, one extra header row shows a loading spinner. Friend
 * content cannot be selected and shows the friend's avatar over its thumbnail.
 */
package com.dorlavia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorlavia.CoreNationApp;
import com.dorlavia.R;
import com.dorlavia.data.model.Content.ItemType;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.TimelineHashMapContainer;

import java.util.ArrayList;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

public class PhotoStreamAdapter extends TimelineBaseAdapter implements StickyGridHeadersBaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;

	public PhotoStreamAdapter(Context c) {
		this.mInflater = LayoutInflater.from(c);
		this.mContext = c;
	}

	@Override
	public boolean addSelectedItem(int index) {
		// Checked only when the index falls inside the selection array; a friend's item there is
		// refused with false, and everything else is left to the base class.
		if(mSelectedContent != null && mSelectedContent.length > index) {
			MediaContent content = getItem(index);
			if(content != null) {
				if(ContentUtils.isFriendContent(content)) {
					return false;
				}
			}
		}
		return super.addSelectedItem(index);
	}
	
	@Override
	public ArrayList<MediaContent> getAllContents() {
		return mAllContents;
	}

	public TimelineHashMapContainer getContents() {
		return mContents;
	}

	public void setContents(TimelineHashMapContainer contents) {
		this.mContents = contents;
		notifyDataSetChanged();
	}

	/**
	 * Returns the number of items added: the whole container's size on first load, afterwards
	 * whatever addAllFirst reports.
	 */
	public int addContentsFirst(TimelineHashMapContainer contents) {
		// Init
		if (mContents == null) {
			setContents(contents);
			return contents.getTotalItemSize();
		} else {
			int ret = mContents.addAllFirst(contents, true);
			notifyDataSetChanged();
			return ret;
		}
	}

	public void addContents(TimelineHashMapContainer contents) {
		// Init
		if (mContents == null) {
			setContents(contents);
		} else {
			mContents.addAll(contents, true);
			notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilding the flat list before calling super keeps positions in step with the
		// container, so observers that redraw see the new list.
		if (mContents != null) {
			this.mAllContents = mContents.getAllContents();
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCountForHeader(int header) {
		// Header indexes past the container's groups, such as the pending row, report zero items.
		return mContents != null && mContents.size() > header ? mContents.getChildSize(header) : 0;
	}

	@Override
	public int getNumHeaders() {
		int pendingRows = mIsLoadingMore ? 1 : 0;
		// Three groups while loading more give 4 headers; a null container gives 0 even while
		// loading.
		return mContents != null ? mContents.size() + pendingRows : 0;
	}

	@Override
	public View getHeaderView(int row, View convertView, ViewGroup parent) {
		// Assumes mContents is set, which getNumHeaders makes so by reporting no headers when it
		// is null.
		if (row < mContents.size()) {
			// Inflate a new header unless the convert view can be reused
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.grid_header, parent, false);
			}
			((TextView) convertView.findViewById(R.id.header_text)).setText(mContents.getHeaderText(row));
			// Displays spinner
		} else if (mIsLoadingMore) {
			// The spinner row is inflated fresh each time rather than reused. When neither branch
			// applies, convertView comes back unchanged.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pending_row, parent, false);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return mAllContents != null ? mAllContents.size() : 0;
	}

	@Override
	public MediaContent getItem(int position) {
		return mAllContents != null && mAllContents.size() > position ? mAllContents.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewItemHolder holder = null;
		// A recycled view is reused only when its tag is a holder; otherwise the cell is inflated
		// and its child lookups are cached in a new holder.
		if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof GridViewItemHolder)) {
			convertView = mInflater.inflate(R.layout.photo_grid_item, parent, false);
			holder = new GridViewItemHolder();
			holder.imageView = (NetworkImageView) convertView.findViewById(R.id.imageView);
			holder.friendThumb = (NetworkImageView)convertView.findViewById(R.id.friend_thumb);
			holder.videoView = convertView.findViewById(R.id.video_indicator);
			convertView.setTag(holder);
		} else {
			holder = (GridViewItemHolder) convertView.getTag();
		}
		// The height is applied on every bind, so a changed itemHeight also reaches recycled
		// cells.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.itemHeight);
		holder.imageView.setLayoutParams(params);
		MediaContent chunk = getItem(position);
		if (chunk != null) {
			// Image, video badge and avatar are rebound only when the cell last showed a different
			// content id, so rebinding the same item does not reload its image.
			if(chunk.getId() != holder.relatedContentId) {
				holder.imageView.setImageUrl(ContentUtils.getThumb(chunk,"mobile").getUri(), CoreNationApp.getInstance().getImageLoader());
				if(chunk.getItemType() == ItemType.Video) {
					holder.videoView.setVisibility(View.VISIBLE);
				} else {
					holder.videoView.setVisibility(View.GONE);
				}
				holder.friendThumb.setVisibility(View.GONE);
				if(ContentUtils.isFriendContent(chunk)) {
					// The avatar shows only when the user id is positive and an avatar URL exists,
					// with the launcher icon as its default image.
					if(chunk.getUserId() > 0 && chunk.getUser().getAvatarUrl() != null) {
						holder.friendThumb.setVisibility(View.VISIBLE);
						holder.friendThumb.setDefaultImageResId(R.drawable.ic_launcher);
						holder.friendThumb.setImageUrl(chunk.getUser().getAvatarUrl(), CoreNationApp.getInstance().getImageLoader());
					}
				}
			}
			holder.relatedContentId = chunk.getId();
		}
		return convertView;
	}

	public static class GridViewItemHolder {
		/// Grid main grid image view
		public NetworkImageView imageView;
		public NetworkImageView friendThumb;
		public View videoView;
		/// Keeps track the view's assigned model object
		public long relatedContentId;
	}
}
