/*
 * Resolves which stored download a DownloadButton shows and forwards a status change to it. The
 * constructors take content ids directly, a single id, an episode whose ids are read from the
 * database on the first run, or an album or collection that only sets hasCollection. run fills the
 * button's cached download when it is empty, clears it for state -1, and always ends with
 * setStatusChanged.
 */
package unnamed;

import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.views.widget.DownloadButton;

public class DownloadStatusUpdateRunnable implements Runnable {
    final DownloadButton button;
    private int state;
    private long downloadId;
    private long[] contentIds;
    private TVShowEpisode episode;
    private boolean hasCollection;

    public DownloadStatusUpdateRunnable(DownloadButton button, long downloadId, int status, long[] contentIds){
        this.button = button;
        state = status;
        this.downloadId = downloadId;
        this.contentIds = contentIds;
    }

    public DownloadStatusUpdateRunnable(DownloadButton button, long downloadId, int status, TVShowEpisode episode){
        this.button = button;
        state = status;
        this.downloadId = downloadId;
        this.episode = episode;
    }

    public DownloadStatusUpdateRunnable(DownloadButton button, long downloadId, int status, long contentId){
        this.button = button;
        state = status;
        this.downloadId = downloadId;
        this.contentIds = new long[]{contentId};
    }

    public DownloadStatusUpdateRunnable(DownloadButton button, long downloadId, int status, long[] contentIds, Album collection){
        this.button = button;
        state = status;
        this.downloadId = downloadId;
        this.contentIds = contentIds;
        // Only whether an album was given is kept; its contents are never read.
        hasCollection = (collection != null);
    }

    public DownloadStatusUpdateRunnable(DownloadButton button, long downloadId, int status, long[] contentIds, Collection collection){
        this.button = button;
        state = status;
        this.downloadId = downloadId;
        this.contentIds = contentIds;
        hasCollection = (collection != null);
    }

    @Override
    public void run() {
        // The episode's content ids are loaded only when no ids were passed in, so later runs
        // reuse them.
        if (episode != null && contentIds == null){
            contentIds = DNDatabaseHelper.sharedInstance(button.getContext()).getContentIdsForEpisodeId(episode.getEpisodeId());
        }

        if (button.mDownloadContentObject == null){
            button.mDownloadContentObject = DNDatabaseHelper.sharedInstance(button.getContext()).getCorrespondingDownload(contentIds);
        }

        if (button.mDownloadContentObject == null && hasCollection){
            DNDatabaseHelper.sharedInstance(button.getContext()).getDownloadIdForPlaylist(downloadId);
        }

        // For collections the download id is not compared, so state -1 clears whatever record was
        // found. Otherwise only a record with the same download id is cleared.
        if ( (button.mDownloadContentObject != null) && (hasCollection || button.mDownloadContentObject.getDownloadId() == downloadId) ) {
            if (state == -1) {
                button.mDownloadContentObject = null;
            }
        }

        // This runs even when no record was found, in which case the button receives null along
        // with the collection flag.
        button.setStatusChanged(state, downloadId, button.mDownloadContentObject, hasCollection);
    }
}
