/*
 * Tracks the navigation drawer animation. The drawer flag is updated as soon as the animation
 * starts. When a closing animation ends, the shown rows fragment is refreshed and the search bar
 * is animated and then faded.
 */
package unnamed;

import android.view.animation.Animation;

import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;
import com.dorlavia.streamnation.androidtv.ui.fragment.CustomRowsFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.NowPlayingRowsFragment;

public class NavigationDrawerAnimationListener implements Animation.AnimationListener {
    final TVMainActivity activity;
    final boolean drawerOpen;

    public NavigationDrawerAnimationListener(TVMainActivity activity, boolean drawerOpen) {
        this.activity = activity;
        this.drawerOpen = drawerOpen;
    }


    @Override
    public void onAnimationEnd(Animation animation) {
        // Only closing animations do work here; animateSearchBar gets true when the selected row
        // is 0, and other fragment types skip straight to the fade.
        if (!this.drawerOpen) {
            if (this.activity.currentFragment instanceof CustomRowsFragment) {
                final CustomRowsFragment customRowsFragment = (CustomRowsFragment)this.activity.currentFragment;
                customRowsFragment.refresh();
                this.activity.animateSearchBar(customRowsFragment.getCurrentSelectedRow() == 0);
            }
            else if (this.activity.currentFragment instanceof NowPlayingRowsFragment) {
                final NowPlayingRowsFragment nowPlayingRowsFragment = (NowPlayingRowsFragment)this.activity.currentFragment;
                nowPlayingRowsFragment.refresh();
                this.activity.animateSearchBar(nowPlayingRowsFragment.getCurrentSelectedRow() == 0);
            }
            // Runs synchronously on this thread, after any refresh above.
            this.activity.FadeSearchBar.run();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }

    @Override
    public void onAnimationStart(Animation animation) {
        // Set at the start, so focus handling reads the new drawer state while the animation is
        // still running.
        this.activity.navigationDrawerOpen = this.drawerOpen;
    }
}
