/*
 * Refreshes a DownloadButton after a status change. The background step resolves the button's
 * download record from the database, and onPostExecute passes the stored state and download id to
 * setStatusChanged. The record travels through the button's mDownloadContentObject field; the
 * task's own result is always null.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.views.widget.DownloadButton;

public class DownloadRefreshTask extends AsyncTask{
    final DownloadButton button;
    private int state;
    private long downloadId;
    private TVShowEpisode episode;
    private long[] contentIds;
    private Context context;

    @Override
    protected Object doInBackground(Object[] params) {
        // Because of this cast, execute must be called with no arguments or with a Void array.
        DownloadContentObject download = findDownload((Void[])params);
        return download;
    }

    @Override
    protected void onPostExecute(Object o) {
        DownloadContentObject download = (DownloadContentObject) o;
        applyDownload(download);
    }

    public DownloadRefreshTask(DownloadButton button, long downloadId, int status, TVShowEpisode episode, Context context) {
        this.button = button;
        this.state = status;
        this.downloadId = downloadId;
        this.episode = episode;
        this.context = context;
    }

    protected DownloadContentObject findDownload(Void... voids){
        if (context == null){
            return null;
        }

        // contentIds is filled only here, from the episode, and only when an episode was given.
        if (episode != null && contentIds == null){
            contentIds = DNDatabaseHelper.sharedInstance(context).getContentIdsForEpisodeId(episode.getEpisodeId());
        }

        if (button.mDownloadContentObject == null){
            button.mDownloadContentObject = DNDatabaseHelper.sharedInstance(context).getCorrespondingDownload(contentIds);
        }

        if ( (button.mDownloadContentObject != null) && (button.mDownloadContentObject.getDownloadId() == downloadId) ){
            // State -1 for the button's own download clears the cached record, so setStatusChanged
            // then receives null.
            if (state == -1){
                button.mDownloadContentObject = null;
            }
        }

        return null;
    }

    protected void applyDownload(DownloadContentObject download){
        button.setStatusChanged(state, downloadId, button.mDownloadContentObject, false);
        super.onPostExecute(download);
    }
}
