/*
 * Finishes a fade-out by switching the playback overlay from the control bar and episode pager to
 * the sources panel. When the animation ends it hides the controls and episodes, shows the sources
 * container, clears the leftover animations and detaches itself from mFadeOut.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.dorlavia.streamnation.androidtv.ui.fragment.PlaybackOverlayFragment;

public class HideOverlayAnimationListener implements Animation.AnimationListener {

    final PlaybackOverlayFragment fragment;

    public HideOverlayAnimationListener(PlaybackOverlayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.mOverlayControllerContainer.setVisibility(View.GONE);
        fragment.mViewPagerEpisodes.setVisibility(View.GONE);
        fragment.mSourcesContainer.setVisibility(View.VISIBLE);

        fragment.mSourcesContainer.clearAnimation();
        fragment.mOverlayControllerContainer.clearAnimation();
        fragment.mViewPagerEpisodes.clearAnimation();
        // The next/previous hover view can be null, so it is hidden only when present.
        if (fragment.mNextPreviousHover != null) {
            fragment.mNextPreviousHover.setVisibility(View.GONE);
            fragment.mNextPreviousHover.clearAnimation();
        }

        // Detaching keeps later runs of mFadeOut from repeating this switch.
        fragment.mFadeOut.setAnimationListener(null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
