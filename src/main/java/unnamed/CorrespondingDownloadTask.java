/*
 * Finds the stored download that matches an episode or a set of content ids off the main thread,
 * then hands it to a DownloadButton. doInBackground runs findDownload against the database helper.
 * onPostExecute passes the result to applyDownload, which stores it on the button and reports its
 * status.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.views.widget.DownloadButton;

public class CorrespondingDownloadTask extends AsyncTask{
    final DownloadButton button;
    private long episodeId;
    private Context context;

    @Override
    protected Object doInBackground(Object[] params) {
        // Because of this cast, execute must be called with long[] arguments.
        DownloadContentObject download = findDownload((long[][])params);
        return download;
    }

    @Override
    protected void onPostExecute(Object o) {
        DownloadContentObject download = (DownloadContentObject) o;
        applyDownload(download);
    }

    public CorrespondingDownloadTask(DownloadButton button, long episodeId, Context context) {
        this.button = button;
        this.episodeId = episodeId;
        this.context = context;
    }

    protected DownloadContentObject findDownload(long[]... contentIds){
        if (context == null){
            return null;
        }

        long[] cIds;
        // A positive episode id takes precedence: its content ids are read from the database and
        // any passed arrays are ignored.
        if (episodeId > 0) {
            cIds = DNDatabaseHelper.sharedInstance(context).getContentIdsForEpisodeId(episodeId);
        } else {
            cIds = contentIds[0];
        }

        DownloadContentObject download = DNDatabaseHelper.sharedInstance(context).getCorrespondingDownload(cIds);

        return download;
    }

    protected void applyDownload(DownloadContentObject download){
        // A null result leaves the button's current download and display untouched.
        if (download == null){
            return;
        }

        button.mDownloadContentObject = download;
        if (button.mDownloadContentObject != null) {
            button.onStatusChanged(button.mDownloadContentObject.getDownloadId(),
                    button.mDownloadContentObject.getState(), button.mDownloadContentObject.getContentId());
        }

        super.onPostExecute(download);
    }
}
