/*
 * Selects the fragment's stored position index in the timeline grid; the grid must already exist,
 * because it is not null-checked here.
 */
package unnamed;

import com.dorlavia.streamnation.fragments.TimelineGridFragment;

public class TimelineGridSelectionRunnable implements Runnable {
  final TimelineGridFragment fragment;

  public TimelineGridSelectionRunnable(TimelineGridFragment timelineGridFragment) {
    this.fragment = timelineGridFragment;
  }

  public void run() {
    this.fragment.mGridView.setSelection(this.fragment.mPositionIndex);
  }
}
