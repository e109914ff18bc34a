/*
 * Wraps the sliding-panel activity's forced back handling in a Runnable so the call can run later,
 * for example when posted to a handler.
 */
package unnamed;

import com.dorlavia.streamnation.activities.SlidingPanelActivity;

public class BackPressedForcedRunnable implements Runnable {
    final SlidingPanelActivity activity;

    public BackPressedForcedRunnable(SlidingPanelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onBackPressedForced();
    }
}
