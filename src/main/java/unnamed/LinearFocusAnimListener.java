/*
 * On each animation frame, hands the animated fraction to LinearLayoutFocusable.setSearchOrbZ.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.dorlavia.views.tv.LinearLayoutFocusable;

public class LinearFocusAnimListener implements ValueAnimator.AnimatorUpdateListener {

    final LinearLayoutFocusable view;

    public LinearFocusAnimListener(LinearLayoutFocusable view) {

        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.setSearchOrbZ(animation.getAnimatedFraction());
    }
}
