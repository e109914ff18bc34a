/*
 * Deletes a downloaded item by its download id through the service's deleteContent, off the main
 * thread. Back on the main thread, it tells each live registered listener that the item's status
 * changed to -1. The id taken from execute's first argument is kept in a field, so completion can
 * still report it when deleteContent returns null.
 */
package unnamed;

import android.os.AsyncTask;

import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.download.DownloadService;

import java.lang.ref.WeakReference;

public class DeleteContentTask extends AsyncTask<Long, Void, DownloadContentObject> {
    final DownloadService service;
    private long downloadId;

    public DeleteContentTask(DownloadService service, ConstructorMarker marker) {
        this(service);
    }

    private DeleteContentTask(DownloadService service) {
        this.service = service;
    }

    @Override
    protected DownloadContentObject doInBackground(Long... params) {
        return deleteContentInBackground(params);
    }

    @Override
    protected void onPostExecute(DownloadContentObject downloadContentObject) {
        notifyDeleted(downloadContentObject);
    }

    protected DownloadContentObject deleteContentInBackground(Long... params) {
        // Only params[0] is used; calling with no arguments would throw
        // ArrayIndexOutOfBoundsException, and a null Long would fail when unboxed.
        downloadId = params[0];
        return service.deleteContent(downloadId);
    }

    protected void notifyDeleted(DownloadContentObject downloadContentObject) {
        if (service.mDownloadServiceInterfaces != null) {

            // Iterates while holding the list's lock; null references, and references whose
            // listener has been collected, are skipped.
            synchronized (service.mDownloadServiceInterfaces) {

                for (WeakReference<DownloadService.DownloadServiceInterface> ref : service.mDownloadServiceInterfaces) {

                    DownloadService.DownloadServiceInterface listener = ref != null ? ref.get() : null;
                    if (listener != null) {
                        if (downloadContentObject != null)
                            listener.onStatusChanged(downloadContentObject.getDownloadId(), -1);
                        else
                            listener.onStatusChanged(downloadId, -1);
                    }

                }

            }

        }
        super.onPostExecute(downloadContentObject);
    }
}
