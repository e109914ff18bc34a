/*
 * Plain holder caching a grid cell's child views and its item id, so recycled cells can be rebound
 * without repeated view lookups.
 */
package com.dorlavia.streamnation.adapters.utils;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlavia.views.widget.FadeInNetworkImageView;

public class GridViewHolder {
	public FadeInNetworkImageView imageView;
	public View resumeButton;
	public ProgressBar progressBar;
	public TextView		titleTextView;
	public TextView		episodeTextView;
	public long id;
	public View         tvshowCellBottomBg;
	public View         offlineDot;
}
