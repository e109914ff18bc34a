package unnamed;

import android.graphics.Rect;
import android.view.View;

import com.dorlavia.streamnation.androidtv.ui.CustomRelativeLayout;
import com.dorlavia.streamnation.fragments.content.tablet.ArtistTabletFragment;

public class ArtistChildFocusListener implements CustomRelativeLayout.OnChildFocusListener {
    final ArtistTabletFragment fragment;

    public ArtistChildFocusListener(ArtistTabletFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * FOCUS_DOWN is reported as handled without moving focus. Other directions try the recycler
     * first and fall back to the pager only if that request fails.
     */
    public boolean onRequestFocusInDescendants(int direction, Rect rect) {
        return direction == View.FOCUS_DOWN || (this.fragment.mRecyclerView != null && this.fragment.mRecyclerView.requestFocus(direction, rect)) || (this.fragment.mViewPager != null && this.fragment.mViewPager.requestFocus(direction, rect));
    }

    public void onRequestChildFocus(View view, View focused) {
        if (this.fragment.mRecyclerAdapter != null) {
            // Tells the adapter whether the child that took focus is the recycler itself.
            this.fragment.mRecyclerAdapter.setRecyclerHasFocus(view == this.fragment.mRecyclerView);
        }
    }
}
