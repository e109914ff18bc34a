/*
 * Finishes the animation that brings back the playback controls. When it ends, it hides the
 * sources panel and clears the animations. It then shows the control bar, episode pager and hover
 * view, focuses play/pause, and detaches from both mFadeOut and mFadeIn so neither calls it again.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.dorlavia.streamnation.androidtv.ui.fragment.PlaybackOverlayFragment;

public class ShowOverlayAnimationListener  implements Animation.AnimationListener {

    final PlaybackOverlayFragment fragment;

    public ShowOverlayAnimationListener(PlaybackOverlayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.mSourcesContainer.setVisibility(View.GONE);
        fragment.mSourcesContainer.clearAnimation();
        fragment.mOverlayControllerContainer.clearAnimation();
        fragment.mViewPagerEpisodes.clearAnimation();
        if (fragment.mNextPreviousHover != null) {
            fragment.mNextPreviousHover.clearAnimation();
            fragment.mNextPreviousHover.setVisibility(View.VISIBLE);
        }
        fragment.mOverlayControllerContainer.setVisibility(View.VISIBLE);
        fragment.mViewPagerEpisodes.setVisibility(View.VISIBLE);
        // Focus is requested only after the controls are visible, because a view that is gone
        // cannot take it.
        fragment.mPlayPauseButton.requestFocus();
        fragment.mFadeOut.setAnimationListener(null);
        fragment.mFadeIn.setAnimationListener(null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
