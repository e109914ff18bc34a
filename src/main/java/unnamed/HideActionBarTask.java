package unnamed;

import com.dorlavia.streamnation.activities.ContentPhotoActivity;

/**
 * Fades the viewer's toolbar out a few seconds after the screen opened.
 */
public class HideActionBarTask implements Runnable {

    final ContentPhotoActivity activity;

    public HideActionBarTask(ContentPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.hideActionBarAnimated();
        }
    }
}
