/*
 * Refreshes the timeline grid: it registers the fragment's global-layout listener and invalidates
 * the grid, then tells the adapter its data changed. Each step is skipped when its grid or adapter
 * is null.
 */
package unnamed;

import com.dorlavia.streamnation.fragments.TimelineGridFragment;

public class TimelineGridUpdateRunnable implements Runnable {
  final TimelineGridFragment fragment;

  public TimelineGridUpdateRunnable(TimelineGridFragment timelineGridFragment) {
    this.fragment = timelineGridFragment;
  }

  public void run() {
    if (this.fragment.mGridView != null) {
      // Registered before the invalidate and the data change, so the layout pass they trigger
      // reaches the listener.
      this.fragment.mGridView.getViewTreeObserver().
          addOnGlobalLayoutListener(this.fragment.OnGlobalLayoutListener);
      this.fragment.mGridView.invalidate();
    }
    if (this.fragment.mAdapter != null) {
      this.fragment.mAdapter.notifyDataSetChanged();
    }
  }
}
