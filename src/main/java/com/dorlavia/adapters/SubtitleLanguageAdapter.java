/*
 * Supplies the rows of a list of subtitle language names, showing each name and a check marker on
 * the row at the checked index. Rows are inflated from a TV or a non-TV layout, and on non-TV the
 * text is restyled in code. The setters for the list and the checked index only store values, so
 * callers must call notifyDataSetChanged afterwards; setLoading redraws by itself.
 */
package com.dorlavia.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlavia.CoreNationApp;
import com.dorlavia.R;

import java.util.ArrayList;

public class SubtitleLanguageAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mSubtitlesList;
	private LayoutInflater mInflater;
	/**
	 * Position whose check marker is shown; it defaults to 0, so the first row is marked until a
	 * checked index is set.
	 */
	private int mCheckedIndex;
	private boolean mIsLoading;
	private boolean mHaveMore;
	
	public ArrayList<String> getSubtitlesList() {
		return mSubtitlesList;
	}
	
	/**
	 * Keeps the caller's list reference and does not redraw the rows.
	 */
	public void setSubtitlesList(ArrayList<String> subtitlesList) {
		mSubtitlesList = subtitlesList;
	}
	
	public void setCheckedIndex(int indexChecked) {
		mCheckedIndex = indexChecked;
	}

	public void setLoading(boolean isLoading) {
		mIsLoading = isLoading;
		notifyDataSetChanged();
	}
	
	public void setHaveMore(boolean haveMore) {
		mHaveMore = haveMore;
	}
	
	public SubtitleLanguageAdapter(Context context, ArrayList<String> subtitles) {
		mInflater = LayoutInflater.from(context);
		mSubtitlesList = subtitles;
		mContext = context;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked for a position.
		return mSubtitlesList == null ? 0:mSubtitlesList.size();
	}

	@Override
	public String getItem(int position) {
		// A position past the end gives null instead of throwing.
		if (mSubtitlesList != null && mSubtitlesList.size() > position) {
			return mSubtitlesList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled view keeps the layout it was first inflated with.
		if (view == null) {
			if (CoreNationApp.isAndroidTV()){
				view = mInflater.inflate(R.layout.grid_item_language_tv, parent, false);
			}else {
				view = mInflater.inflate(R.layout.grid_item_language, parent, false);
			}
		}

		TextView textTitle = (TextView) view.findViewById(R.id.subtitle_text);
		TextView checkedImageView = (TextView) view.findViewById(R.id.checked);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading_data);
		
		progressBar.setVisibility(View.GONE);
		
		// Reads the list directly; this is safe because positions come from getCount.
		textTitle.setText(mSubtitlesList.get(position));
		// Only non-TV rows are left-aligned and drawn in white; TV rows keep the styling of their
		// layout.
		if (!CoreNationApp.isAndroidTV()) {
			textTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			textTitle.setTextColor(mContext.getResources().getColor(R.color.white));
		}

		// The marker is also hidden explicitly, because a recycled view may still show it from the
		// row it last displayed.
		if (mCheckedIndex == position) {
			checkedImageView.setVisibility(View.VISIBLE);
		} else {
			checkedImageView.setVisibility(View.GONE);
		}
		return view;
	}
}
