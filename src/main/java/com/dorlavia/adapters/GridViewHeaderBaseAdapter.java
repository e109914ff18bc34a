/*
 * Base grid adapter for paged lists with sticky headers, holding an item list and a flag for
 * whether another page can be loaded. When more pages exist, getCount adds one slot past the last
 * item, and getView and getItem treat positions past the list as that pending row. Real rows are
 * left to overriding classes, which fill items. Header support is a stub: sectionCount headers,
 * each reporting zero items.
 */
package com.dorlavia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorlavia.R;

import java.util.List;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

public class GridViewHeaderBaseAdapter<T> extends BaseAdapter implements StickyGridHeadersBaseAdapter {

	/// Number of section headers
	public int sectionCount = 2;
	/// Current page
	public int page = 1;
	/// Items
	protected List<T> items;
	/// Has more paging
	protected boolean hasMorePages;
	/// Inflater
	private LayoutInflater mInflater;

	public GridViewHeaderBaseAdapter(Context c) {
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int i, View view, ViewGroup vg) {
		// Position 0 of an empty list, or any index past the items, gets the loading row;
		// positions of real items return null here.
		if (i == 0 && items.isEmpty())
			return buildPendingView();
		if (i >= items.size() && !items.isEmpty())
			return buildPendingView();

		return null;
	}

	protected View buildPendingView() {
		View pendingView = mInflater.inflate(R.layout.pending_row, null);
		return pendingView;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (items != null) {
			// 0 | x is just x, so count starts at 1 when more pages exist, else 0. Five items with
			// more pages give 6, the sixth being the pending row; a null list gives 0 whatever the
			// flag.
			count = 0 | (hasMorePages ? 1 : 0);
			count += items.size();
		}
		return count;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public T getItem(int i) {
		// A null result marks the pending row position, for example index 5 of a five-item list.
		if (i >= items.size()) // Returns null for pull to append page
			return null;
		else
			return items.get(i);
	}

	public List<T> getItems() {
		return items;
	}

	public void appendItems(List<T> arrayList) {
		items.addAll(arrayList);
		notifyDataSetChanged();
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}

	public void clearObjects() {
		if (items != null) {
			items.clear();
			notifyDataSetChanged();
		}
	}

	public void removeItems(List<T> toRemove) {
		// A null or empty list is ignored, so no refresh fires for nothing.
		if (toRemove == null || toRemove.size() == 0)
			return;
		items.removeAll(toRemove);
		notifyDataSetChanged();
	}

	public void setHasMorePages(boolean more) {
		hasMorePages = more;
		notifyDataSetChanged();
	}

	public boolean hasMorePages() {
		return hasMorePages;
	}

	@Override
	public int getNumHeaders() {
		return sectionCount;
	}

	@Override
	public int getCountForHeader(int header) {
		// Every header reports zero items.
		return 0;
	}

	@Override
	public View getHeaderView(int header, View convertView, ViewGroup parent) {
		return convertView;
	}
}
