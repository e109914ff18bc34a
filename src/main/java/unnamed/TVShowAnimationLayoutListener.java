/*
 * Starts a view's background AnimationDrawable once a layout pass occurs, then removes itself so
 * the start happens only once per view.
 */
package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.dorlavia.streamnation.adapters.TVShowGridAdapter;

public class TVShowAnimationLayoutListener implements View.OnLayoutChangeListener {
    final TVShowGridAdapter adapter;

    public TVShowAnimationLayoutListener(TVShowGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v != null && v.getBackground() != null && (v.getBackground() instanceof AnimationDrawable)) {
            AnimationDrawable frameAnimation = (AnimationDrawable) v.getBackground();
            // While the animation is both running and visible nothing is started or removed, so
            // the listener stays attached; a background that is not an AnimationDrawable also
            // leaves it attached.
            if (!frameAnimation.isRunning() || !frameAnimation.isVisible()) {
                frameAnimation.start();
                v.removeOnLayoutChangeListener(this);
            }
        }
    }
}
