/*
 * Supplies list rows for a list of Filter objects, each showing the filter name, a mark on the
 * checked row, and an arrow only on the last row when its endpoint name is "files". Callers store
 * the list with setFilters and the highlighted row with setCheckedIndex. getView reads both every
 * time a row is bound, so changes show after the list is redrawn.
 */
package com.dorlavia.streamnation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlavia.data.utils.Filter;
import com.dorlavia.streamnation.R;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter
{

    //---------------------------
    //  Globals
    //---------------------------

    private LayoutInflater mInflater;
    private ArrayList<Filter> mFilters;
    /**
     * Position drawn as checked in getView. It starts at 0, so the first row is marked until a
     * caller sets another index.
     */
    private int mCheckedIndex;



    //---------------------------
    //  Public Methods
    //---------------------------

    public void setCheckedIndex(int index)
    {
        mCheckedIndex = index;
    }

    public void setFilters(ArrayList<Filter> filters)
    {
        // Keeps the given list reference. getCount, getItem and getView all read it directly.
        mFilters = filters;
    }


    //---------------------------
    //  Constructors
    //---------------------------

    public CategoryAdapter(Context context)
    {
        super();
        mInflater = LayoutInflater.from(context);

    }


    //---------------------------
    //  BaseAdapter Implementation
    //---------------------------

    @Override
    public int getCount()
    {
        // A null list yields zero rows, so getView is not asked for any position.
        return (mFilters != null ? mFilters.size() : 0);
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null for a null or empty list. Otherwise get(position) is called unchecked, so
        // an out-of-range position throws.
        return (mFilters != null && mFilters.size() > 0 ? mFilters.get(position) : null);
    }

    @Override
    public long getItemId(int position)
    {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        // Reuses a recycled row when one is given and inflates a new one only when none exists.
        if (view == null)
            view = mInflater.inflate(2130903077, parent, false);

        TextView labelText = (TextView) view.findViewById(R.id.movies_header_adapter_item_category_textview);
        View markCategory = view.findViewById(R.id.movies_header_adapter_item_category_mark);
        View arrowCategory = view.findViewById(R.id.movies_header_adapter_item_category_arrow);

        // Both branches set all three views, because a recycled row still carries the selected
        // state and mark visibility of its previous position.
        if (mCheckedIndex == position) {
            labelText.setSelected(true);
            arrowCategory.setSelected(true);
            markCategory.setVisibility(View.VISIBLE);
        }
        else {
            arrowCategory.setSelected(false);
            labelText.setSelected(false);
            markCategory.setVisibility(View.GONE);
        }

        Filter filter = (Filter) getItem(position);
        labelText.setText(filter.getFilterName());

        // The arrow needs two things: the last position and an endpoint equal to "files" in any
        // case. For example, with 4 filters, position 3 with endpoint "Files" shows the arrow,
        // while position 2 never does.
        boolean hasSublist = position == mFilters.size() -1 && filter.getEndpointName().equalsIgnoreCase("files");
        arrowCategory.setVisibility(hasSublist ? View.VISIBLE : View.GONE);

        return view;
    }


}
