/*
 * Updates the player episode fragment's watch status; the episode is read from the fragment when
 * run executes, not when the runnable is built.
 */
package unnamed;

import com.dorlavia.data.model.TVShow;
import com.dorlavia.streamnation.fragments.content.PlayerEpisodeFragment;

public class PlayerWatchStatusRunnable implements Runnable {
    final PlayerEpisodeFragment fragment;
    TVShow show;

    public PlayerWatchStatusRunnable(PlayerEpisodeFragment fragment, TVShow tVShow) {
        this.fragment = fragment;
        this.show = tVShow;
    }

    public void run() {
        this.fragment.handleWatchStatus(this.fragment.mEpisode);
    }
}
