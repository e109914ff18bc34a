package unnamed;

import android.view.View;

import com.dorlavia.streamnation.fragments.content.ContentChildFragment;

/**
 * Once the actions holder is laid out, works out how tall the page content must be for the holder
 * to scroll up to the top of the screen, and lets the fragment apply that minimum height.
 */
public class ContentChildLayoutChangeListener implements View.OnLayoutChangeListener {

    final ContentChildFragment fragment;

    public ContentChildLayoutChangeListener(ContentChildFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        View viewport = fragment.mScrollView != null ? fragment.mScrollView : fragment.getView();
        if (viewport == null || viewport.getHeight() == 0 || v.getHeight() == 0) {
            return;
        }
        int minHeight = viewport.getHeight() - viewport.getPaddingBottom() + v.getTop();
        // Applying the height triggers another layout; an unchanged value stops there.
        if (minHeight != fragment.mMinHeight) {
            fragment.mMinHeight = minHeight;
            fragment.applyMinimunHeight();
        }
    }
}
