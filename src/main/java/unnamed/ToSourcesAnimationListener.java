/*
 * Animation listener that, when the animation ends, hides the pager, recycler and content header,
 * shows the sources container and moves focus to the sources scroll view.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.dorlavia.streamnation.fragments.content.tablet.TVShowTabletFragment;

public class ToSourcesAnimationListener implements Animation.AnimationListener {
    final TVShowTabletFragment fragment;

    public ToSourcesAnimationListener(TVShowTabletFragment fragment) {
        this.fragment = fragment;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        this.fragment.mViewPager.setVisibility(View.GONE);
        this.fragment.mRecyclerView.setVisibility(View.GONE);
        this.fragment.mContentViewHeader.setVisibility(View.GONE);
        this.fragment.mSourcesContainer.setVisibility(View.VISIBLE);
        // Requested after the container becomes visible, since focus cannot go to a view inside a
        // container that is gone.
        this.fragment.mSourcesScrollView.requestFocus();
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
