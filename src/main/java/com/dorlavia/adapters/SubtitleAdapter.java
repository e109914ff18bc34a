/*
 * List adapter for subtitle names in which the last row doubles as a status row. While loading it
 * shows a spinner instead of its text, and on non-TV devices it is centred in the action colour
 * when more entries exist. A check mark shows the checked index, but never on the last row. Each
 * new row inflates a TV or a standard layout depending on the device.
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

public class SubtitleAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> mSubtitlesList;
	private int mCheckedIndex;
	private Context mContext;
	private boolean mIsLoading;
	private boolean mHaveMore;

	public ArrayList<String> getSubtitlesList() {
		return mSubtitlesList;
	}

	public void setSubtitlesList(ArrayList<String> subtitlesList) {
		this.mSubtitlesList = subtitlesList;
	}

	public void setCheckedIndex(int checkedIndex) {
		this.mCheckedIndex = checkedIndex;
	}

	public void setLoading(boolean isLoading) {
		this.mIsLoading = isLoading;
		// Only this setter refreshes the list; the other setters leave notifyDataSetChanged to the
		// caller.
		notifyDataSetChanged();
	}

	public void setHaveMore(boolean haveMore) {
		this.mHaveMore = haveMore;
	}

	public SubtitleAdapter(Context c, ArrayList<String> subtitleList) {
		this.mInflater = LayoutInflater.from(c);
		this.mSubtitlesList = subtitleList;
		this.mContext = c;
	}

	@Override
	public int getCount() {
		return mSubtitlesList == null ? 0 : mSubtitlesList.size();
	}

	@Override
	public String getItem(int index) {
		return mSubtitlesList != null && mSubtitlesList.size() > index ? mSubtitlesList.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// A recycled row keeps the layout it was inflated with; the TV check happens only when a
		// new row is inflated.
		if (convertView == null) {
			if(CoreNationApp.isAndroidTV()) {
				convertView = mInflater.inflate(R.layout.subtitle_row_tv, parent, false);
			} else {
				convertView = mInflater.inflate(R.layout.subtitle_row, parent, false);
			}
			
		}
		TextView title = (TextView) convertView.findViewById(R.id.subtitle_text);
		TextView check = (TextView) convertView.findViewById(R.id.subtitle_image);
		ProgressBar progress = (ProgressBar)convertView.findViewById(R.id.progress_container);
		// The spinner is hidden first so a recycled former last row does not keep showing it.
		progress.setVisibility(View.GONE);
		title.setText(mSubtitlesList.get(index));

		// In a five-entry list only index 4 takes this branch.
		if(index == mSubtitlesList.size() - 1) {
			// Customize last row if needed
			if(!CoreNationApp.isAndroidTV()) {
				if(mHaveMore) {
					title.setGravity(Gravity.CENTER);
					title.setTextColor(mContext.getResources().getColor(R.color.text_action));
				} else {
					title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					title.setTextColor(mContext.getResources().getColor(R.color.text_title));
				}
			}
			if(mIsLoading) {
				title.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
			} else {
				title.setVisibility(View.VISIBLE);
			}
		} else {
			// Visibility, gravity and colour are reset because a recycled view may have been the
			// last row.
			title.setVisibility(View.VISIBLE);
			if(!CoreNationApp.isAndroidTV()) {
				title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				title.setTextColor(mContext.getResources().getColor(R.color.text_title));
			}
		}

		// With five entries and a checked index of 4, no check shows, because index 4 is the
		// status row.
		if (mCheckedIndex == index && index != mSubtitlesList.size() - 1) {
			check.setVisibility(View.VISIBLE);
		} else {
			check.setVisibility(View.GONE);
		}
		return convertView;
	}

}
