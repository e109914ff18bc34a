/*
 * Updates a DownloadButton's percentage text for one download after working out which stored
 * download the button belongs to. Content ids come from the constructor, or from the database when
 * only an episode was given. The button's cached download object is fetched only while it is null,
 * then reused.
 */
package unnamed;

import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.views.widget.DownloadButton;

public class DownloadProgressRunnable2 implements Runnable {
    final DownloadButton button;
    private TVShowEpisode episode;
    private int progress;
    private long downloadId;
    private long[] contentIds;

    public DownloadProgressRunnable2(DownloadButton button, long downloadId, int progress, long[] contentId){
        this.button = button;
        this.progress = progress;
        this.downloadId = downloadId;
        this.contentIds = contentId;
    }

    public DownloadProgressRunnable2(DownloadButton button, long downloadId, int progress, TVShowEpisode episode){
        this.button = button;
        this.progress = progress;
        this.downloadId = downloadId;
        this.episode = episode;
    }

    public DownloadProgressRunnable2(DownloadButton button, long downloadId, int progress, long contentId){
        this.button = button;
        this.progress = progress;
        this.downloadId = downloadId;
        this.contentIds = new long[]{contentId};
    }

    @Override
    public void run() {
        // Only the episode constructor leaves contentIds null, so this lookup runs for that form
        // alone, and only on the first run.
        if (episode != null && contentIds == null){
            contentIds = DNDatabaseHelper.sharedInstance(button.getContext()).getContentIdsForEpisodeId(episode.getEpisodeId());
        }

        if (button.mDownloadContentObject == null){
            button.mDownloadContentObject = DNDatabaseHelper.sharedInstance(button.getContext()).getCorrespondingDownload(contentIds);

            // When no download matches, the button is reset and the progress step below is
            // skipped.
            if (button.mDownloadContentObject == null){
                button.resetButton();
            }
        }

        if (button.mDownloadContentObject != null && button.mDownloadContentObject.getDownloadId() == downloadId){
            // Updates for another download id are ignored. Values up to 99 keep the button
            // processing; 100 turns processing off and shows "100%".
            button.setProcessing(progress <= 99);

            button.setText(progress + "%");
        }
    }
}
