/*
 * Resumes an HLS download off the main thread. It loads the record for the given download id and
 * clears its canceled flag. It then passes the segment URLs stored under that id, together with
 * the record's local playlist path, to HlsParser.replace. Finally it sets state 8, saves the
 * record and tells each live listener of status 8.
 */
package unnamed;

import android.os.AsyncTask;

import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.download.DownloadReceiver;
import com.dorlavia.download.DownloadService;
import com.dorlavia.download.HlsParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ResumeDownloadTask extends AsyncTask<Long, Void, Void> {
    final DownloadService service;

    public ResumeDownloadTask(DownloadService service, ConstructorMarker marker) {
        this(service);
    }

    private ResumeDownloadTask(DownloadService service) {
        this.service = service;
    }

    @Override
    protected Void doInBackground(Long... params) {
        return resumeInBackground(params);
    }

    protected Void resumeInBackground(Long... params) {
        // Only params[0] is used, both as the record lookup key and as the parent id for the
        // stored URLs.
        long downloadId = params[0];

        DownloadContentObject downloadContentObject = DNDatabaseHelper.sharedInstance(service.getApplicationContext()).getDownloadContentWithDlId(downloadId);
        DownloadReceiver.setCanceled(downloadContentObject.getDownloadId(), false);

        ArrayList<String> urls = DNDatabaseHelper.sharedInstance(service.getApplicationContext()).getUrlsForParentDlId(downloadId);
        HlsParser.replace(downloadContentObject.getLocalUrl(), urls);

        // The state is set after the replace call, so listeners hear of state 8 only once it has
        // run.
        downloadContentObject.setState(8);
        DownloadHelper.updateDownloadContent(downloadContentObject, service.getApplicationContext());

        if (service.mDownloadServiceInterfaces != null) {

            // Listeners are notified here on the background thread, under the list's lock, rather
            // than in onPostExecute.
            synchronized (service.mDownloadServiceInterfaces) {

                for (WeakReference<DownloadService.DownloadServiceInterface> ref : service.mDownloadServiceInterfaces) {

                    DownloadService.DownloadServiceInterface listener = ref != null ? ref.get() : null;
                    if (listener != null)
                        listener.onStatusChanged(downloadId, 8);

                }

            }

        }
        return null;
    }
}
