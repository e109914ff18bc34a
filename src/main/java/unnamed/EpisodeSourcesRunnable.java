/*
 * Refreshes the episode fragment's sources for the stored TV show, passing null as the first
 * argument, and then its watch status, in that order.
 */
package unnamed;

import com.dorlavia.data.model.TVShow;
import com.dorlavia.streamnation.fragments.content.EpisodeFragment;

public class EpisodeSourcesRunnable implements Runnable {
    final EpisodeFragment fragment;
    TVShow show;

    public EpisodeSourcesRunnable(EpisodeFragment fragment, TVShow tVShow) {
        this.fragment = fragment;
        this.show = tVShow;
    }

    public void run() {
        this.fragment.handleSources(null, this.show);
        this.fragment.handleWatchStatus();
    }
}
