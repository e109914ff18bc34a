package unnamed;

import com.dorlavia.streamnation.view.EpisodeCell;

/**
 * Posted on the cell's UI handler: forwards a download progress report to the cell's download
 * button, for the episode the cell shows.
 */
public class DownloadPercentageUpdate implements Runnable {

    final EpisodeCell cell;
    final long downloadId;
    final int percentage;

    public DownloadPercentageUpdate(EpisodeCell cell, long downloadId, int percentage) {
        this.cell = cell;
        this.downloadId = downloadId;
        this.percentage = percentage;
    }

    @Override
    public void run() {
        if (cell.mDownloadButton != null && cell.mEpisode != null) {
            cell.mDownloadButton.onPercentageChanged(downloadId, percentage, cell.mEpisode);
        }
    }
}
