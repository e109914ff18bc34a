/*
 * Single-selection list of strings that reuses the category row layout. Each row shows its label,
 * a mark on the row equal to mLastChecked, and a hidden arrow. Every row gets a
 * FilterSortClickListener holding this adapter. itemClick reports mLastChecked, not its position
 * argument, to the FilterCheckedListener, then redraws.
 */
package com.dorlavia.streamnation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlavia.streamnation.R;

import java.util.List;

import unnamed.FilterSortClickListener;

public class FilterSortAdapter extends ArrayAdapter<String> {

    //---------------------------
    //  Globals
    //---------------------------

    public   int                                mLastChecked = -1;
    private  FilterType                         mFilterType;
    private  LayoutInflater                     mLayoutInflater;
    private  FilterCheckedListener              mFilterCheckedListener;
    private  boolean                            mIsSingleChoice;


    //---------------------------
    //  Public Methods
    //---------------------------

    public void setFilterType(FilterType filterType, int checkedIndex) {
        mFilterType = filterType;
        mLastChecked = checkedIndex;
    }


    //---------------------------
    //  Constructors
    //---------------------------

    public FilterSortAdapter(Context context, int resource, List<String> objects, FilterCheckedListener filterCheckedListener, int checkedIndex) {
        super(context, resource, objects);
        mLayoutInflater = LayoutInflater.from(context);
        mFilterCheckedListener = filterCheckedListener;
        mLastChecked = checkedIndex;
    }


    //---------------------------
    //  Item Click
    //---------------------------

    public final void itemClick(int position) {

        // A null type counts as Sort. Genres and Users clicks only redraw.
        if (mFilterType == null || mFilterType == FilterType.Sort) {
            mFilterCheckedListener.onFilterCheckedChanged(mLastChecked);
        }

        // Redraws so the mark follows mLastChecked.
        this.notifyDataSetChanged();
    }


    //---------------------------
    //  ArrayAdapter Implementation
    //---------------------------

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // The arrow is hidden only when a row is inflated. Rows recycled from this adapter already
        // have it hidden.
        if (view == null) {
            view = mLayoutInflater.inflate(2130903077, parent, false);
            View checkSubfilter = view.findViewById(R.id.movies_header_adapter_item_category_arrow);
            checkSubfilter.setVisibility(View.GONE);
        }

        TextView labelText = (TextView) view.findViewById(R.id.movies_header_adapter_item_category_textview);
        // The cast requires the mark view in this layout to be a TextView.
        TextView markCategory = (TextView) view.findViewById(R.id.movies_header_adapter_item_category_mark);

        String filter = getItem(position);
        labelText.setText(filter);
        // The tag carries the row position, which lets the click listener tell which row was
        // clicked.
        view.setTag(position);

        // Both branches set the state, because recycled rows keep the previous position's
        // selection and mark.
        if (mLastChecked == position) {
            labelText.setSelected(true);
            markCategory.setVisibility(View.VISIBLE);
        }
        else {
            labelText.setSelected(false);
            markCategory.setVisibility(View.GONE);
        }

        view.setOnClickListener(new FilterSortClickListener(this));
        return view;
    }


    /**
     * Two overloads. This adapter calls only the int one.
     */
    public interface FilterCheckedListener {


        //---------------------------
        //  Public Methods
        //---------------------------

        public void onFilterCheckedChanged(int checkedIndex);
        public void onFilterCheckedChanged(boolean[] checkedItems);
    }


    /**
     * A separate enum from FilterAdapter.FilterType, even though its constants have the same
     * names.
     */
    public enum FilterType {

        //---------------------------
        //  Enums
        //---------------------------

        Sort,
        Genres,
        Users
    }

}
