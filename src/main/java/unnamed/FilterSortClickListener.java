/*
 * Handles a click on a sort option: reads the option index from the view's tag and, when it
 * differs from the current selection, stores it and calls the adapter's itemClick, so repeated
 * clicks on the selected option do nothing.
 */
package unnamed;

import android.view.View;

import com.dorlavia.streamnation.adapters.FilterSortAdapter;

public class FilterSortClickListener implements View.OnClickListener {
    final FilterSortAdapter adapter;

    public FilterSortClickListener(FilterSortAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        if (adapter.mLastChecked != index) {
            adapter.mLastChecked = index;
            adapter.itemClick(index);
        }
    }
}
