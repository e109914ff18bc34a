/*
 * Reacts to focus moving across a tablet header row. Losing focus resets a text row's color to the
 * navigation selector. While mRecyclerHadFocusBefore is false, the row loses its background and a
 * dataset refresh is posted to the adapter's handler; otherwise the row gets the menu selector
 * background and, when focus lands on a new position, the adapter's focused index is updated and
 * the header interface is told.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.adapters.ContentTabletHeaderRecyclerAdapter;

public class HeaderFocusChangeListener implements View.OnFocusChangeListener {
    final ContentTabletHeaderRecyclerAdapter adapter;
    final int position;

    public HeaderFocusChangeListener(ContentTabletHeaderRecyclerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view != null && !hasFocus && view instanceof TextView) {
            ((TextView) view).setTextColor(adapter.mContext.getResources().getColorStateList(R.color.navbar_text_selector));
        }

        if (!adapter.mRecyclerHadFocusBefore) {
            view.setBackgroundResource(0);

            // Posting defers the rebind to the handler's queue instead of rebinding inside this
            // focus callback.
            adapter.mHandler.post(adapter.NotifiDatasetChanged);

        } else {
            view.setBackgroundResource(R.drawable.tablet_menu_item_selector);

            boolean invokeEvent = false;
            if (hasFocus) {
                // Example: focus moving from row 1 to row 3 sets focused to 3 and fires
                // onFocusChanged(3); refocusing row 3 fires nothing.
                if (adapter.focused != position) {
                    // Track old and new position
                    invokeEvent = true;
                    adapter.focused = position;
                }
            }

            if (adapter.mHeaderRecyclerInterface != null && invokeEvent) {
                adapter.mHeaderRecyclerInterface.onFocusChanged(position);
            }
        }
    }
}
