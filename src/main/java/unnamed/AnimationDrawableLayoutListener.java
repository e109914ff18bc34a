/*
 * Starts a view's frame-by-frame background animation once the view has been laid out, then
 * detaches itself so later layout passes leave the animation alone.
 */
package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.dorlavia.streamnation.adapters.MovieGridAdapter;

public class AnimationDrawableLayoutListener implements View.OnLayoutChangeListener {
    final MovieGridAdapter adapter;

    public AnimationDrawableLayoutListener(MovieGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v != null && v.getBackground() != null && (v.getBackground() instanceof AnimationDrawable)) {
            AnimationDrawable frameAnimation = (AnimationDrawable) v.getBackground();
            // The animation is started only if it is stopped or not visible, and the listener is
            // removed only after such a start, so a view whose animation already runs visibly
            // keeps listening.
            if (!frameAnimation.isRunning() || !frameAnimation.isVisible()) {
                frameAnimation.start();
                v.removeOnLayoutChangeListener(this);
            }
        }
    }
}
