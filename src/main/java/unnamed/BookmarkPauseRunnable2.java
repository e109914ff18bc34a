/*
 * Calls the activity's bookmarkLastPause with false, then schedules the activity's BookmarkPause
 * runnable 60000 ms (one minute) later; if that field holds this runnable, it repeats every
 * minute.
 */
package unnamed;

import com.dorlavia.streamnation.activities.TVPlayerActivity;

public class BookmarkPauseRunnable2 implements Runnable {
    final TVPlayerActivity activity;

    public BookmarkPauseRunnable2(TVPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.bookmarkLastPause(false);
        activity.mHandler.postDelayed(activity.BookmarkPause, 60000);
    }
}
