/*
 * Finishes hiding the player's next container: when the animation ends, the container is set to
 * GONE and the ended animation detached from it, and the playback overlay's focus is reset. Start
 * and repeat events are ignored.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.dorlavia.streamnation.activities.TVPlayerActivity;

public class NextContainerAnimationListener implements Animation.AnimationListener {
    final TVPlayerActivity activity;

    public NextContainerAnimationListener(TVPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (activity.mNextContainer != null) {
            activity.mNextContainer.setVisibility(View.GONE);
            activity.mNextContainer.clearAnimation();
        }

        if (activity.mPlaybackOverlayFragment != null) {
            activity.mPlaybackOverlayFragment.resetFocus();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
