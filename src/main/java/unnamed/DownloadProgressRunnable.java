/*
 * Carries one download progress update, a byte count and a percentage, and applies it to the
 * episode fragment's download button together with the fragment's current episode.
 */
package unnamed;

import com.dorlavia.streamnation.fragments.content.EpisodeFragment;

public class DownloadProgressRunnable implements Runnable {
    final long bytesDone;
    final EpisodeFragment fragment;
    final int percentage;

    public DownloadProgressRunnable(EpisodeFragment fragment, long bytesDone, int percentage) {
        this.fragment = fragment;
        this.bytesDone = bytesDone;
        this.percentage = percentage;
    }

    public void run() {
        // With no button the update is dropped rather than failing.
        if (this.fragment.mDownloadButton != null) {
            this.fragment.mDownloadButton.onPercentageChanged(this.bytesDone, this.percentage, this.fragment.mEpisode);
        }
    }
}
