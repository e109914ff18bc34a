package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.dorlavia.utils.DownloadBitmapService;

/**
 * A failed detail request skips the video so the service goes on with the next content.
 */
public final class VideoRequestErrorListener implements Response.ErrorListener {

    final DownloadBitmapService service;

    public VideoRequestErrorListener(DownloadBitmapService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.e("Error: ", error != null ? error.getMessage() : null);
        service.processBitmap();
    }
}
