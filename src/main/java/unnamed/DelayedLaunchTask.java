package unnamed;

import com.dorlavia.streamnation.activities.ContentPhotoActivity;
import com.dorlavia.utils.MixpanelUtils;

/**
 * Posted once the photo viewer have settled after a resume: sends the analytics events queued while
 * opening them.
 */
public class DelayedLaunchTask implements Runnable {

    final ContentPhotoActivity activity;

    public DelayedLaunchTask(ContentPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            MixpanelUtils.getInstance().flushMixPanel();
        }
    }
}
