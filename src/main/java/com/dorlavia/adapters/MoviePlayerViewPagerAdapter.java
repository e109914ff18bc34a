/*
 * Pager adapter that shows one PlayerMovieView per entry in the shared contents list, wiring each
 * page to the common player listener and tagging it by index. The casts assume the list was filled
 * with MovieContent items. Each page's destroy runs before it is removed from the container.
 */
package com.dorlavia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorlavia.data.model.MovieContent;
import com.dorlavia.views.widget.nowplaying.PlayerMovieView;
import com.dorlavia.views.widget.nowplaying.PlayerView.PlayerViewListener;

import java.util.ArrayList;

public class MoviePlayerViewPagerAdapter extends PlayerViewPagerAdapter {

	public MoviePlayerViewPagerAdapter(Context context, PlayerViewListener listener) {
		super(context, listener);
	}

	@Override
	public ArrayList<MovieContent> getContents() {
		return (ArrayList<MovieContent>) this.mContents;
	}

	@Override
	public MovieContent getContent(int position) {
		// A null list or out-of-range index gives null instead of throwing; index 2 of a two-item
		// list returns null.
		return mContents != null && mContents.size() > position ? (MovieContent) mContents.get(position) : null;
	}

	@Override
	public int getCount() {
		return mContents != null ? mContents.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PlayerMovieView layout = new PlayerMovieView(mContext);
		layout.setPlayerViewListener(mPlayerViewListener);
		// Tagging by index lets getViewAtIndex find this page later.
		layout.setTag(getTagForIndex(position));
		layout.setMovieContent(getContent(position));
		container.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object != null && object instanceof PlayerMovieView) {
			PlayerMovieView view = (PlayerMovieView)object;
			view.destroy();
		}
		// Objects that are not PlayerMovieView are only detached, without destroy.
		container.removeView((View) object);
	}

}
