/*
 * When the system UI visibility flags drop to 0, meaning the system bars are shown again, this
 * treats it as a click on the player view by calling the activity's onClick with playerView.
 */
package unnamed;

import android.view.View;

import com.dorlavia.streamnation.activities.youtube.YoutubePlayerActivity;

public class YoutubeUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final YoutubePlayerActivity activity;
    public YoutubeUiVisibilityListener(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if (visibility == 0) {
            activity.onClick(activity.playerView);
        }
    }
}
