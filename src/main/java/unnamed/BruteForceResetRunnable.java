/*
 * Clears the episode adapter's mBruteForceDatasetChanged flag when run, so the reset can be
 * deferred by posting this runnable.
 */
package unnamed;

import com.dorlavia.streamnation.adapters.PlayerEpisodeFragmentAdapter;

public class BruteForceResetRunnable implements Runnable {
    final PlayerEpisodeFragmentAdapter adapter;

    public BruteForceResetRunnable(PlayerEpisodeFragmentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.mBruteForceDatasetChanged = false;
    }
}
