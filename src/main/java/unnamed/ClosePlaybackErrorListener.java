package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.dorlavia.MusicService;

/**
 * Closing a friend stream failed: the content's url slot is still emptied, so that playing it
 * again requests a new playback instead of waiting on the pending marker.
 */
public class ClosePlaybackErrorListener implements Response.ErrorListener {

    final MusicService service;
    final long contentId;

    public ClosePlaybackErrorListener(MusicService service, long contentId) {
        this.service = service;
        this.contentId = contentId;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.e("Error: ", error != null ? error.getMessage() : null);
        ClosePlaybackSuccessListener.releaseUrl(service, contentId);
    }
}
