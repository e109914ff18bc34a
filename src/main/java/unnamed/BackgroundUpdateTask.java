/*
 * Timer task that posts a background refresh to the activity's handler each time the timer fires.
 * The refresh therefore runs on that handler's thread, not on the timer thread.
 */
package unnamed;

import com.dorlavia.streamnation.androidtv.ui.TVBaseActivity;

import java.util.TimerTask;

public class BackgroundUpdateTask extends TimerTask {
    final TVBaseActivity activity;

    private BackgroundUpdateTask(TVBaseActivity activity){
        super();
        this.activity = activity;
    }
    public BackgroundUpdateTask(TVBaseActivity activity, BackgroundBitmapTarget target){
        this(activity);
    }

    @Override
    public void run() {
        this.activity.mHandler.post(new BackgroundUpdateRunnable(this));
    }
}
