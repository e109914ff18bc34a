/*
 * Wraps the header adapter's notifyDataSetChanged in a Runnable, so the rebind can be posted to a
 * handler and run later instead of inside a callback.
 */
package unnamed;

import com.dorlavia.streamnation.adapters.ContentTabletHeaderRecyclerAdapter;

public class NotifyDataSetChangedRunnable implements Runnable {
    final ContentTabletHeaderRecyclerAdapter adapter;

    public NotifyDataSetChangedRunnable(ContentTabletHeaderRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
