/*
 * Finishes the animation that leaves the subtitle view and brings back the playback controls. When
 * it ends, it hides the sources panel and the subtitle view and shows the control bar, episode
 * pager and hover view. It also clears their animations, gives focus to play/pause and detaches
 * itself from mFadeIn.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.dorlavia.streamnation.androidtv.ui.fragment.PlaybackOverlayFragment;

public class HideSubtitleAnimationListener implements Animation.AnimationListener {

    final PlaybackOverlayFragment fragment;

    public HideSubtitleAnimationListener(PlaybackOverlayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.mSourcesContainer.setVisibility(View.GONE);
        fragment.mSubtitleView.setVisibility(View.GONE);
        if (fragment.mNextPreviousHover != null) {
            fragment.mNextPreviousHover.setVisibility(View.VISIBLE);
            fragment.mNextPreviousHover.clearAnimation();
        }

        fragment.mSubtitleView.clearAnimation();
        fragment.mOverlayControllerContainer.clearAnimation();
        fragment.mViewPagerEpisodes.clearAnimation();

        fragment.mOverlayControllerContainer.setVisibility(View.VISIBLE);
        fragment.mViewPagerEpisodes.setVisibility(View.VISIBLE);
        // Focus is requested only after the controls are made visible, because a view that is gone
        // cannot take focus.
        fragment.mPlayPauseButton.requestFocus();
        fragment.mFadeIn.setAnimationListener(null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
