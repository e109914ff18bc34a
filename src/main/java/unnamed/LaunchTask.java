package unnamed;

import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.utils.MixpanelUtils;

/**
 * Posted once the content pages have settled after a resume: sends the analytics events queued while
 * opening them.
 */
public class LaunchTask implements Runnable {

    final ContentActivity activity;

    public LaunchTask(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            MixpanelUtils.getInstance().flushMixPanel();
        }
    }
}
