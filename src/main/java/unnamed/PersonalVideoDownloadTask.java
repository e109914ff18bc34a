/*
 * Given the broadcast intent of a finished download, the worker thread reads the download id and
 * skips ids the receiver reports as handled. It then queries DownloadManager for that single row
 * and, when the status is successful, broadcasts a media scan for the local file; nothing is done
 * on the main thread.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.dorlavia.utils.DownloadVideoPersoReceiver;

/**
 * Finishes a personal video download: when DownloadManager reports it successful, the saved file
 * is handed to the media scanner so it shows up in the gallery.
 */
public class PersonalVideoDownloadTask extends AsyncTask<Intent, Void, Void> {

    final Context context;

    public PersonalVideoDownloadTask(Context context) {
        // Only the application context is kept, so the task holds no reference to an activity or
        // receiver context.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Intent... intents) {
        // A missing extra yields 0, which the next check rejects along with negative ids.
        long enqId = intents[0].getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        if (enqId <= 0 || DownloadVideoPersoReceiver.isHandled(enqId)) {
            return null;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(enqId));
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor, for example when the download was removed, or any status other than
            // successful leaves nothing to scan.
            if (cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (localUri != null) {
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(Uri.parse(localUri));
                    context.sendBroadcast(scanIntent);
                }
            }
        } finally {
            // Running in finally, the close also happens when a column lookup or the broadcast
            // throws.
            cursor.close();
        }
        return null;
    }
}
