/*
 * Polls the progress of one download. Records whose extension DownloadHelper handles as video or
 * music get their state refreshed. While that state is pending or running, the service
 * notification is updated and a new runnable for the same record is posted on the notification
 * handler 3000 ms later. Polling stops once the state is anything else.
 */
package unnamed;

import android.app.DownloadManager;

import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.download.DownloadService;
import com.dorlavia.streamnation.R;

public class DownloadStatusRunnable implements Runnable {
    DownloadContentObject contentObject;
    final DownloadService service;

    public DownloadStatusRunnable(DownloadService service, DownloadContentObject contentObject) {
        this.service = service;
        this.contentObject = contentObject;
    }

    @Override
    public void run() {
        if(contentObject != null &&
                (DownloadHelper.isVideoFormatHandled(contentObject.getExtension()) ||
                        DownloadHelper.isMusicFormatHandled(contentObject.getExtension()))){
            DownloadHelper.updateDownloadContent(contentObject, service.getApplicationContext());

            // The notification passes -1 as progress. The next poll is a new instance, but it
            // shares this same record object.
            if(contentObject.getState() == DownloadManager.STATUS_PENDING || contentObject.getState() == DownloadManager.STATUS_RUNNING){
                service.updateNotification(contentObject.getDownloadId(), contentObject.getTitle(), service.getString(R.string.downloading), -1, contentObject.getParentType());
                service.mNotificationHandler.postDelayed(new DownloadStatusRunnable(service, contentObject), 3000);
            }
        }
    }
}
