/*
 * Runnable that passes a status code and download id to a DownloadButton, together with the
 * button's current download object and false for the collection flag.
 */
package unnamed;

import com.dorlavia.views.widget.DownloadButton;

public class DownloadStatusRunnable2 implements Runnable {

    final DownloadButton button;
    final int status;
    final long downloadId;

    public DownloadStatusRunnable2(DownloadButton button, int status, long downloadId) {
        this.button = button;
        this.status = status;
        this.downloadId = downloadId;
    }

    @Override
    public void run() {
        button.setStatusChanged(status, downloadId, button.mDownloadContentObject, false);
    }
}
