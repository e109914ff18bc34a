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
    public boolean onRequestFocusInDescendants(int i, Rect rect) {
        return i == View.FOCUS_DOWN || (this.fragment.mRecyclerView != null && this.fragment.mRecyclerView.requestFocus(i, rect)) || (this.fragment.mViewPager != null && this.fragment.mViewPager.requestFocus(i, rect));
    }

    public void onRequestChildFocus(View view, View view2) {
        if (this.fragment.mSeasonsRecyclerAdapter != null) {
            // The seasons adapter learns whether the focused child is the recycler.
            this.fragment.mSeasonsRecyclerAdapter.setRecyclerHasFocus(view == this.fragment.mRecyclerView);
        }
    }
}
