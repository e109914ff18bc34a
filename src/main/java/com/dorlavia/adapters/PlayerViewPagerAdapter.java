/*
 * Base for player pagers, holding one untyped content list, a context, and a listener that
 * subclasses hand to each page. Setting contents replaces the list and refreshes. Because
 * getItemPosition returns POSITION_NONE, each refresh rebuilds every page. Pages are tagged
 * "playeradapter:" plus their index, so getViewAtIndex can find one with findViewWithTag inside a
 * given parent view.
 */
package com.dorlavia.adapters;

import android.content.Context;
import android.view.View;

import com.dorlavia.views.widget.nowplaying.PlayerView;
import com.dorlavia.views.widget.nowplaying.PlayerView.PlayerViewListener;

import java.util.ArrayList;
import androidx.viewpager.widget.PagerAdapter;


public abstract class PlayerViewPagerAdapter extends PagerAdapter {
	// Context
	protected Context mContext;
	protected ArrayList<?> mContents;
	protected PlayerViewListener mPlayerViewListener;

	public PlayerViewPagerAdapter(Context context, PlayerViewListener listener) {
		this.mContext = context;
		this.mPlayerViewListener = listener;
	}

	public ArrayList<?> getContents() {
		return mContents;
	}

	public void setContents(ArrayList<?> arrayList) {
		this.mContents = arrayList;
		notifyDataSetChanged();
	}

	public Object getContent(int position) {
		// A null list or an index at or past the size gives null.
		return mContents != null && mContents.size() > position ? mContents.get(position) : null;
	}

	@Override
	public int getCount() {
		return mContents != null ? mContents.size() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// Always report the item as gone so pages are recreated on refresh
		return -2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public String getTagForIndex(int index) {
		return "playeradapter:" + index;
	}

	public PlayerView getViewAtIndex(View v, int index) {
		if (v == null)
			return null;
		// Null when no page with that index is attached, for example one the pager has already
		// destroyed. The cast assumes the tagged view is a PlayerView.
		PlayerView view = (PlayerView) v.findViewWithTag(getTagForIndex(index));
		return view;
	}
}
