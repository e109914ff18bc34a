/*
 * Keeps the filter adapter's checked-item array in step with checkbox changes and reports the
 * whole array to the adapter's filter listener. Each checkbox's tag holds its index in
 * mCheckedItems, and mLastChecked remembers the most recently checked index. Sort or untyped lists
 * follow single- or multi-choice rules; other filter types treat index 0 as an "All" entry that
 * excludes every other choice.
 */
package unnamed;

import android.widget.CompoundButton;

import com.dorlavia.streamnation.adapters.FilterAdapter;
import com.dorlavia.streamnation.adapters.FilterAdapter.FilterType;

public class FilterCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final FilterAdapter adapter;

    public FilterCheckedChangeListener(FilterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // The tag must be an Integer index within mCheckedItems, or the cast or array access
        // fails.
        Integer checkedItem = (Integer) checkBox.getTag();
        if (adapter.mFilterType == null || adapter.mFilterType == FilterType.Sort) {
            // In single choice, touching the current selection again is undone by restoring its
            // stored state, so one item stays selected; this branch reports nothing to the filter
            // listener.
            if (adapter.mIsSingleChoice && checkedItem == adapter.mLastChecked) {
                // Single choice: keep the last checked item checked
                checkBox.setChecked(adapter.mCheckedItems[checkedItem]);
            } else {
                adapter.mCheckedItems[checkedItem] = isChecked;
                // Single choice: uncheck the previously checked item
                if (isChecked && adapter.mIsSingleChoice && adapter.mLastChecked > -1) {
                    // Example: with item 2 selected and item 4 newly checked, entry 2 is cleared
                    // and notifyDataSetChanged rebinds the rows before mLastChecked moves to 4.
                    adapter.mCheckedItems[adapter.mLastChecked] = false;
                    adapter.notifyDataSetChanged();
                }

                if (isChecked) {
                    adapter.mLastChecked = checkedItem;
                }

                adapter.mFilterCheckedListener.onFilterCheckedChanged(adapter.mCheckedItems);
            }
        } else {
            // Checking "All" at index 0 clears every entry, then forces box 0 back to checked;
            // unchecking it ends the same way, so "All" cannot be turned off directly.
            if (checkedItem == 0) {
                // Toggle every other value to false, since "All" replaces all filters
                for (int i = 0; i < adapter.mCheckedItems.length; i++) {
                    adapter.mCheckedItems[i] = false;
                }
                // And make sure to restore "All" check state
                checkBox.setChecked(true);

                adapter.mLastChecked = checkedItem;
                adapter.mCheckedItems[checkedItem] = true;
            } else {
                // Simply remove the 1st as checked
                if (adapter.mLastChecked == 0) {
                    adapter.mCheckedItems[adapter.mLastChecked] = false;
                }

                // if it's unchecked
                if (!isChecked && adapter.mCheckedItems[checkedItem] != isChecked && adapter.hasMoreThanOneCheckedItem()) {
                    adapter.mCheckedItems[checkedItem] = isChecked;
                    checkBox.setChecked(isChecked);
                }

                if (isChecked) {
                    adapter.mLastChecked = checkedItem;
                    adapter.mCheckedItems[checkedItem] = isChecked;
                    checkBox.setChecked(isChecked);
                }
            }

            // Unlike the sort path, every change here is reported and the list rebound.
            adapter.mFilterCheckedListener.onFilterCheckedChanged(adapter.mCheckedItems);
            adapter.notifyDataSetChanged();
        }
    }
}
