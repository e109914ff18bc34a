/*
 * Update listener that forwards each frame's animated fraction to setSearchOrbZ on a
 * RelativeLayoutFocusable.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.dorlavia.views.tv.RelativeLayoutFocusable;

public class RelativeFocusAnimListener implements ValueAnimator.AnimatorUpdateListener {
    final RelativeLayoutFocusable view;

    public RelativeFocusAnimListener(RelativeLayoutFocusable view) {

        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.setSearchOrbZ(animation.getAnimatedFraction());
    }
}
