/*
 * Flattens per-year groups of dates into one list for a grid with headers. Each year is a header,
 * and its dates follow it as month cells. Because items keeps the dates in the same order as the
 * years and their dates, a flat position maps to exactly one month. One flat index is highlighted
 * in orange and the other months are drawn in light black. setItemSelected(Date) finds that index
 * by walking the years in the same order.
 */
package com.dorlavia.adapters;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlavia.R;
import com.dorlavia.data.utils.Date;
import com.dorlavia.data.utils.TimelineYearItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.TimelineHeaderViewHolder;
import unnamed.TimelineDateViewHolder;

public class TimelineDatesAdapter extends GridViewHeaderBaseAdapter<Date>{

	private Context context = null;

	/**
	 * Header i is yearItems[i]; its dates are the cells counted by getCountForHeader(i).
	 */
	private List<TimelineYearItem> yearItems = null;

	/**
	 * Flat index of the highlighted month; it defaults to 0.
	 */
	private int itemSelected = 0;

    public boolean didLoadData = false;

	public TimelineDatesAdapter(Context context, List<TimelineYearItem> yearItems) {
		super(context);
		this.context = context;
		setItems(yearItems);
	}

	public void setItemSelected(Date key) {
		// For years with 3 and 2 dates, the key that equals the second date of the second year
		// maps to datePos 4. When no date matches, the selection is left as it was.
		if (yearItems != null) {

			int datePos = 0;
			for (int i = 0; i < yearItems.size(); i++) {

				TimelineYearItem timelineItem = yearItems.get(i);
				for (int j = 0; j < timelineItem.dates.size(); j++) {

					Date date = timelineItem.dates.get(j);
					if (date.equals(key)) {
						setItemSelected(datePos);
					}
					datePos++;
				}
			}
		}
	}
	
	public void setItemSelected(int dateIndex) {
		// A negative index is ignored, and the same index does not redraw.
		if (dateIndex < 0 || this.itemSelected == dateIndex) {
			return;
		}
		
		this.itemSelected = dateIndex;
		notifyDataSetChanged();
	}

	private void computeDates(List<TimelineYearItem> yearItems) {
		this.yearItems = yearItems;
		
		// A null list clears yearItems, which leaves no headers, but items keeps the previous
		// dates.
		if (yearItems != null) {
			items = new ArrayList<Date>();

			for (int i = 0; i < yearItems.size(); i++) {
				TimelineYearItem timelineItem = yearItems.get(i);
				for (int j = 0; j < timelineItem.dates.size(); j++) {
					Date date = timelineItem.dates.get(j);
					items.add(date);
				}
			}

            didLoadData = true;
            // Notifies only on the main thread; a caller on another thread must trigger the redraw
            // from the main thread itself.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                notifyDataSetChanged();
            }
		}
	}

	public void setItems(List<TimelineYearItem> yearItems) {
		computeDates(yearItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimelineDateViewHolder holder;
		// The holder stored in the view's tag saves a findViewById call each time the view is
		// recycled.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.timeline_month_item,
					parent, false);
			holder = new TimelineDateViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.month);
			convertView.setTag(holder);
		} else {
			holder = (TimelineDateViewHolder) convertView.getTag();
		}
		
		Date date = getItem(position);
		// A null date leaves the recycled text and colour unchanged.
		if (date != null) {
			String month = date.monthShort;
			holder.textView.setText(month);
			
			// itemSelected is a flat index, so it is compared with the flat position.
			if (itemSelected == position) {
				holder.textView.setTextColor(context.getResources().getColor(R.color.orange_nation));
			} else {
				holder.textView.setTextColor(context.getResources().getColor(R.color.light_black));
			}
		}
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TimelineHeaderViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.timeline_year_item,
					parent, false);
			holder = new TimelineHeaderViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.year);
			convertView.setTag(holder);
		} else {
			holder = (TimelineHeaderViewHolder) convertView.getTag();
		}
		
		// Here position is a header index; yearItems is not null, because getNumHeaders returns 0
		// without it.
		TimelineYearItem timelineYearItem = yearItems.get(position);
        if (timelineYearItem != null) {
            String year = timelineYearItem.year;
	        holder.textView.setText(year);
        }
		return convertView;
	}

	@Override
	public int getNumHeaders() {
		return yearItems == null ? 0 : yearItems.size();
	}

	@Override
	public int getCountForHeader(int header) {
		// A null list or a header index out of range gives 0 cells.
		return yearItems != null && header < yearItems.size() ? yearItems
				.get(header).dates.size() : 0;
	}
}
