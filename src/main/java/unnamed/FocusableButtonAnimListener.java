/*
 * Animator listener that passes the animator's current fraction to the FocusableButtonView's
 * setSearchOrbZ on every frame.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.dorlavia.views.tv.FocusableButtonView;

public class FocusableButtonAnimListener implements ValueAnimator.AnimatorUpdateListener {

    final FocusableButtonView view;

    public FocusableButtonAnimListener(FocusableButtonView view) {

        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.setSearchOrbZ(animation.getAnimatedFraction());
    }
}
