/*
 * Shows strings as rows with a checkbox whose state comes from the boolean array handed to the
 * constructor, which the adapter keeps and exposes. setFilterType makes the Sort type single
 * choice and marks its index, while other types are multiple choice. Each bind installs a
 * FilterCheckedChangeListener on the checkbox and a CheckBoxToggleListener on the row. Both
 * receive this adapter and can reach its public fields.
 */
package com.dorlavia.streamnation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorlavia.streamnation.R;

import java.util.List;

import unnamed.CheckBoxToggleListener;
import unnamed.FilterCheckedChangeListener;

public class FilterAdapter extends ArrayAdapter<String> {

    public   FilterType                         mFilterType;

    private  LayoutInflater                     mLayoutInflater;
    public   FilterCheckedListener              mFilterCheckedListener;
    public   boolean                            mIsSingleChoice;
    /**
     * One flag per item, in list order. getView indexes it by position, so it must be at least as
     * long as the list.
     */
    public   boolean[]                          mCheckedItems;

    /**
     * -1 until setFilterType stores an index.
     */
    public int mLastChecked = -1;

    public FilterAdapter(Context context, int resource, List<String> objects, FilterCheckedListener filterCheckedListener, boolean[] checkedItems) {
        super(context, resource, objects);
        mLayoutInflater = LayoutInflater.from(context);
        mCheckedItems = checkedItems;
        mFilterCheckedListener = filterCheckedListener;
    }

    public void setFilterType(FilterType filterType, int checkedIndex) {
        mFilterType = filterType;

        if (mFilterType == FilterType.Sort) {
            mIsSingleChoice = true;
            // Sets the Sort index without clearing other true entries, so checkedIndex must be a
            // valid array index here. For other types the index is only stored in mLastChecked.
            mCheckedItems[checkedIndex] = true;
        }
        else {
            mIsSingleChoice = false;
        }

        mLastChecked = checkedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = mLayoutInflater.inflate(2130903145, parent, false);
        }

        CheckBox checkbox = (CheckBox) view.findViewById(R.id.multiple_choice_checkbox);
        TextView title = (TextView) view.findViewById(R.id.multiple_choice_title);

        String filter = getItem(position);
        title.setText(filter);

        // Detaches the listener before setChecked, so restoring a recycled row's state does not
        // fire a change callback.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(mCheckedItems[position]);
        // The tag carries the position, which lets the listener tell which item changed.
        checkbox.setTag(position);
        checkbox.setOnCheckedChangeListener(new FilterCheckedChangeListener(this));
        view.setOnClickListener(new CheckBoxToggleListener(this, checkbox));

        return view;
    }

    public boolean[] getCheckedItems() {
        return mCheckedItems;
    }

    public final boolean hasMoreThanOneCheckedItem() {

        if (mCheckedItems != null) {

            int count = 0;

            for (int i = 0; i < mCheckedItems.length; i++) {

                // Stops at the second true entry. For example, {true, false, true} returns true at
                // i = 2, and a null array returns false.
                if (mCheckedItems[i] && ++count >= 2) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Receives the whole checked array.
     */
    public interface FilterCheckedListener {


        //---------------------------
        //  Public Methods
        //---------------------------

        public void onFilterCheckedChanged(boolean[] checkedItems);
    }


    public enum FilterType {

        //---------------------------
        //  Enums
        //---------------------------

        Sort,
        Genres,
        Users
    }
}
