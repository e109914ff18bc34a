/*
 * Animation listener that, when the animation ends, hides the sources container, shows the pager,
 * recycler and content header, and moves focus to the pager.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.dorlavia.streamnation.fragments.content.tablet.TVShowTabletFragment;

public class ToContentAnimationListener implements Animation.AnimationListener {
    final TVShowTabletFragment fragment;

    public ToContentAnimationListener(TVShowTabletFragment fragment) {
        this.fragment = fragment;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        this.fragment.mSourcesContainer.setVisibility(View.GONE);
        this.fragment.mViewPager.setVisibility(View.VISIBLE);
        this.fragment.mRecyclerView.setVisibility(View.VISIBLE);
        this.fragment.mContentViewHeader.setVisibility(View.VISIBLE);
        // Focus is requested only after the pager is visible, since a view that is gone cannot
        // take focus.
        this.fragment.mViewPager.requestFocus();
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
