package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorlavia.utils.DownloadBitmapService;

/**
 * Receives the end of a DownloadBitmapThread run (what 0, obj = the content) and lets the service
 * drop that content and start the next one.
 */
public final class BitmapDownloadHandler extends Handler {

    final DownloadBitmapService service;

    private BitmapDownloadHandler(DownloadBitmapService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    // the second parameter is unused
    public BitmapDownloadHandler(DownloadBitmapService service, ConstructorMarker unused) {
        this(service);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            service.processBitmap();
        }
    }
}
