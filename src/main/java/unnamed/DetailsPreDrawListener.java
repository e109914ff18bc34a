package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Fits the description before drawing: a title that pushes the subtitle out of the view loses a
 * line, and the body gets fewer lines when the title wraps. Detaches itself once stable.
 */
final class DetailsPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final DetailsDescriptionViewHolder holder;

    DetailsPreDrawListener(DetailsDescriptionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onPreDraw() {
        int titleLines = holder.titleView.getLineCount();
        if (holder.subtitleView.getVisibility() == View.VISIBLE
                && holder.subtitleView.getTop() > holder.view.getHeight() && titleLines > 1) {
            // Cancel this frame; the shorter title is measured on the next pass.
            holder.titleView.setMaxLines(titleLines - 1);
            return false;
        }
        int bodyLines = titleLines > 1 ? holder.bodyMinLines : holder.bodyMaxLines;
        if (holder.bodyView.getMaxLines() != bodyLines) {
            holder.bodyView.setMaxLines(bodyLines);
            return false;
        }
        holder.detachPreDraw();
        return true;
    }
}
