package com.dorlavia.views;

import android.content.Context;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * SwipeRefreshLayout that checks the first AbsListView found anywhere inside it, not only a direct
 * child, before allowing pull-to-refresh.
 */
public class GeneralSwipeRefreshLayout extends SwipeRefreshLayout {
    protected AbsListView mTarget;

    public GeneralSwipeRefreshLayout(Context context) {
        super(context);
    }

    public GeneralSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // makes sure mTarget has been loaded
    private void ensureTarget(ViewGroup v) {
        if (mTarget == null) {
            // Depth-first: a nested group is searched before its later siblings.
            for (int i = 0; i < v.getChildCount(); i++) {
                View child = v.getChildAt(i);
                if (child instanceof AbsListView) {
                    mTarget = (AbsListView) child;
                    break;
                }
                if (child instanceof ViewGroup) {
                    ensureTarget((ViewGroup) child);
                    if (mTarget != null) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The target is looked up once and cached, so a list added later is not found.
     */
    @Override
    public boolean canChildScrollUp() {
        // lazy load the target
        if (mTarget == null) {
            ensureTarget(this);
        }

        // if there is still no mTarget, just return super's value
        if (mTarget == null) {
            return super.canChildScrollUp();
        }

        // an unrolled AbsListView version of the scroll-up check
        boolean b1;
        // The list can still scroll up when the first visible position is past 0, when no child is
        // laid out yet while the list has items, or when the first child's top is above the top padding. Returning true
        // blocks the refresh gesture.
        if (mTarget != null) {
            b1 = mTarget.getFirstVisiblePosition() > 0;
        } else {
            b1 = false;
        }
        if (!b1) {
            boolean b2;
            if (mTarget != null && mTarget.getChildAt(0) == null && mTarget.getCount() > 0) {
                b2 = true;
            } else {
                b2 = false;
            }
            if (!b2) {
                boolean b3;
                if (mTarget != null && mTarget.getChildAt(0) != null && mTarget.getChildAt(0).getTop() < mTarget.getPaddingTop()) {
                    b3 = true;
                } else {
                    b3 = false;
                }
                return b1 || b2 || b3;
            }
        }
        return true;
    }
}
