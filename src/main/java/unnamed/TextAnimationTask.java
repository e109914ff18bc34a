/*
 * Timer task that, on each tick, posts a TextAnimationStep to the view's handler so the text
 * changes on the handler's thread rather than the timer thread.
 */
package unnamed;

import com.dorlavia.views.TextViewFontAnimated;

import java.util.TimerTask;

public class TextAnimationTask extends TimerTask {

    final TextViewFontAnimated view;

    private TextAnimationTask(TextViewFontAnimated view) {
        super();
        this.view = view;
    }

    public TextAnimationTask(TextViewFontAnimated view, TimerMarker marker) {
        this(view);
    }

    @Override
    public void run() {
        view.mHandler.post(new TextAnimationStep(this));
    }
}
