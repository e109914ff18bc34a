/*
 * Focus search hook for the TV show tablet layout that keeps left and right moves on the view
 * pager while the pager holds focus.
 */
package unnamed;

import android.view.View;

import com.dorlavia.streamnation.androidtv.ui.CustomRelativeLayout;
import com.dorlavia.streamnation.fragments.content.tablet.TVShowTabletFragment;

public class TVShowTabletFocusSearchListener implements CustomRelativeLayout.OnFocusSearchListener {
    final TVShowTabletFragment fragment;

    public TVShowTabletFocusSearchListener(TVShowTabletFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * For FOCUS_LEFT and FOCUS_RIGHT, focus stays on the pager while it already holds focus.
     */
    public View onFocusSearch(View view, int direction) {
        if (direction == View.FOCUS_LEFT) {
            if (this.fragment.mViewPager != null && this.fragment.mViewPager.hasFocus()) {
                return this.fragment.mViewPager;
            }
        } else if (direction == View.FOCUS_RIGHT && this.fragment.mViewPager != null && this.fragment.mViewPager.hasFocus()) {
            return this.fragment.mViewPager;
        }
        // Returned for up, down, and whenever the pager is null or does not hold focus.
        return null;
    }
}
