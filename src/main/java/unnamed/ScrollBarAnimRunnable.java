/*
 * Starts the grid view's scroll bar exit animation if one is set; otherwise it does nothing.
 */
package unnamed;

import com.dorlavia.views.widget.ExtendedGridView;

public class ScrollBarAnimRunnable implements Runnable {
    final ExtendedGridView view;

    public ScrollBarAnimRunnable(ExtendedGridView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.mOutAnimation != null) {
            view.mScrollBarPanel.startAnimation(view.mOutAnimation);
        }
    }
}
