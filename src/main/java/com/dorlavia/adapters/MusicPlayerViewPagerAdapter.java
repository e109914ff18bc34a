/*
 * Pager adapter that shows one PlayerSongView per track in the shared contents list, giving each
 * page the common player listener and an index tag. The casts assume the list was filled with
 * Track items. Pages run their destroy before leaving the container.
 */
package com.dorlavia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorlavia.data.model.Track;
import com.dorlavia.views.widget.nowplaying.PlayerSongView;
import com.dorlavia.views.widget.nowplaying.PlayerView.PlayerViewListener;

import java.util.ArrayList;

public class MusicPlayerViewPagerAdapter extends PlayerViewPagerAdapter {

	public MusicPlayerViewPagerAdapter(Context context, PlayerViewListener listener) {
		super(context, listener);
	}

	@Override
	public ArrayList<Track> getContents() {
		return (ArrayList<Track>) this.mContents;
	}

	@Override
	public Track getContent(int position) {
		// A null list or an index at or past the size gives null; index 3 of a three-track list
		// returns null.
		return mContents != null && mContents.size() > position ? (Track) mContents.get(position) : null;
	}

	@Override
	public int getCount() {
		return mContents != null ? mContents.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PlayerSongView layout = new PlayerSongView(mContext);
		layout.setPlayerViewListener(mPlayerViewListener);
		// The index tag is what getViewAtIndex searches for.
		layout.setTag(getTagForIndex(position));
		layout.setTrack(getContent(position));
		container.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object != null && object instanceof PlayerSongView) {
			PlayerSongView view = (PlayerSongView)object;
			view.destroy();
		}
		// Non-PlayerSongView objects are removed without calling destroy.
		container.removeView((View) object);
	}
}
