package unnamed;

import android.view.View;

import com.dorlavia.streamnation.fragments.content.TabLikeChildFragment;

/**
 * Waits until the bottom view has been placed, then re-applies the fragment's minimum height
 * with its real top and detaches.
 */
public class BottomViewLayoutChangeListener implements View.OnLayoutChangeListener {

    final TabLikeChildFragment fragment;

    public BottomViewLayoutChangeListener(TabLikeChildFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (top != 0) {
            v.removeOnLayoutChangeListener(this);
            if (fragment.mBottomView == v) {
                fragment.applyMinimunHeight();
            }
        }
    }
}
