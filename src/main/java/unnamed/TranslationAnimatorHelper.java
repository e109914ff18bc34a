/*
 * Builds the horizontal translation animator for a transition. It resumes from a remembered
 * position when the start view carries one, and returns null when the start and end match.
 */
package unnamed;

import androidx.leanback.R;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.graphics.Path;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;

class TranslationAnimatorHelper {
    
    static Animator createTranslationAnimator(View view, TransitionValues start, int viewPosition, float startX, float endX, TimeInterpolator interpolator, Transition transition) {
        ObjectAnimator translationAnimator = null;
        float startTranslationX = view.getTranslationX();
        Integer oldPosition = (Integer)start.view.getTag(R.id.transitionPosition);
        if (oldPosition != null) {
            // With a stored position, old 120, view position 100 and current translation 5 give
            // startX 25.
            startX = (float)(oldPosition - viewPosition) + startTranslationX;
        }
        // Position the view appears at when the animation begins; in the example above, 100 +
        // round(25 - 5) = 120.
        int startPosition = viewPosition + Math.round(startX - startTranslationX);
        view.setTranslationX(startX);
        if (startX != endX) {
            Path topAnimationPath = new Path();
            topAnimationPath.moveTo(startX, 0.0f);
            topAnimationPath.lineTo(endX, 0.0f);
            // The path keeps y at 0, so translationX runs from startX to endX while translationY
            // is held at 0.
            translationAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, View.TRANSLATION_Y, topAnimationPath);
            TranslationRestoreListener listener = new TranslationRestoreListener(view, start.view, startPosition, startTranslationX);
            transition.addListener(listener);
            translationAnimator.addListener(listener);
            translationAnimator.addPauseListener(listener);
            translationAnimator.setInterpolator(interpolator);
        }
        return translationAnimator;
    }
}
