/*
 * Backs a list of trailers in which each row shows only a numbered title, built from a shared name
 * and a localized trailer label. A tap opens the YouTube player activity with that row's video id
 * and the same title. Rows appear only after setYoutubeIds has been called; until then the count
 * is zero. The adapter is also the item click listener, so the list view needs it set as its
 * listener for taps to open the player.
 */
package com.dorlavia.streamnation.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlavia.data.model.Trailer;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.youtube.YoutubePlayerActivity;

import java.util.ArrayList;

import unnamed.TextViewHolder;

public class TrailerListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context						mContext;
	private ArrayList<Trailer>          mYoutubeIds;
	private LayoutInflater				mLayoutInflater;
	private String                      mName;

	public TrailerListAdapter(Context context) {
		super();
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

    /**
     * Keeps the given list by reference along with the title prefix, then asks attached views to
     * rebind; passing null empties the list.
     */
    public void setYoutubeIds(ArrayList<Trailer> youtubeIds, String name) {
		mYoutubeIds = youtubeIds;
		mName=name;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mYoutubeIds != null ? mYoutubeIds.size() : 0;
	}

	@Override
	public String getItem(int i) {
		// Returns the YouTube id string rather than the Trailer, or null when no list is set or
		// the index is past its end.
		return mYoutubeIds != null && mYoutubeIds.size() > i ? mYoutubeIds.get(i).getYoutubeId() : null;
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so row ids cannot tell trailers apart.
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		View promotionViewItem = convertView;
		TextViewHolder holder;
		// Only a fresh row is inflated and given a holder that caches its title view; a recycled
		// row reuses the holder stored in its tag.
		if (convertView == null) {
			promotionViewItem = mLayoutInflater.inflate(R.layout.view_item_youtube_list, viewGroup, false);
			holder = new TextViewHolder(null);
			holder.titleView = (TextView) promotionViewItem.findViewById(R.id.promo_textview);
			promotionViewItem.setTag(holder);
		}
		else {
			holder = (TextViewHolder) promotionViewItem.getTag();
		}

		// Turns the zero-based position into a one-based label, so position 0 reads as name, label
		// and "#1".
		i++;
		holder.titleView.setText(mName+" "+mContext.getString(R.string.promo_code_trailer)+" #"+i);

		return promotionViewItem;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Intent intent = new Intent(mContext, YoutubePlayerActivity.class);
		intent.putExtra("ARG_YOUTUBE_ID", getItem(i));
		// Builds the same one-based title as getView without changing i, so the player's title
		// matches the tapped row.
		intent.putExtra("ARG_YOUTUBE_TITLE", mName+" "+mContext.getString(R.string.promo_code_trailer)+" #"+(i+1));
		mContext.startActivity(intent);
	}
}
