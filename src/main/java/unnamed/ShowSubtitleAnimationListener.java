/*
 * Finishes the switch from the playback controls to the subtitle view. When it ends, it hides the
 * control bar, episode pager, sources panel and hover view. It then shows the subtitle view,
 * raises it above its siblings, gives it focus, clears animations and detaches from mFadeOut.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.dorlavia.streamnation.androidtv.ui.fragment.PlaybackOverlayFragment;

public class ShowSubtitleAnimationListener  implements Animation.AnimationListener {

    final PlaybackOverlayFragment fragment;

    public ShowSubtitleAnimationListener(PlaybackOverlayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.mOverlayControllerContainer.setVisibility(View.GONE);
        fragment.mViewPagerEpisodes.setVisibility(View.GONE);
        fragment.mSourcesContainer.setVisibility(View.GONE);


        fragment.mSubtitleView.setVisibility(View.VISIBLE);
        // bringToFront moves the subtitle view to the top of its parent's drawing order so
        // siblings do not cover it, and focus then sends key presses to it.
        fragment.mSubtitleView.bringToFront();
        fragment.mSubtitleView.requestFocus();

        fragment.mSubtitleView.clearAnimation();
        fragment.mOverlayControllerContainer.clearAnimation();
        fragment.mViewPagerEpisodes.clearAnimation();
        if (fragment.mNextPreviousHover != null) {
            fragment.mNextPreviousHover.setVisibility(View.GONE);
            fragment.mNextPreviousHover.clearAnimation();
        }

        fragment.mFadeOut.setAnimationListener(null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
