/*
 * Holds the state shared by the timeline adapters: the grouped contents, the item height, an
 * editing flag, a loading flag and one selection flag per position. Its own getCount, getItem and
 * getView give an empty adapter. The selection helpers go through getCount and getItem, so they
 * follow whatever a subclass returns. clearSelected must be called once the item count is known;
 * getSelectedIdsItem and getSelectedContents read the flag array directly and need it to exist.
 */
package com.dorlavia.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.utils.Date;
import com.dorlavia.data.utils.TimelineHashMapContainer;

import java.util.ArrayList;
import java.util.HashMap;

public class TimelineBaseAdapter extends BaseAdapter {

	protected TimelineHashMapContainer mContents;
	protected ArrayList<MediaContent> mAllContents;
	protected int itemHeight = 0;
	protected boolean mIsEditing = false;
	/**
	 * Indexed by adapter position; stays null until clearSelected runs.
	 */
	protected boolean[] mSelectedContent = null;
	protected boolean mIsLoadingMore;
	protected int mBottomContentsSize;

	public void setLoadingMore(boolean isLoadingMore) {
		// Returns early when nothing changed, which avoids a redraw.
		if (isLoadingMore == mIsLoadingMore)
			return;
		
		mIsLoadingMore = isLoadingMore;
		notifyDataSetChanged();
	}
	
	public int getBottomContentsSize() {
		return mBottomContentsSize;
	}

	public boolean isEditing() { 
		return mIsEditing;
	}

	public void setEditing(boolean editing) {
		this.mIsEditing = editing;
	}

	/**
	 * With no argument the editing state is toggled.
	 */
	public void setEditing() {
		this.mIsEditing = !this.mIsEditing;
	}

	public void setItemHeight(int height) {
		// Redraws only when the height actually changes.
		if (itemHeight != height) {
			itemHeight = height;
			notifyDataSetChanged();
		}
	}
	public ArrayList<MediaContent> getAllContents() {
		return mAllContents; 
	}

    public int getItemHeight() {
        return itemHeight;
    }

	@Override
	public int getCount() {
		// Empty defaults that subclasses override.
		return 0;
	}

	@Override
	public Content getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public boolean addSelectedItem(int position) {
		// Toggles the flag and returns its new state; for example, false becomes true and true is
		// returned. A null array or a position past its end changes nothing and returns false.
		if (mSelectedContent != null 
				&& mSelectedContent.length > position) {
			mSelectedContent[position] = !mSelectedContent[position];
			return mSelectedContent[position];
		} else {
			return false;
		}
	}

	public boolean getSelected(int position) {
		return mSelectedContent != null 
			&& mSelectedContent.length > position && mSelectedContent[position];
	}

	public void clearSelected() {
		// A fresh all-false array sized to the current count; positions added later read as
		// unselected until this is called again.
		mSelectedContent = new boolean[getCount()];
	}

	public boolean[] getSelectedItems() {
		return mSelectedContent;
	}

	public long[] getSelectedIdsItem() {
		// The result is positional, not compacted; for example, flags [true, false, true] with ids
		// 7 and 9 give [7, 0, 9]. Unselected positions and null items stay 0.
		long[] selectedIds = new long[mSelectedContent.length];
		for (int i = 0; i < mSelectedContent.length; i++) {
			if (mSelectedContent[i]) {
				Content content = getItem(i);
				if (content != null)  selectedIds[i] =  (content.getId());
			}
		}

		return selectedIds;
	}

	public ArrayList<Content> getSelectedContents() {
		// Unlike the id array, this list keeps only the selected non-null items, in position
		// order.
		ArrayList<Content> selectedContents = new ArrayList<Content>(mSelectedContent.length);
        for (int i = 0 ; i < mSelectedContent.length; i++) {
            if (mSelectedContent[i]) {
	            Content content = getItem(i);
	            if (content!= null)  selectedContents.add(content);
            }
        }
        return selectedContents;
    }

	public void removeItems(HashMap<Date, ArrayList<MediaContent>> hashData) {
		// This overload expects mContents to be set.
		mContents.removeItems(hashData);
		notifyDataSetChanged();
	}

	public void removeItems(ArrayList<MediaContent> list) {
		// When the container or the list is null nothing is removed, but the rows are still
		// redrawn.
		if (mContents != null && list != null) {
			mContents.removeItems(list);
		}
		notifyDataSetChanged();
	}
}
