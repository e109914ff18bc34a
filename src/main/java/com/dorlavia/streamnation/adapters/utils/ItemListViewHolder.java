/*
 * Holds a list row's child views and its item id, so a recycled row can be rebound without
 * searching its hierarchy again.
 */
package com.dorlavia.streamnation.adapters.utils;

import android.view.View;
import android.widget.TextView;

import com.dorlavia.views.widget.TouchableImageView;

public class ItemListViewHolder {
	public View separator;
	public TouchableImageView imageView;
	public TextView		title;
	public TextView		subtitle;
	public View fromFriend;
	public TextView friend;
	public View offlineAvailable;
	public long id;
}
