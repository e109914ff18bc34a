/*
 * Scrolls the TV show fragment's scroll view so that its vertical offset equals the given episode
 * cell's bottom coordinate, and records in the fragment that a scroll happened.
 */
package unnamed;

import com.dorlavia.streamnation.fragments.content.TVShowChildFragment;
import com.dorlavia.streamnation.view.EpisodeCell;

public class EpisodeCellScrollRunnable implements Runnable {
    final EpisodeCell cell;
    final TVShowChildFragment fragment;

    public EpisodeCellScrollRunnable(TVShowChildFragment fragment, EpisodeCell episodeCell) {
        this.fragment = fragment;
        this.cell = episodeCell;
    }

    public void run() {
        if (this.fragment.mScrollView != null) {
            // The flag is set only when a scroll view exists; without one nothing changes.
            this.fragment.mHasAlreadyScrolled = true;
            this.fragment.mScrollView.scrollTo(0, this.cell.getBottom());
        }
    }
}
