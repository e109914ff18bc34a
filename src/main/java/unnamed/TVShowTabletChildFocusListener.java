/*
 * Routes focus within the TV show tablet fragment's custom layout: focus requests try the recycler
 * and then the pager, and the seasons adapter is told whether the recycler is the child taking
 * focus.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import com.dorlavia.streamnation.androidtv.ui.CustomRelativeLayout;
import com.dorlavia.streamnation.fragments.content.tablet.TVShowTabletFragment;

public class TVShowTabletChildFocusListener implements CustomRelativeLayout.OnChildFocusListener {
    final TVShowTabletFragment fragment;

    public TVShowTabletChildFocusListener(TVShowTabletFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * FOCUS_DOWN counts as handled without any request. Otherwise the recycler is tried before
     * the pager, and the order matters.
     */
    public boolean onRequestFocusInDescendants(int direction, Rect rect) {
        // Null views are skipped rather than requested; if both are null, every direction but down
        // returns false.
        return direction == View.FOCUS_DOWN || (this.fragment.mRecyclerView != null && this.fragment.mRecyclerView.requestFocus(direction, rect)) || (this.fragment.mViewPager != null && this.fragment.mViewPager.requestFocus(direction, rect));
    }

    public void onRequestChildFocus(View view, View focused) {
        if (this.fragment.mSeasonsRecyclerAdapter != null) {
            // Any other child, such as the pager, sets the flag to false.
            this.fragment.mSeasonsRecyclerAdapter.setRecyclerHasFocus(view == this.fragment.mRecyclerView);
        }
    }
}
