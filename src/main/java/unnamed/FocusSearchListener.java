/*
 * Chooses the next focus target for the main activity from the direction, the drawer flag, the
 * vertical-scrolling state and the kind of content fragment shown. It moves focus among the
 * headers grid, the content grid, the orb view and the now-playing play button. Some branches
 * return the focused view itself, and null is returned where no rule matches.
 */
package unnamed;

import android.view.View;

import com.dorlavia.streamnation.androidtv.ui.CustomFrameLayout;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;
import com.dorlavia.streamnation.androidtv.ui.cardview.AudioContentCardView;
import com.dorlavia.streamnation.androidtv.ui.fragment.NowPlayingRowsFragment;

public class FocusSearchListener implements CustomFrameLayout.OnFocusSearchListener {
    final TVMainActivity activity;

    public FocusSearchListener(TVMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onFocusSearch(final View view, final int direction) {
        if (direction == View.FOCUS_LEFT) {
            // Taken when scrolling and drawer-open are both true or both false; if exactly one
            // holds, left always gives the headers grid.
            if ((this.activity.isVerticalScrolling() && this.activity.navigationDrawerOpen) || (!this.activity.isVerticalScrolling() && !this.activity.navigationDrawerOpen)) {
                if (this.activity.navigationDrawerOpen) {
                    return view;
                }
                // When both are false, left gives the headers grid, except null when a now-playing
                // fragment is shown and its list lacks focus.
                if (this.activity.currentFragment == null || !(this.activity.currentFragment instanceof NowPlayingRowsFragment) || ((NowPlayingRowsFragment)this.activity.currentFragment).listViewHasFocus()) {
                    return this.activity.getVerticalGridView(this.activity.headersFragment);
                }
                return null;
            }
            else {
                return this.activity.getVerticalGridView(this.activity.headersFragment);
            }
        }
        else if (direction == View.FOCUS_RIGHT) {
            // Right reaches the content grid only with the drawer open and no vertical scroll;
            // otherwise it returns the view itself, or null under the same now-playing rule.
            if (!this.activity.isVerticalScrolling() && this.activity.navigationDrawerOpen) {
                return this.activity.getVerticalGridView(this.activity.currentFragment);
            }
            if (this.activity.currentFragment == null || !(this.activity.currentFragment instanceof NowPlayingRowsFragment) || ((NowPlayingRowsFragment)this.activity.currentFragment).listViewHasFocus()) {
                return view;
            }
            return null;
        }
        else if (view == this.activity.orbView && direction == View.FOCUS_DOWN) {
            if (this.activity.navigationDrawerOpen) {
                return this.activity.getVerticalGridView(this.activity.headersFragment);
            }
            return this.activity.getVerticalGridView(this.activity.currentFragment);
        }
        else if (view != this.activity.orbView && direction == View.FOCUS_UP && this.activity.navigationDrawerOpen) {
            // Up with the drawer open goes to the orb only if it is visible with alpha above 0;
            // otherwise the current view is returned.
            if (this.activity.orbView.getVisibility() == View.VISIBLE && this.activity.orbView.getAlpha() > 0.0f) {
                return this.activity.orbView;
            }
            return view;
        }
        else if (direction == View.FOCUS_DOWN && view != null && view instanceof AudioContentCardView) {
            // Down from an audio card goes to the now-playing play button, or null for any other
            // fragment.
            if (this.activity.currentFragment != null && this.activity.currentFragment instanceof NowPlayingRowsFragment) {
                return ((NowPlayingRowsFragment)this.activity.currentFragment).getButtonPlay();
            }
            return null;
        }
        else {
            return null;
        }
    }
}
