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
     * For directions 17 and 66, focus stays on the pager while it already holds focus.
     */
    public View onFocusSearch(View view, int i) {
        if (i == 17) {
            if (this.fragment.mViewPager != null && this.fragment.mViewPager.hasFocus()) {
                return this.fragment.mViewPager;
            }
        } else if (i == 66 && this.fragment.mViewPager != null && this.fragment.mViewPager.hasFocus()) {
            return this.fragment.mViewPager;
        }
        // Null means this listener does not pick a target.
        return null;
    }
}
