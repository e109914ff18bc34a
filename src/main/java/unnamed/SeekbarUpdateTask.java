/*
 * Timer task that, on each tick, posts a SeekbarUpdateRunnable to the activity's handler, so the
 * seekbar update runs on that handler's thread rather than the timer thread.
 */
package unnamed;

import com.dorlavia.streamnation.activities.TVExoPlayerActivity;

import java.util.TimerTask;

public class SeekbarUpdateTask extends TimerTask {
    final TVExoPlayerActivity activity;

    private SeekbarUpdateTask(TVExoPlayerActivity activity) {
        this.activity = activity;
    }

    public SeekbarUpdateTask(TVExoPlayerActivity activity, BackgroundAudioMenuListener listener) {
        this(activity);
    }

    @Override
    public void run() {
        activity.mHandler.post(new SeekbarUpdateRunnable(this));
    }
}
