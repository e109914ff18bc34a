/*
 * Playlist row holder: cached child views plus the item id, used when rebinding recycled rows.
 */
package com.dorlavia.streamnation.adapters.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemPlaylistViewHolder {
	public View separator;
	public ImageView imageView;
	public TextView title;
	public TextView subtitle;
	public View offlineAvailable;
	public View fromFriend;
	public TextView friend;
	public long id;
}
