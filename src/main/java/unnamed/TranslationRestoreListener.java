/*
 * Keeps a view's horizontal translation consistent across a transition and its animator. On pause
 * the view jumps to the target translation, and on resume it goes back to the paused value. On
 * cancel the reached position is saved in the tag view's transitionPosition tag. When the
 * transition ends, the view settles at the target and the listener removes itself.
 */
package unnamed;

import androidx.leanback.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.transition.Transition;
import android.view.View;

class TranslationRestoreListener extends AnimatorListenerAdapter
        implements Transition.TransitionListener {
    private final int baseTranslation;
    private final View transitionView;
    private float pausedTranslation;
    private Integer savedPosition;
    private final View tagView;
    private final float targetTranslationX;

    TranslationRestoreListener(View transitionView, View tagView, int baseSceneX,
                               float targetTranslationX) {
        this.transitionView = transitionView;
        this.tagView = tagView;
        // baseTranslation plus any later translation gives the scene position. For example, scene
        // x 100 with translation 20 gives a base of 80, and a later translation of 50 then yields
        // 130.
        baseTranslation = baseSceneX - Math.round(this.transitionView.getTranslationX());
        this.targetTranslationX = targetTranslationX;
        // A position saved by an earlier cancel is read and then cleared from the tag, so it is
        // taken only once.
        savedPosition = (Integer) this.tagView.getTag(R.id.transitionPosition);
        if (savedPosition != null) {
            this.tagView.setTag(R.id.transitionPosition, null);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        savedPosition = Math.round(baseTranslation + transitionView.getTranslationX());
        tagView.setTag(R.id.transitionPosition, savedPosition);
    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationPause(Animator animation) {
        pausedTranslation = transitionView.getTranslationX();
        transitionView.setTranslationX(targetTranslationX);
    }

    @Override
    public void onAnimationResume(Animator animation) {
        transitionView.setTranslationX(pausedTranslation);
    }

    @Override
    public void onTransitionStart(Transition transition) {

    }

    @Override
    public void onTransitionEnd(Transition transition) {
        transitionView.setTranslationX(targetTranslationX);
        transition.removeListener(this);
    }

    @Override
    public void onTransitionCancel(Transition transition) {

    }

    @Override
    public void onTransitionPause(Transition transition) {

    }

    @Override
    public void onTransitionResume(Transition transition) {

    }
}
