package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorlavia.data.model.MediaContent;
import com.dorlavia.streamnation.activities.ContentPhotoActivity;
import com.dorlavia.utils.DownloadBitmapThread;

/**
 * Receives the end of a print download (obj = the content) and prints the bitmap the thread kept,
 * then drops it from the thread's cache.
 */
public final class PrintResultListener extends Handler {

    final ContentPhotoActivity activity;

    private PrintResultListener(ContentPhotoActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    // the second parameter is unused
    public PrintResultListener(ContentPhotoActivity activity, ConstructorMarker unused) {
        this(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        if (!(msg.obj instanceof MediaContent)) {
            return;
        }
        MediaContent content = (MediaContent) msg.obj;
        if (activity.isFinishing()) {
            DownloadBitmapThread.releaseBitmap(content.getId());
            return;
        }
        Bitmap bitmap = DownloadBitmapThread.getBitmap(content.getId());
        // A missing bitmap is released (a no-op) inside doPrintBitmap.
        ContentPhotoActivity.doPrintBitmap(bitmap, content, activity);
        DownloadBitmapThread.releaseBitmap(content.getId());
    }
}
