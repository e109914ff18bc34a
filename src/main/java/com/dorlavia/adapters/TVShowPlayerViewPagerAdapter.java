/*
 * Pages one PlayerTVShowView per episode, so the page count follows the episode list.
 * setTVShowEpisodes should come before setContent: setContent sizes the contents list by the
 * episode count and leaves empty slots as null. Each page is tagged with getTagForIndex so that
 * getViewAtIndex can find it again. Existing pages are never rebuilt on notifyDataSetChanged.
 */
package com.dorlavia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowContent;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.views.widget.nowplaying.PlayerMovieView;
import com.dorlavia.views.widget.nowplaying.PlayerTVShowView;
import com.dorlavia.views.widget.nowplaying.PlayerTVShowView.NowPlayingTVShowListener;
import com.dorlavia.views.widget.nowplaying.PlayerView.PlayerViewListener;

import java.util.ArrayList;

public class TVShowPlayerViewPagerAdapter extends PlayerViewPagerAdapter {
	
	/**
	 * Passed to every page created in instantiateItem.
	 */
	private NowPlayingTVShowListener mPlayingTVShowListener;
	private ArrayList<TVShowEpisode> mTVShowEpisodes;

	public void setPlayingTVShowListener(NowPlayingTVShowListener listener) {
		mPlayingTVShowListener = listener;
	}

	public ArrayList<TVShowEpisode> getTVShowEpisodes() {
		return mTVShowEpisodes;
	}

	/**
	 * Sets the episodes, which decide getCount, and the show that every page receives; the pager
	 * is not notified.
	 */
	public void setTVShowEpisodes(ArrayList<TVShowEpisode> tvShowEpisodes, TVShow tvShow) {
		mTVShowEpisodes = tvShowEpisodes;
		mTVShow = tvShow;
	}
	
	public TVShowPlayerViewPagerAdapter(Context context, PlayerViewListener listener) {
		super(context, listener);
	}

	private int mTvShowPosition;
	private TVShowContent mTvShowContent;
	private TVShow mTVShow;
	
	@Override
	public ArrayList<TVShowContent> getContents() {
		// Unchecked cast; it holds because setContent only puts TVShowContent or null into
		// mContents.
		return (ArrayList<TVShowContent>) super.mContents;
	}
	
	public void setContent(TVShowContent content, int position) {
		mTvShowPosition = position;
		mTvShowContent = content;
		ArrayList<TVShowContent> newContents;
		// For example, 5 episodes and position 2 give [null, null, content, null, null]; a
		// position outside 0..4 stores the content nowhere.
		if (mTVShowEpisodes != null) {
			newContents = new ArrayList<TVShowContent>(mTVShowEpisodes.size());
			for (int i = 0; i < mTVShowEpisodes.size(); i++) {
				if (i == mTvShowPosition) {
					newContents.add(content);
				} else {
					newContents.add(null);
				}
			}
		} else {
			// With no episodes the content is kept as a single element, but getCount still reports
			// 0 pages.
			newContents = new ArrayList<TVShowContent>(1);
			newContents.add(content);
		}
		mContents = newContents;
	}
	
	@Override
	public TVShowContent getContent(int position) {
		// Pages with no loaded content get null here.
		if (mContents == null || mContents.size() <= position)
			return null;
		return (TVShowContent) mContents.get(position);
	}
	
	@Override
	public int getCount() {
		if (mTVShowEpisodes != null) {
			return mTVShowEpisodes.size();
		} else {
			return 0;
		}
	};

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PlayerTVShowView view = new PlayerTVShowView(mContext);
		view.setPlayerViewListener(mPlayerViewListener);
		view.setTVShowListener(mPlayingTVShowListener);
		view.setTag(getTagForIndex(position));
		view.setTVShowContent(getContent(position), mTVShow);
		// The episode list is not null here, because getCount returns 0 pages without it.
		view.setTVShowEpisode(mTVShowEpisodes.get(position), mTVShow);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int arg1, Object object) {
		if (object != null && object instanceof PlayerMovieView) {
			((PlayerTVShowView) object).destroy();
		}
		container.removeView((View) object);
	}

	@Override
	public PlayerTVShowView getViewAtIndex(View containerView, int index) {
		if (containerView == null) {
			return null;
		}
		// Returns null when no page with that tag is attached, for example a page that was never
		// instantiated.
		return (PlayerTVShowView) containerView.findViewWithTag(getTagForIndex(index));
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Pages are never recreated on notifyDataSetChanged, so a change to a shown page must be
		// applied through getViewAtIndex.
		return POSITION_UNCHANGED;
	}
}
