/*
 * One-shot layout listener that sets timeline grid item heights from the grid's measured width,
 * schedules the fragment's SetSelection runnable and then unregisters itself through the fragment.
 */
package unnamed;

import android.os.Handler;
import android.view.ViewTreeObserver;

import com.dorlavia.streamnation.fragments.TimelineGridFragment;

public class TimelineGridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final TimelineGridFragment fragment;

  public TimelineGridLayoutListener(TimelineGridFragment timelineGridFragment) {
    this.fragment = timelineGridFragment;
  }

  public void onGlobalLayout() {
    // item height = grid width divided by the column count resource
    int i = this.fragment.mGridView.getMeasuredWidth() / this.fragment.getResources().
        getInteger(2131558401);
    this.fragment.mAdapter.setItemHeight(i);
    // Posted 50 ms later, rather than run at once, on the looper of the thread running this
    // callback.
    new Handler().postDelayed(this.fragment.SetSelection, 50L);
    this.fragment.removeOnLayoutGlobalListener();
  }
}
