/*
 * Per-frame listener that slides the header-grid activity's header view vertically by copying the
 * animator's current value into its top margin.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

import com.dorlavia.streamnation.androidtv.ui.TVHeaderGridActivity;

public class HeaderMarginAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final TVHeaderGridActivity activity;

    public HeaderMarginAnimatorListener(TVHeaderGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.activity.mHeaderView.getLayoutParams();
        // Requires Integer animated values and FrameLayout params, or the casts throw; only the
        // top margin changes, and setLayoutParams reapplies the layout.
        layoutParams.setMargins(layoutParams.leftMargin, (Integer)valueAnimator.getAnimatedValue(), layoutParams.rightMargin, layoutParams.bottomMargin);
        this.activity.mHeaderView.setLayoutParams(layoutParams);
    }
}
