package unnamed;

import android.view.View;

/**
 * Re-checks the description line counts on the next draw whenever the title is laid out again.
 */
final class DetailsLayoutChangeListener implements View.OnLayoutChangeListener {

    final DetailsDescriptionViewHolder holder;

    DetailsLayoutChangeListener(DetailsDescriptionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        holder.attachPreDraw();
    }
}
