/*
 * Shows the next entry of the shared mValues array on the view, wrapping the index to 0 at the
 * end; with three values it cycles 0, 1, 2, 0.
 */
package unnamed;

import com.dorlavia.views.TextViewFontAnimated;

class TextAnimationStep implements Runnable {

    final TextAnimationTask task;

    TextAnimationStep(TextAnimationTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.view.mAnimatingValue >= TextViewFontAnimated.mValues.length) {
            task.view.mAnimatingValue = 0;
        }

        task.view.setText(TextViewFontAnimated.mValues[task.view.mAnimatingValue]);
        task.view.mAnimatingValue++;
    }

}
